/*
 * Drives a FIDO registration and then a device-count query from the web page's bridge through
 * MainActivity and FidoHelper to a local FidoServer, and checks both the JavaScript answers and
 * the server's records. The test installs the AndroidKeyStore provider, starts the server, points
 * FidoHelper at it, and makes the device report fingerprint hardware with one enrolled finger
 * before MainActivityTest.start runs the app. For each action, answer keeps the main looper moving
 * and runs any screen the app starts until the page receives its callback. tearDown stops the
 * server, clears the URL and deletes every keystore alias, so later tests begin without keys.
 */
package kr.go.galredor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;
import fidoserver.FidoServer;
import nts.app.core.fido.FidoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The page's FIDO actions through MainActivity and FidoHelper against the local FIDO server. */
@RunWith(RobolectricTestRunner.class)
// its own sandbox: the FIDO SDK's statics (the ASM database) stay apart from the SDK's own tests
@Config(instrumentedPackages = {"javax.security.cert", "nts.app.core.fido"})
public class FidoBridgeTest {

    // Created and started inside the test itself; tearDown stops it.
    private FidoServer server;

    /** The keystore stand-in lives as long as the process; the app's data, and so its keys, go with the test. */
    @After
    public void tearDown() throws Exception {
        server.stop();
        // The URL is static, so it is cleared here to keep it from reaching a later test in the
        // same process.
        FidoHelper.serverUrl = null;
        // load(null) initialises the keystore instance; without it, aliases() cannot be listed.
        java.security.KeyStore keys = java.security.KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        // Collections.list copies the aliases into a list first, so deleting entries does not
        // disturb the loop.
        for (String alias : java.util.Collections.list(keys.aliases())) {
            keys.deleteEntry(alias);
        }
    }

    /** Runs the started screens (a verification screen gets a matching finger) until the page is answered. */
    private static String answer(String action) throws Exception {
        // Fetched once and reused for every screen the loop starts.
        ShadowFingerprintManager fp = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // Up to 1500 rounds with a 20 ms sleep each, so the wait is bounded at roughly 30 s plus
        // the work itself.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = MainActivityTest.lastUrl();
            // Both the callback prefix and the action must match, because the last URL may still
            // hold the answer to an earlier action, such as FIDO_REGIST while waiting for
            // FIDO_GET_DEVICE_COUNT.
            if (url.startsWith("javascript:nts_calledByFidoNative(") && url.contains("\"action\":\"" + action + "\"")) {
                return url;
            }
            // getNextStartedActivity takes the intent off the queue, so each started screen is
            // built only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Robolectric.buildActivity(MainActivityTest.classOf(next), next).setup();
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    // Throws IllegalStateException when no fingerprint authentication is pending,
                    // that is, when the screen just built is not a finger check, so that case is
                    // ignored.
                    fp.authenticationSucceeds();
                } catch (IllegalStateException notAFingerScreen) {
                }
            }
            // Lets real time pass so that work running outside the main looper, such as calls to
            // the server, can finish.
            Thread.sleep(20);
        }
        throw new AssertionError("no answer to " + action + ": " + MainActivityTest.lastUrl());
    }

    @Test
    public void registersAndCountsTheDeviceFromThePage() throws Exception {
        AndroidKeyStoreProvider.install();
        server = new FidoServer();
        server.start();
        // The base URL is known only after start, so it is set here.
        FidoHelper.serverUrl = server.getBaseUrl();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowFingerprintManager fp = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        MainActivityTest.start();

        MainActivityTest.bridge("{\"actionId\":\"FIDO_REGIST\",\"data\":{\"userId\":\"kim\",\"authCode\":\"1\"}}");
        String reg = answer("FIDO_REGIST");
        // Registration answers with a numeric errorCode of 0 and a boolean result of true.
        assertTrue(reg, reg.contains("\"errorCode\":0") && reg.contains("\"result\":true"));
        // The server itself must hold exactly one registration for this user.
        assertTrue(server.countRegistrations("kim") == 1);

        MainActivityTest.bridge("{\"actionId\":\"FIDO_GET_DEVICE_COUNT\",\"data\":{\"userId\":\"kim\"}}");
        String count = answer("FIDO_GET_DEVICE_COUNT");
        // The count comes back to the page as the string "1", not a number.
        assertTrue(count, count.contains("\"result\":\"1\""));
    }
}
