/*
 * Indexes the certificates of one PKI type on disk and reads, writes and deletes their files. load
 * records the type, format and root and calls scan, which rebuilds the certs list from a sorted
 * directory walk. Every index-based method resolves its index against that list through a fresh
 * CertFileManager. deleteCert and each successful write rescan, so indices can shift and callers
 * should re-read getCertCount. load must run first, since root starts null and scan then finds
 * nothing.
 */
package com.soltato.magicxsign;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The certificates of one PKI type in the folder layouts of the Korean PKIs, under the root given to
 * load:
 * NPKI (1) and PPKI (4): NPKI|PPKI/&lt;CA&gt;/USER/&lt;subject DN&gt;/signCert.der, signPri.key, kmCert.der, kmPri.key;
 * GPKI (2): GPKI/Certificate/class2/&lt;name&gt;_sig.cer, _sig.key, _env.cer, _env.key;
 * MPKI (8): MPKI/&lt;name&gt;/ with the NPKI file names.
 * CertFileManager resolves and reads the files of each certificate.
 */
final class DiskStore {
    private static final String TAG = "MagicXSign_DISK";
    static final String GPKI_DIR = "GPKI/Certificate/class2";

    private int pkiType;
    private int storeFormat;
    private String root;
    /** Per certificate: its folder and the base file name CertFileManager takes. */
    private final ArrayList<String[]> certs = new ArrayList<String[]>();

    static int getPkiType(DiskStore ds) {
        return ds.pkiType;
    }

    static int getStoreFormat(DiskStore ds) {
        return ds.storeFormat;
    }

    /** Zeroes a file before it is deleted, so no key bytes stay on the medium. */
    static void prepareForDelete(DiskStore ds, File f) throws IOException {
        if (f.isFile()) {
            // The length is read before the stream is opened, because FileOutputStream truncates
            // the file to zero on open.
            long len = f.length();
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(new byte[(int) len]);
            } finally {
                out.close();
            }
        }
    }

    private static String typeDir(int pkiType) {
        switch (pkiType) {
            case 1: return "NPKI";
            case 2: return GPKI_DIR;
            case 4: return "PPKI";
            case 8: return "MPKI";
            default: return null;
        }
    }

    void load(int pkiType, int storeFormat, int mediaType, String root) throws MagicXSign_Exception {
        MagicXSign_Exception.logMessage(TAG, "load", MagicXSign_Exception.START_ENTRY, MagicXSign_Exception.DEBUG_TRACE);
        // An unsupported type is only logged, not thrown; scan then sees a null directory and
        // leaves the list empty.
        if (typeDir(pkiType) == null)
            MagicXSign_Exception.writeLog(TAG, 1013, "Not Supported PKI TYPE[" + pkiType + "]",
                    MagicXSign_Exception.CONTENT_ENTRY, MagicXSign_Exception.DEBUG_ERROR);
        this.pkiType = pkiType;
        this.storeFormat = storeFormat;
        this.root = root;
        scan();
        MagicXSign_Exception.logMessage(TAG, "Cert Count=" + certs.size(), MagicXSign_Exception.CONTENT_ENTRY, MagicXSign_Exception.DEBUG_TRACE);
        MagicXSign_Exception.logMessage(TAG, "load", MagicXSign_Exception.END_ENTRY, MagicXSign_Exception.DEBUG_TRACE);
    }

    private static File[] sorted(File dir) {
        // listFiles returns null for a missing or non-directory path, and the empty array lets
        // callers' loops simply skip it.
        File[] files = dir.listFiles();
        if (files == null)
            return new File[0];
        // Sorting by path keeps certificate indices in the same order across scans of unchanged
        // folders.
        Arrays.sort(files);
        return files;
    }

    private static boolean hasSignCert(File dir) {
        for (File f : sorted(dir))
            if (f.getName().equalsIgnoreCase("signCert.der"))
                return true;
        return false;
    }

    private void scan() {
        // Cleared first so a rescan never keeps entries for removed folders.
        certs.clear();
        String dir = typeDir(pkiType);
        if (root == null || dir == null)
            return;
        File base = new File(root, dir);
        if (pkiType == 2) {
            // The suffix match ignores case and the base name drops those eight characters, so
            // abc_SIG.cer is stored as abc.
            for (File f : sorted(base))
                if (f.getName().toLowerCase().endsWith("_sig.cer"))
                    certs.add(new String[] { base.getPath(), f.getName().substring(0, f.getName().length() - 8) });
        } else if (pkiType == 8) {
            for (File user : sorted(base))
                if (hasSignCert(user))
                    certs.add(new String[] { user.getPath(), "signCert.der" });
        } else {
            // Two levels: each CA folder, then each subject folder under its USER folder; only
            // folders holding signCert.der count.
            for (File ca : sorted(base))
                for (File user : sorted(new File(ca, "USER")))
                    if (hasSignCert(user))
                        certs.add(new String[] { user.getPath(), "signCert.der" });
        }
    }

    private CertFileManager manager(int index) throws MagicXSign_Exception {
        // Error 2504 for an index outside the list from the last scan.
        if (index < 0 || index >= certs.size())
            throw new MagicXSign_Exception("Invalid Cert Index[" + index + "]", 2504);
        String[] c = certs.get(index);
        return new CertFileManager(this, pkiType, c[0], c[1]);
    }

    int getCertCount() {
        return certs.size();
    }

    byte[] readCert(int index, int keyType) throws MagicXSign_Exception, IOException {
        // Mode 4 reads the certificate file and mode 1 the private key, the same pair
        // readCertFilePath resolves.
        return manager(index).readFile(keyType, 4);
    }

    byte[] readPriKey(int index, int keyType) throws MagicXSign_Exception, IOException {
        return manager(index).readFile(keyType, 1);
    }

    /** The paths of the signing certificate and key. */
    String[] readCertFilePath(int index) throws MagicXSign_Exception {
        CertFileManager m = manager(index);
        return new String[] { m.resolveFilePath(1, 4), m.resolveFilePath(1, 1) };
    }

    boolean updateKey(int index, int keyType, byte[] key) throws MagicXSign_Exception {
        return manager(index).writeFile(keyType, 1, key);
    }

    boolean deleteCert(int index) throws MagicXSign_Exception, IOException {
        // The list is rescanned even when deletion fails, so it reflects whatever files remain.
        boolean deleted = manager(index).deleteFiles();
        scan();
        return deleted;
    }

    private boolean write(File dir, String certName, String keyName, byte[] cert, byte[] key) throws MagicXSign_Exception {
        try {
            // Missing parent folders are created; if that fails, the catch logs code 2503 and
            // returns false.
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("Cannot make " + dir);
            FileOutputStream out = new FileOutputStream(new File(dir, certName));
            try {
                out.write(cert);
            } finally {
                out.close();
            }
            out = new FileOutputStream(new File(dir, keyName));
            try {
                out.write(key);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            MagicXSign_Exception.logExceptionWithCode(TAG, e, 2503);
            return false;
        }
        // Rescanning only on success makes the new certificate visible to index-based calls.
        scan();
        return true;
    }

    /** NPKI (npki true) or PPKI layout: &lt;CA&gt;/USER/&lt;DN&gt;/; a CA or ARL certificate (certType 1, 2) goes to &lt;CA&gt;/CA/&lt;DN&gt;/. */
    boolean writeCert(String caName, String dn, int certType, int keyType, byte[] cert, byte[] key, boolean npki)
            throws MagicXSign_Exception {
        // Only certType 3 goes under USER; any other value goes under CA. For example caName X, dn
        // Y, certType 3 and npki true gives root/NPKI/X/USER/Y.
        File dir = new File(new File(new File(root, npki ? "NPKI" : "PPKI"), caName), (certType == 3 ? "USER/" : "CA/") + dn);
        // keyType 2 writes the key-management pair, any other value the signing pair.
        return keyType == 2 ? write(dir, "kmCert.der", "kmPri.key", cert, key) : write(dir, "signCert.der", "signPri.key", cert, key);
    }

    boolean writeGpkiCert(String name, int certType, int keyType, byte[] cert, byte[] key) throws MagicXSign_Exception {
        String suffix = keyType == 2 ? "_env" : "_sig";
        // For name abc and keyType 2 this writes abc_env.cer and abc_env.key in the GPKI folder.
        return write(new File(root, GPKI_DIR), name + suffix + ".cer", name + suffix + ".key", cert, key);
    }

    boolean writeMpkiCert(String name, int certType, int keyType, byte[] cert, byte[] key) throws MagicXSign_Exception {
        File dir = new File(new File(root, "MPKI"), name);
        // Same file names as NPKI, one folder per name under MPKI, matching what the MPKI scan
        // looks for.
        return keyType == 2 ? write(dir, "kmCert.der", "kmPri.key", cert, key) : write(dir, "signCert.der", "signPri.key", cert, key);
    }

    void unload() {
        // Keeps root, type and format, so a later rescan can rebuild the list.
        certs.clear();
    }

    void release() {
        certs.clear();
        // Dropping root makes any later scan return an empty list until load sets it again.
        root = null;
    }
}
