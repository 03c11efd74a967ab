package logging;

import android.content.Context;
import android.util.Log;

/**
 * The app shell's log helper, and the holder of the application context that the intro steps read.
 * The application sets appContext when it starts.
 */
public final class AppLogger {

	private static final String TAG = "AppLogger";

	public static Context appContext;

	private AppLogger() {
	}

	public static void log(String msg) {
		Log.d(TAG, msg);
	}

	public static Context getAppContext() {
		return appContext;
	}
}
