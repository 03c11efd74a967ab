/*
 * Holds the server URLs read from string resources, plus helpers for telling tablets apart,
 * opening the app's system settings, showing a two-button dialog and downloading raw bytes. init
 * must run before any URL field is read, because the fields stay null until then. downloadBytes
 * reuses JsonHttpClient.encode to build its query.
 */
package nts.app.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import kr.go.galredor.android.R;
import nts.app.core.net.JsonHttpClient;

/**
 * The app's servers (settings in res/values/main.xml) and small helpers of MainActivity.
 */
public class AppUtil {

    /** the home server, ending in "/" */
    public static String homeUrl;
    public static String serviceUrl;
    public static String authServerUrl;
    public static String appServerUrl;
    public static String webServerUrl;
    public static String extServerUrl;
    public static String chatbotUrl;
    public static String introUrl;

    /** an action a finished screen asks MainActivity to load on its return */
    public static String pendingActionId;

    /**
     * Reads every server URL from resources, overwriting earlier values, so any Context works.
     */
    public static void init(Context context) {
        homeUrl = context.getString(R.string.server_home_url);
        serviceUrl = context.getString(R.string.server_service_url);
        authServerUrl = context.getString(R.string.server_auth_url);
        appServerUrl = context.getString(R.string.server_app_url);
        webServerUrl = context.getString(R.string.server_web_url);
        extServerUrl = context.getString(R.string.server_ext_url);
        chatbotUrl = context.getString(R.string.server_chatbot_url);
        introUrl = context.getString(R.string.server_intro_url);
    }

    public static boolean isTablet(Context context) {
        // Masks screenLayout down to its size bits: large and xlarge count as a tablet, while
        // small and normal do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a context that is not an activity, such as an application context, start
        // the settings screen without throwing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds and shows the dialog at once. yes and no label the positive and negative buttons,
     * whose listeners get the click, and cancelable decides whether the back key closes it.
     */
    public static void showConfirmDialog(Activity activity, String title, String message, String yes, String no,
                                         boolean cancelable, DialogInterface.OnClickListener ok,
                                         DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(yes, ok)
                .setNegativeButton(no, cancel)
                .show();
    }

    /** GETs url (params, if any, as its query) with the web view's cookie and returns the body. */
    public static byte[] downloadBytes(String url, Hashtable<String, String> params, String cookie) throws IOException {
        // Example: "u" with {a=1} becomes "u?a=1", and "u?k=v" becomes "u?k=v&a=1". Null params
        // leave the URL unchanged, while an empty table adds only "?" or "&".
        HttpURLConnection conn = (HttpURLConnection) new URL(url + (params == null ? ""
                : (url.contains("?") ? "&" : "?") + JsonHttpClient.encode(params))).openConnection();
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        // An HTTP error status makes getInputStream throw IOException to the caller, and the
        // connection is disconnected either way.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
