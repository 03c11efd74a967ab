/*
 * Receives Firebase Cloud Messaging callbacks and passes each one to the PushMessagingManager
 * singleton along with the application context. Incoming messages are forwarded only when
 * PushUtils.isMorpheusPush accepts them. Token refreshes and task removal are always forwarded,
 * after the superclass call.
 */
package m.client.push.library.service;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;

import m.client.push.library.PushMessagingManager;
import m.client.push.library.utils.PushUtils;

import com.google.firebase.messaging.RemoteMessage;

/**
 * GCM Message 수신 Service
 *
 */
public class GCMIntentService extends FirebaseMessagingService {
    public static final String TAG = "GCMIntentService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if (PushUtils.isMorpheusPush(remoteMessage)) {
            PushMessagingManager.getInstance().messageReceived(getApplicationContext(), remoteMessage);
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // The new token string is not passed on; the manager receives only the context.
        PushMessagingManager.getInstance().newToken(getApplicationContext());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        PushMessagingManager.getInstance().onTaskRemoved(getApplicationContext(), rootIntent);
    }
}
