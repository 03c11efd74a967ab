/*
 * Builds the vaccine's notifications through one static factory. On API 26 and later it first
 * registers the "mvaccine" channel, named after the notification's title, and binds the builder to
 * that channel. Older releases use the builder without a channel. The caller's pending intent,
 * ticker, texts and the cancel and ongoing flags are passed straight to the builder.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

/** The vaccine's notifications (12345 while a scan is due, 123456 for its result); app.util.StringUtils cancels them. */
public final class StringUtils {

    public static final String CHANNEL_ID = "mvaccine";

    private StringUtils() {
    }

    public static Notification buildNotification(Context context, PendingIntent intent, String ticker, String title,
            String text, int iconId, boolean autoCancel, boolean ongoing) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // An iconId of 0 falls back to the platform's stat_sys_warning icon, so the notification
        // always has a small icon.
        return builder.setSmallIcon(iconId != 0 ? iconId : android.R.drawable.stat_sys_warning)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(autoCancel)
                .setOngoing(ongoing)
                .build();
    }
}
