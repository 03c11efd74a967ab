package a3;

import android.util.Log;

import org.json.JSONObject;

/**
 * The certificate screen's log, and the last registration reply (raw and parsed).
 */
public class AppLogger {
    public static String resultString;
    public static JSONObject resultJson;

    public static void log(String msg) {
        Log.d("XSign", String.valueOf(msg));
    }
}
