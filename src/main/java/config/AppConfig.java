package config;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's settings and log helper shared by the push client, the certificate list and the
 * vaccine screens.
 */
public final class AppConfig {

	/**
	 * The push receiver server uses a private certificate (PushNetworkManager sets it from
	 * KEY_IS_PRIVATE_SSL before each request); then its certificate is not checked.
	 */
	public static boolean isPrivateSSL = false;

	private AppConfig() {
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logEvent(String tag, String msg) {
		Log.i(tag, msg);
	}

	/** A hidden setting name: returned unchanged, as the blanked strings are not decoded. */
	public static String getSetting(String name) {
		return name;
	}

	/**
	 * Compares now with an expiry time written "yyyy-MM-dd HH:mm:ss": above 0 once it has passed,
	 * 0 at that second, below 0 before. A time in another form throws IllegalArgumentException.
	 */
	public static int compareExpiry(String expiry) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expiry);
		} catch (ParseException e) {
			throw new IllegalArgumentException(expiry, e);
		}
		return Long.signum(System.currentTimeMillis() / 1000 - date.getTime() / 1000);
	}
}
