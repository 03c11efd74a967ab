package app.util;

import android.app.NotificationManager;
import android.content.Context;

/** Notification helper of the vaccine screens. */
public final class StringUtils {

	private StringUtils() {
	}

	public static void cancelNotification(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancel(id);
		}
	}
}
