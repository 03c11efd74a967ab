/*
 * Runs the RP SDK's registration, authentication, device count and deregistration against a local
 * FidoServer under Robolectric. The test uses a shadowed fingerprint sensor and a generated
 * package signing certificate. It then checks how a failed result's message is parsed into extra
 * data. The SDK answers asynchronously through callback. For that reason each operation goes
 * through run, which clears success and result, starts the operation and lets await pump the main
 * looper. await also answers any verification screen the SDK opens. success, result and
 * fingerMatches are shared across all the operations of one test.
 */
package com.dream.magic.fido.rpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import com.dream.magic.fido.rpsdk.callback.FIDOCallbackResult;
import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.rpsdk.client.Authentication;
import com.dream.magic.fido.rpsdk.client.Deregistration;
import com.dream.magic.fido.rpsdk.client.MagicFIDOUtil;
import com.dream.magic.fido.rpsdk.client.Registration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "javax.security.cert")
public class FidoEndToEndTest {

    private FidoServer server;
    private Activity activity;
    private FidoResult result;
    private Boolean success;

    @Before
    public void setUp() throws Exception {
        // Installed before the server starts and before any SDK call, so the provider is present
        // whenever either of them looks it up.
        AndroidKeyStoreProvider.install();
        server = new FidoServer();
        // A new server is started for each test and stopped in tearDown; getBaseUrl gives the
        // prefix for the request and response endpoints.
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowFingerprintManager fp = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        // A detected sensor with one enrolled fingerprint lets the SDK's fingerprint verification
        // start.
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        // the app's signing certificate, as an installed package has it
        java.security.KeyPairGenerator kpg = java.security.KeyPairGenerator.getInstance("EC");
        java.security.KeyPair kp = kpg.generateKeyPair();
        org.bouncycastle.asn1.x500.X500Name name = new org.bouncycastle.asn1.x500.X500Name("CN=app");
        // A self-signed EC certificate with serial 1, the same name as issuer and subject, valid
        // from now for one day (86400000 ms).
        byte[] cert = new org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(name, java.math.BigInteger.ONE,
                new java.util.Date(), new java.util.Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic())
                .build(new org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())).getEncoded();
        // Replaces the installed package's signatures with this certificate's DER bytes, so any
        // signature lookup for the app sees it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature(cert)};
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Records the SDK's verdict and result; await polls success, so run resets it to null before
     * every operation.
     */
    private final FIDOCallbackResult callback = new FIDOCallbackResult() {
        @Override
        public void onFIDOResult(int requestCode, boolean ok, FidoResult r) {
            success = ok;
            result = r;
        }
    };

    /**
     * Decides whether the next verification screen that await opens gets a matching finger or a
     * failing one.
     */
    private boolean fingerMatches = true;

    /** Runs the main looper until the SDK answers; a started verification screen gets a fingerprint. */
    private void await() throws Exception {
        // Gives up after 30 seconds of wall time; success then stays null for the assertion that
        // follows.
        long end = System.currentTimeMillis() + 30000;
        while (success == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The SDK may start its screen from the application context or from the host activity,
            // so both shadows are checked, the application first.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                // Builds and sets up the started screen from the intent's component class, and
                // idles the looper so it can begin listening before a scan arrives.
                Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                ShadowFingerprintManager fp = org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
                if (fingerMatches) {
                    fp.authenticationSucceeds();
                } else {
                    // a finger that does not match, then the user closes the scan dialog
                    fp.authenticationFails();
                    // Lets the failed scan be handled before the scan fragment's dialog is closed,
                    // which should end the operation with a failure rather than a wait.
                    shadowOf(Looper.getMainLooper()).idle();
                    for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
                        if (f instanceof com.dream.magic.lib_fingerauth.FingerScanFragment) {
                            ((com.dream.magic.lib_fingerauth.FingerScanFragment) f).closeDialog();
                        }
                    }
                }
            }
            // A short pause between passes lets work on other threads, such as HTTP calls to the
            // local server, move forward.
            Thread.sleep(20);
        }
    }

    /**
     * Clears both callback fields before starting, so await waits for this operation's own answer
     * and not for an earlier one.
     */
    private void run(Runnable start) throws Exception {
        success = null;
        result = null;
        start.run();
        await();
    }

    @Test
    public void registerAuthenticateCountAndDeregisterAgainstLocalServer() throws Exception {
        final String base = server.getBaseUrl();
        final Hashtable<Object, Object> ctx = new Hashtable<Object, Object>();
        ctx.put("userName", "kim");
        // Both URLs are built from the server base; the same request code 1001 is used for every
        // operation in this test.
        final Registration reg = new Registration(activity, 1001, callback, base + "request", base + "response");
        run(() -> reg.startRegistration(ctx));
        assertTrue(success);
        // After a successful registration, the server holds exactly one registration for this user
        // name.
        assertEquals(1, server.countRegistrations("kim"));
        assertEquals("kim", reg.getUserID());

        final Authentication auth = new Authentication(activity, 1001, callback, base + "request", base + "response");
        // Each operation gets its own copy of ctx, so entries the SDK may add to one table do not
        // carry over into the next operation.
        run(() -> auth.startAuthentication(new Hashtable<Object, Object>(ctx)));
        assertTrue(success);
        assertEquals("kim", auth.getUserID());

        // A finger that does not match, followed by closing the dialog, must end in a false
        // callback; the flag is set back right after.
        fingerMatches = false;
        run(() -> new Authentication(activity, 1001, callback, base + "request", base + "response")
                .startAuthentication(new Hashtable<Object, Object>(ctx)));
        assertFalse(success);
        fingerMatches = true;

        final FidoResult[] count = new FidoResult[1];
        // This call reports through its own lambda and not through run, so it is polled up to 500
        // times at 10 ms, about 5 seconds, without pumping the looper.
        new MagicFIDOUtil(activity).getDeviceCountWithServerURL(base, activity.getPackageName(), "kim", r -> count[0] = r);
        for (int i = 0; i < 500 && count[0] == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, count[0].getErrorCode());
        // Error code 0 with the description "1" is the user's single registration, given as text.
        assertEquals("1", count[0].getDescription());

        // Deregistration takes only the request URL; afterwards the server counts no registrations
        // for the user.
        run(() -> new Deregistration(activity, 1001, callback, base + "request").startDeregistration(new Hashtable<Object, Object>(ctx)));
        assertTrue(success);
        assertEquals(0, server.countRegistrations("kim"));
    }

    /** A failed operation's message is read back as the option table of retry counts, and as nothing else. */
    @Test
    public void failedResultReadsOnlyAnOptionTableAsExtraData() {
        // The callback is null because handleResult is called directly with a hand-built result
        // intent.
        FidoOperation operation = new FidoOperation(activity, 1001, null);
        Hashtable<String, Object> options = new Hashtable<>();
        options.put("ReqAuth_RetryLocal", 2);
        operation.handleResult(activity, failedResult(options));
        // extraData is static and is read straight after each handleResult call.
        assertEquals(2, FidoOperation.extraData.get("ReqAuth_RetryLocal"));
        options.put("ReqAuth_Time", new java.util.Date(0));
        // The same option keys with a Date value added no longer count as an option table of retry
        // counts, so extraData becomes null.
        operation.handleResult(activity, failedResult(options));
        assertNull(FidoOperation.extraData);
    }

    /**
     * Serializes the table with ConvertObject, base64url-encodes the bytes into message, and marks
     * the intent as UAF_OPERATION_RESULT with errorCode 1 as a short.
     */
    private static Intent failedResult(Hashtable<String, Object> options) {
        return new Intent().putExtra("UAFIntentType", "UAF_OPERATION_RESULT").putExtra("errorCode", (short) 1)
                .putExtra("message", com.dream.magic.fido.uaf.util.Base64URLHelper.encodeToString(
                        com.dream.magic.fido.uaf.util.ConvertObject.objectToByteArray(options)));
    }
}
