/*
 * End-to-end Robolectric tests of the push library against an in-process PushServer. Each test
 * registers a user through PushManager, passes through the permission activity, and waits until
 * the library has stored its server URL and PSID. The tests then check delivery of a message to
 * the app and its read acknowledgement, reconnection after a dropped connection, and that an auth
 * key the server refuses is replaced. setUp starts the server and grants notification permission
 * before any registration, and tearDown stops the worker, the connection and the server so that
 * the next test does not inherit them.
 */
package m.client.push.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mcore.permission.MCorePermissionActivity;
import com.mcore.permission.provider.MCorePermissionProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kr.go.galredor.android.NTSApplication;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushUtils;
import m.client.push.library.utils.WorkUtil;
import nts.app.core.net.PushStore;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {
    private final PushServer server = new PushServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.setupContentProvider(MCorePermissionProvider.class); // the host installs it at start
    }

    @After
    public void tearDown() {
        // The keep-alive worker is stopped before the connection so that it cannot reopen the
        // connection that the next call closes.
        WorkUtil.stopWorker(app);
        UPNSJobService.connectionStop();
        server.stop();
    }

    private String register(String cuid) throws Exception {
        PushHandler.oldUpnsTime = 0; // the registration throttle spans the process
        // The main looper's clock is moved ten seconds ahead, and the tasks falling due in that
        // span run before registration starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        PushManager.getInstance().initPushServer(app, new JSONObject().put("CUSTOM_RECEIVER_SERVER_URL", server.receiverUrl()));
        PushManager.getInstance().setKeepAliveInterval(app, 300); // the keep-alive worker's period, ms
        PushManager.getInstance().registerServiceAndUser(app, cuid, "Kim");
        // Registration must start the permission activity; building it with setup() drives its
        // lifecycle so that the permission step finishes and registration can go on.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(MCorePermissionActivity.class.getName(), ask.getComponent().getClassName());
        Robolectric.buildActivity(MCorePermissionActivity.class, ask).setup();
        // Registration counts as done only once UPNS_SERVER_URL is non-empty in storage, and only
        // then is the PSID read.
        waitFor(() -> !PushUtils.getStringFromStorage("UPNS_SERVER_URL", app).isEmpty());
        return PushUtils.getStringFromStorage("UPNS_PSID", app);
    }

    /**
     * Polls up to 500 times, each time running the main looper and then sleeping 20 ms, which is
     * roughly ten seconds plus the idling time; the final assert fails the test if the condition
     * still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void registeredUserReceivesMessagePublishedToChannel() throws Exception {
        String psid = register("user1");
        assertEquals("user1", server.channel(psid).cuid);

        waitFor(() -> PushUtils.isServiceRunning(app)); // the start request connects
        // The sleep gives background threads time to run before the main looper's clock is moved
        // ahead.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // then subscribes to its channel
        assertEquals(1, server.send("", "user1", "hello", "{\"url\":\"https://example.test/notice\"}", "S1"));

        // The condition flips once the app has taken the message, and pushUrl should then hold the
        // url from the message's JSON payload.
        waitFor(() -> NTSApplication.pushPending);
        assertEquals("https://example.test/notice", NTSApplication.pushUrl);
        // messageId holds the message as JSON, and its MESSAGE field carries the text that was
        // sent.
        assertEquals("hello", new JSONObject(PushStore.instance.messageId).getString("MESSAGE"));

        // MainActivity confirms the opened message as read
        PushManager.getInstance().pushMessageReadConfirm(app, PushStore.instance.messageId, "-1");
        // The read confirmation reaches the server asynchronously, so the test waits until an
        // acknowledgement is recorded before it reads one.
        waitFor(() -> !server.acks.isEmpty());
        assertEquals("3", server.acks.get(0).get("STATUS_KIND"));
        assertEquals("M1", server.acks.get(0).get("MESSAGEUNIQUEKEY"));
    }

    @Test
    public void reconnectsAfterConnectionLost() throws Exception {
        register("user4");
        waitFor(() -> PushUtils.isServiceRunning(app));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the connect task ends and subscribes

        // the keep-alive worker would reconnect by itself; only the library's reconnect may bring it back
        PushManager.getInstance().setKeepAliveInterval(app, 60000);
        WorkUtil.stopWorker(app);
        // the connection is lost: what UPNSCallback.connectionLost does
        UPNSJobService.connectionStop();
        UPNSJobService.getInstance().resetConnectionTime();
        // With the worker gone, only this call can restore the service, so the final wait passing
        // shows that the library's own reconnect worked.
        UPNSJobService.getInstance().actionReconnect(app, false);

        waitFor(() -> PushUtils.isServiceRunning(app));
    }

    @Test
    public void authKeyTheServerRefusesIsFetchedAgainOnce() throws Exception {
        // A key stored before registration stands in for one the server refuses; registration must
        // still reach the user's channel, and a different key must be stored afterwards.
        PushUtils.setVariable(app, "UPNS_AUTHKEY", "expired");
        String psid = register("user2");
        assertEquals("user2", server.channel(psid).cuid);
        assertNotEquals("expired", PushUtils.getVariable(app, "UPNS_AUTHKEY", ""));
    }
}
