package app.util.log;

import android.util.Log;

/**
 * The app's debug log.
 */
public class Logger {

    public static void log(String message) {
        Log.d("NTS", String.valueOf(message));
    }
}
