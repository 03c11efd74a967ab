package b.a.a;

import android.util.Log;

/** Log line of the SmartMedic engine binding. */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag == null ? "SmartMedic" : tag, String.valueOf(msg));
    }
}
