package app.util;

/** Whether the vaccine scan is running. */
public final class AppState {

	public static boolean running;

	private AppState() {
	}
}
