/*
 * Robolectric tests of the vaccine's scan flow. setUp writes one definition line to the app's
 * definitions file and installs two packages whose APK files are plain text, only one of which is
 * expected to match. The tests check the foreground scan's result and the result codes the
 * background screen sets for found, clean, retried and abandoned scans. They also check the
 * broadcast the package receiver sends, and that the rooting check frees its lock when
 * interrupted.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.WellaVik.mVaccine.b2b2c.receiver.ScanReceiver;
import com.solrelia.smartmedic.core.SmartMedicJni;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VaccineScanTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        try (FileWriter w = new FileWriter(new File(app.getFilesDir(), "definitions"))) {
            w.write("Test.Dropper 4d414c5741524521\n");
        }
        install("com.example.bad", "xx MALWARE! xx");
        install("com.example.good", "nothing here");
    }

    /**
     * The package manager only gets a sourceDir pointing at the file written here, so that file is
     * the APK content the scan sees.
     */
    private void install(String pkg, String content) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        Files.write(apk.toPath(), content.getBytes("UTF-8"));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Polls up to 100 times at 20 ms, about two seconds, idling the main looper each time so
     * posted work can run, and stops once the activity is finishing.
     */
    private static void waitFor(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void scanFindsTheInstalledPackageThatMatchesADefinitionAndExitIsChosen() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        waitFor(scan);
        Intent data = shadowOf(scan).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        HashMap<String, String> found = (HashMap<String, String>) data.getSerializableExtra("detectedPackages");
        assertEquals(1, found.size());
        assertTrue(found.containsKey("com.example.bad"));
        assertTrue(ScanActivity.resultDb.hasEntry("com.example.bad"));

        BackgroundScanActivity bg = startBackground();
        // The scan result is handed to the background screen as if the activity it started had
        // returned it.
        shadowOf(bg).receiveResult(shadowOf(bg).getNextStartedActivity(), Activity.RESULT_OK, data);
        assertEquals(1, bg.detectedCount);
        // Choosing exit on the detection dialog ends the screen with 1200, whereas a clean scan
        // below gives 1000.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1200, shadowOf(bg).getResultCode());
        assertTrue(bg.isFinishing());
    }

    @Test
    public void cleanScanEndsWith1000AndACancelledOneOffersRetryOrExit() {
        BackgroundScanActivity clean = startBackground();
        shadowOf(clean).receiveResult(shadowOf(clean).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("detectedPackages", new HashMap<String, String>()));
        assertEquals(1000, shadowOf(clean).getResultCode());

        BackgroundScanActivity bg = startBackground();
        // A cancelled scan opens a dialog whose positive button retries and whose negative button
        // exits.
        shadowOf(bg).receiveResult(shadowOf(bg).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("retry runs the scan again", ScanActivity.class.getName(),
                shadowOf(bg).getNextStartedActivity().getComponent().getClassName());
        // Retry leaves result code 1220 set before the rescan's result arrives.
        assertEquals(1220, shadowOf(bg).getResultCode());

        // A second cancellation followed by exit replaces that code with 1240 and finishes the
        // screen.
        shadowOf(bg).receiveResult(new Intent(bg, ScanActivity.class), Activity.RESULT_CANCELED, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1240, shadowOf(bg).getResultCode());
        assertTrue(bg.isFinishing());
    }

    @Test
    public void anInstalledPackageIsScannedByTheReceiver() {
        // ACTION_PACKAGE_ADDED carries the package in a package: URI, and the receiver scans it at
        // once and broadcasts the app's .mVaccine.FIRE action.
        new ScanReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad")));
        Intent fire = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getPackageName() + ".mVaccine.FIRE", fire.getAction());
        assertEquals("detected", fire.getStringExtra("event"));
        // The threat name is the first word of the matching definition line.
        assertEquals("Test.Dropper", fire.getStringExtra("threat"));
    }

    @Test
    public void rootingCheckInterruptedWhileWaitingGivesUpWithoutTheLock() {
        SmartMedicJni jni = new SmartMedicJni(app, null);
        // The interrupt flag is set beforehand so the check is interrupted while waiting.
        // Thread.interrupted in finally clears it, so it doesn't leak into later tests on this
        // thread.
        Thread.currentThread().interrupt();
        try {
            jni.checkRootAndGetPackage(app, true, new String[2]);
        } finally {
            Thread.interrupted();
        }
        assertFalse(jni.nativeLock.isLocked());
    }

    private BackgroundScanActivity startBackground() {
        Intent intent = new Intent(app, BackgroundScanActivity.class)
                .putExtra("scan_package", true).putExtra("show_notify", true);
        return Robolectric.buildActivity(BackgroundScanActivity.class, intent).setup().get();
    }
}
