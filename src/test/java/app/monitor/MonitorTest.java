/*
 * Robolectric tests for the USB, screen-mirroring and capture-key monitors. Each monitor posts to
 * a main-looper Handler that records every message's what code. A test therefore idles the main
 * looper before checking the list.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    private final List<Integer> codes = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
        }
    };

    @Test
    public void usbAndMirroringBroadcastsReachTheHandler() {
        Application app = RuntimeEnvironment.getApplication();
        UsbMonitor usb = new UsbMonitor();
        usb.handler = handler;
        // Plugged value 2 is BatteryManager's USB source and 1 is AC, and the expected list below
        // gives 1011 for the first and 1012 for the second.
        usb.onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 2));
        usb.onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 1));
        MirroringMonitor mirroring = new MirroringMonitor();
        mirroring.handler = handler;
        // Two different actions are used, with the state given first as int 1 and then as boolean
        // false, giving 1021 and then 1022.
        mirroring.onReceive(app, new Intent("android.intent.action.HDMI_PLUG").putExtra("state", 1));
        mirroring.onReceive(app, new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1011, 1012, 1021, 1022), codes);
    }

    @Test
    public void captureKeyMonitorSecuresTheWindowOfTheContextItStartedWith() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureKeyMonitor monitor = new CaptureKeyMonitor();
        // start refuses a null window. Given a window, it returns true and sets FLAG_SECURE on it,
        // and a later start from another context returns false.
        assertFalse(monitor.start(activity, handler, null));
        assertTrue(monitor.start(activity, handler, activity.getWindow()));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertFalse("registered under another context", monitor.start(RuntimeEnvironment.getApplication(), handler, activity.getWindow()));
    }
}
