package kr.go.galredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mcore.permission.MCorePermissionActivity;
import com.mcore.permission.provider.MCorePermissionProvider;

import java.time.Duration;

import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushUtils;
import m.client.push.library.utils.WorkUtil;
import nts.app.core.net.PushStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pushserver.PushServer;

/**
 * From the start, the page's first LOGIN_STATES registers its user with the push server the app's config names
 * (here the local PushServer); a message the server then sends that user reaches the page and its notification.
 */
@RunWith(RobolectricTestRunner.class)
// its own sandbox: the push library's process state (its config, the connection) starts fresh, as on a first start
@Config(instrumentedPackages = "m.client.push")
public class PushToPageTest {

    @Test
    public void firstLoginsPushReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NTSApplication.mainStarted = NTSApplication.pushPending = false; // these span the process
        PushStore.instance.messageId = null;
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupContentProvider(MCorePermissionProvider.class); // the host installs it at start
        PushServer server = new PushServer();
        server.start();
        try {
            // the config's receiver server is this machine's: the library's stored address, in its encrypted store
            PushUtils.setUserBooleanToStorage("KEY_IS_ENCRYPTION", true, app);
            PushUtils.setStringToStorage("CUSTOM_RECEIVER_SERVER_URL", server.receiverUrl(), app);
            MainActivity main = MainActivityTest.start();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // past the registration throttle
            MainActivityTest.bridge("{\"actionId\":\"LOGIN_STATES\",\"data\":{\"userId\":\"user1\",\"userNm\":\"Kim\"}}");
            Robolectric.buildActivity(MCorePermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            for (int i = 0; i < 300 && !PushUtils.isServiceRunning(app); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("user1", server.channel(PushUtils.getStringFromStorage("UPNS_PSID", app)).cuid);
            assertTrue("connected", PushUtils.isServiceRunning(app));
            // then subscribes to its channel, 3.5 s after the connect thread posts it; that post may come late
            for (int i = 0; i < 300 && !"N".equals(PushUtils.getStringFromStorage("ROLLBACK_CON", app, "")); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(20);
            }
            assertEquals(1, server.send("", "user1", "hello", "{\"url\":\"http://127.0.0.1/notice\"}", "S1"));
            for (int i = 0; i < 300 && !NTSApplication.pushPending; i++) {
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript:nts_calledByNativeEvent('hello');", MainActivityTest.lastUrl());

            // the notification opens the running MainActivity (single top), which loads the push's page
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent open = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            main.onNewIntent(open);
            assertEquals("http://127.0.0.1/notice", MainActivityTest.lastUrl());
            assertEquals(null, PushStore.instance.messageId); // handed to the read confirmation
        } finally {
            WorkUtil.stopWorker(app);
            UPNSJobService.connectionStop();
            server.stop();
        }
    }
}
