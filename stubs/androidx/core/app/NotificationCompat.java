// Stand-in for AndroidX's NotificationCompat (Google's repository is not reachable here): the Builder
// collects its settings and builds a framework Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

        private final Context context;
        private final String channelId;
        private CharSequence contentTitle;
        private CharSequence contentText;
        public PendingIntent mContentIntent;
        public Notification mNotification = new Notification();

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
            mNotification.when = System.currentTimeMillis();
        }

        public static CharSequence limitCharSequenceLength(CharSequence cs) {
            if (cs != null && cs.length() > MAX_CHARSEQUENCE_LENGTH) {
                return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
            }
            return cs;
        }

        public Builder setContentTitle(CharSequence title) {
            contentTitle = limitCharSequenceLength(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            contentText = limitCharSequenceLength(text);
            return this;
        }

        public Notification build() {
            Notification.Builder builder = channelId == null
                    ? new Notification.Builder(context) : new Notification.Builder(context, channelId);
            builder.setWhen(mNotification.when)
                    .setSmallIcon(mNotification.icon)
                    .setTicker(mNotification.tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(mContentIntent);
            Notification notification = builder.build();
            // Of mNotification, only when, icon, tickerText and flags reach the built
            // notification, whereas AndroidX also carries its other fields, such as defaults,
            // sound and vibrate.
            notification.flags |= mNotification.flags;
            return notification;
        }
    }
}
