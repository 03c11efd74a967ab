package app.util;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.crypto.Sha1Digest;

/** File helpers of the engine setup: unpacking the engine archives, digests, quiet closing. */
public final class AppLogger {

    private AppLogger() {
    }

    /** Unpacks the zip archive into targetDir; entries that would leave it are skipped. */
    public static boolean unpackArchive(String archive, String targetDir) {
        File root = new File(targetDir);
        try (ZipFile zip = new ZipFile(archive)) {
            String rootPath = root.getCanonicalPath() + File.separator;
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                File out = new File(root, entry.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.d("AppLogger", "unpack " + archive + ": " + e.getMessage());
            return false;
        }
    }

    /** SHA-1 of the bytes. */
    public static byte[] computeDigest(byte[] data) {
        Sha1Digest sha = new Sha1Digest();
        for (byte b : data) {
            sha.update(b);
        }
        byte[] out = new byte[20];
        sha.digest(out, 0);
        return out;
    }

    public static void closeQuietly(InputStream in) {
        close(in);
    }

    public static void closeOutputQuietly(OutputStream out) {
        close(out);
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
