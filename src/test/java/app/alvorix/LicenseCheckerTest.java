/*
 * Checks LicenseChecker's results against a local LicenseServer reached through the
 * alvorix.license.server system property. verify gives 2 with no mv_license_key meta-data, 1 when
 * the server refuses the key, and 3 once the server is stopped. checkLicense stays false in each
 * state.
 */
package app.alvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import alvorix.server.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

    @Test
    public void theLicenceIsRefusedWithoutKeyOrServerAndByTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse("no key, no server", LicenseChecker.checkLicense(app, "1", true));
        LicenseServer server = new LicenseServer(0);
        System.setProperty("alvorix.license.server", server.baseUrl());
        try {
            assertEquals("no key in the manifest", 2, new LicenseChecker(new String[0]).verify("a.so", new byte[20], app));
            Bundle meta = new Bundle();
            meta.putString("mv_license_key", "some-key");
            // Robolectric's mutable package info lets the test put the licence key into the app's
            // manifest meta-data after start-up.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
            assertFalse(LicenseChecker.checkLicense(app, "1", true));
            assertEquals("refused by the server", 1, new LicenseChecker(new String[0]).verify("a.so", new byte[20], app));
            server.stop();
            assertEquals("server gone", 3, new LicenseChecker(new String[0]).verify("a.so", new byte[20], app));
        } finally {
            // Clearing the property keeps later tests from reaching a stopped server, and stop is
            // called again so the server is shut even when an earlier assertion fails.
            System.clearProperty("alvorix.license.server");
            server.stop();
        }
    }
}
