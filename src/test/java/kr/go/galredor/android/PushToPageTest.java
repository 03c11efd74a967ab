package kr.go.galredor.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import nts.app.core.net.PushStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message that arrives (the broadcast the push library sends, PushFlowTest) reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class PushToPageTest {

    @Test
    public void arrivedPushReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NTSApplication.mainStarted = NTSApplication.pushPending = false; // these span the process
        PushStore.instance.messageId = null;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = MainActivityTest.start();

        app.sendBroadcast(new Intent(app.getPackageName() + ".UPNS_MESSAGE_ARRIVED")
                .putExtra("JSON", "{\"MESSAGE\":\"hello\",\"EXT\":\"{\\\"url\\\":\\\"http://127.0.0.1/notice\\\"}\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:nts_calledByNativeEvent('hello');", MainActivityTest.lastUrl());

        // the notification opens the running MainActivity (single top), which loads the push's page
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        main.onNewIntent(open);
        assertEquals("http://127.0.0.1/notice", MainActivityTest.lastUrl());
        assertEquals(null, PushStore.instance.messageId); // handed to the read confirmation
    }
}
