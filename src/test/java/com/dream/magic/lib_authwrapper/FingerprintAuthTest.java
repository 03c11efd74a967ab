/*
 * Checks that AuthWrapper reports a fingerprint scan to its Auth_callback. With user verification
 * type 101, checkAuthState gives 203 until the shadowed manager has a sensor and one enrolled
 * print, and 201 after that. After reqVerify, one failed scan and then one successful scan are
 * delivered.
 */
package com.dream.magic.lib_authwrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintAuthTest {
    @Test
    public void scanReportsToTheAuthCallback() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        AuthWrapper w = new AuthWrapper(host, new Auth_callback() {
            public void onResultRegister(boolean result, String msg) { results.add("register " + result); }
            public void onResultVerify(boolean result, String msg) { results.add("verify " + result + " " + msg); }
        });
        ShadowFingerprintManager fingerprints = org.robolectric.shadow.api.Shadow.extract(host.getSystemService(FingerprintManager.class));
        w.setUserVerificationType(101);
        assertEquals(203, w.checkAuthState()); // no sensor
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        assertEquals(201, w.checkAuthState());
        w.reqVerify();
        // Idling lets reqVerify start listening before the shadow delivers any scan result.
        shadowOf(Looper.getMainLooper()).idle();
        fingerprints.authenticationFails();
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed scan adds nothing to the callback list; only the success arrives, as a verify
        // result with true and the message SUCCESS.
        assertEquals("[verify true SUCCESS]", results.toString());
    }
}
