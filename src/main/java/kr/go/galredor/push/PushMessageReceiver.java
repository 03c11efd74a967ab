package kr.go.galredor.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import kr.go.galredor.android.NTSApplication;
import nts.app.core.event.AppEvents;
import nts.app.core.event.PushEvent;
import nts.app.core.net.PushStore;

/**
 * The app's side of the push library: a message that arrived (UPNS_MESSAGE_ARRIVED, extra JSON =
 * the message body) becomes the pending push that MainActivity loads (EXT: the page to open,
 * "url", and a QR login code, "authCode"), a notification that opens the app, and a
 * PushEvent for the page that is showing. PushStore keeps the message for the read confirmation,
 * which the library takes as the message's JSON.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String json = intent.getStringExtra("JSON");
        if (json == null) {
            return;
        }
        String message = "";
        try {
            JSONObject body = new JSONObject(json);
            message = body.optString("MESSAGE");
            JSONObject ext = new JSONObject(body.optString("EXT", "{}"));
            String url = ext.optString("url");
            String authCode = ext.optString("authCode");
            NTSApplication.pushUrl = TextUtils.isEmpty(url) ? null : url;
            NTSApplication.pushAuthCode = TextUtils.isEmpty(authCode) ? null : authCode;
        } catch (Exception e) {
            NTSApplication.pushUrl = null;
            NTSApplication.pushAuthCode = null;
        }
        NTSApplication.pushPending = true;
        PushStore.instance.messageId = json;
        notify(context, message);
        AppEvents.instance.post(new PushEvent(PushEvent.EventType.RECEIVE_PUSH, PushEvent.PushType.NORMAL_PUSH, message));
    }

    private void notify(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("push", label, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "push");
        } else {
            builder = new Notification.Builder(context);
        }
        // MainActivity loads the pending push when it resumes; before it has started, the app starts as usual
        Intent open = NTSApplication.mainStarted
                ? new Intent().setClassName(context, "kr.go.galredor.android.MainActivity")
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(label)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(2, builder.build());
    }
}
