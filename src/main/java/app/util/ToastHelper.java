package app.util;

/** Switches of the vaccine screens: debugLog turns their debug log on; both are off by default. */
public final class ToastHelper {

	public static boolean debugLog;
	public static boolean active;

	private ToastHelper() {
	}
}
