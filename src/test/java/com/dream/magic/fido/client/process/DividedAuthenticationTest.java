/*
 * Runs a registration and then a divided authentication against a local FidoServer, with
 * Robolectric standing in for the fingerprint sensor and the app's signing certificate. The
 * callback stores the success flag and FidoResult of each answer. await drives the main looper
 * until one arrives, and each step reads the fields it left. The server is stopped after each
 * test.
 */
package com.dream.magic.fido.client.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.dream.magic.fido.rpsdk.client.Authentication;
import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.rpsdk.client.Registration;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Hashtable;

/** Split authentication: the client stops after the request is checked (code 10) and goes on at resumeAuthentication. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "javax.security.cert")
public class DividedAuthenticationTest {

    private final FidoServer server = new FidoServer();
    private Activity activity;
    /**
     * Written by callback and reset by await, success stays null until the SDK answers.
     */
    private Boolean success;
    private FidoResult result;
    private final FIDOCallbackResult callback = (code, ok, r) -> {
        success = ok;
        result = r;
    };

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the SDK answers; a verification screen that opens gets a matching finger. */
    private void await(Runnable start) throws Exception {
        success = null;
        start.run();
        Application app = RuntimeEnvironment.getApplication();
        // Up to 1500 rounds of 20 ms, about 30 seconds, before giving up with success still null.
        for (int i = 0; i < 1500 && success == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // Robolectric only records started activities, so any screen the SDK launched is
                // built and set up here from its class name.
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                // The looper is idled so the new screen can begin listening before the fingerprint
                // shadow reports a successful match.
                shadowOf(Looper.getMainLooper()).idle();
                ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).authenticationSucceeds();
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void authenticationWaitsForResume() throws Exception {
        AndroidKeyStoreProvider.install();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted, and a fingerprint sensor with one enrolled finger is faked
        // before any SDK call.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowFingerprintManager fp = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        KeyPair kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X500Name name = new X500Name("CN=app");
        // A self-signed EC certificate valid for one day (86400000 ms) becomes the app's package
        // signature as PackageManager reports it.
        byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())).getEncoded();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature(cert)};
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        String base = server.getBaseUrl();
        Hashtable<Object, Object> ctx = new Hashtable<Object, Object>();
        ctx.put("userName", "lee");
        await(() -> new Registration(activity, 1001, callback, base + "request", base + "response").startRegistration(ctx));
        assertTrue(success);

        Authentication auth = new Authentication(activity, 1001, callback, base + "request", base + "response");
        auth.setDivideAuthStep(true);
        // A copy of the registration context is passed, so the authentication gets userName lee in
        // its own table.
        await(() -> auth.startAuthentication(new Hashtable<Object, Object>(ctx)));
        assertFalse(success);
        // The pause comes back through the failure path: success is false, but the code is
        // RESULT_AUTH_READY_SUCCESS.
        assertEquals(FidoResult.RESULT_AUTH_READY_SUCCESS, result.getErrorCode());

        await(() -> auth.resumeAuthentication(activity, callback));
        assertTrue(success);
        assertEquals("lee", auth.getUserID());
        // nothing is left to resume
        await(() -> auth.resumeAuthentication(activity, callback));
        assertEquals(FidoResult.ERROR_AUTH_REQUEST_NOT_EXIST, result.getErrorCode());
    }
}
