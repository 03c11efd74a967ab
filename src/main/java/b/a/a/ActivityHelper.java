package b.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

/**
 * MainActivity's helper: log, speech input, cache and cookie clearing, saving and sharing files.
 */
public class ActivityHelper {

    public static void log(String message) {
        Log.d("NTS", String.valueOf(message));
    }

    /** Starts the speech recognizer; its text comes back to requestCode. */
    public static void startSpeechInput(Activity activity, int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Deletes what dir (the cache directory when null) holds. */
    public static void clearCache(Context context, File dir) {
        File[] files = (dir == null ? context.getCacheDir() : dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    clearCache(context, f);
                }
                f.delete();
            }
        }
    }

    public static void clearCookies(Activity activity) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /** Writes base64 image data to dir/name; the file's path, or null when it fails. */
    public static String saveBase64File(Activity activity, String base64, File dir, String name) {
        try {
            if (base64.startsWith("data:")) {
                base64 = base64.substring(base64.indexOf(',') + 1);
            }
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            if (name == null || name.isEmpty()) {
                name = "image_" + System.currentTimeMillis() + ".png";
            }
            dir.mkdirs();
            File file = new File(dir, new File(name).getName());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            log("save error : " + e);
            return null;
        }
    }

    /** Shares the file at path with another app. */
    public static void shareFile(Activity activity, String path) {
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == null ? "*/*" : type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
