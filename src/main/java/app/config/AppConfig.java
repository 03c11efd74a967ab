package app.config;

import android.util.Log;

/**
 * Settings and log helper of the vaccine engine. The names and addresses it holds are hidden
 * strings in this tree and stay blank until the code sets them.
 */
public final class AppConfig {

	public static boolean debug;
	public static boolean debugEnabled;
	public static boolean debugLogging;

	public static String localHash = "";
	public static String engineName = "";
	public static String baseUrl = "";
	public static String baseDir = "";
	public static String altBaseDir = "";
	public static String configSource = "";
	public static String configName = "";
	public static String cacheFileName = "";

	private AppConfig() {
	}

	public static void log(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	/** Decoder of hidden strings: they are blanked in this tree and returned unchanged. */
	public static String decode(String s) {
		return s;
	}
}
