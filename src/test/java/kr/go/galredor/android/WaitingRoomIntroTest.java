/*
 * Runs the splash's SecurityInitTask against a local QueueServer with other clients queued ahead,
 * and checks the waiting-room outcomes. setUp starts the server, publishes its address through the
 * quavifen.server system property, and puts one client ahead of the app; tearDown stops the server
 * and clears the property. In one test the app waits, is admitted and reaches MainActivity. In the
 * other, the user presses stop in the waiting dialog, and the splash finishes without starting any
 * screen.
 */
package kr.go.galredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.quavifen.QuaviFenContext;
import app.setup.SecurityContextHolder;
import app.setup.SecurityInitTask;
import observable.CreateStream;
import quavifen.server.QueueServer;
import quavifen.ui.QuaviFenDialog;

/** The splash's waiting room (SecurityInitTask) against a local queue server. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomIntroTest {
    private QueueServer server;

    @Before
    public void setUp() throws Exception {
        server = new QueueServer(0, 1000, "service_4/app_main");
        System.setProperty("quavifen.server", server.baseUrl());
        ahead(1);
    }

    /** Other clients enter the queue ahead of the app. */
    private void ahead(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each request to ts.wseq for service_4 and app_main enters one more client into the
            // queue. The stream is closed at once, since only the request matters.
            new URL(server.baseUrl() + "/ts.wseq?opcode=5&sid=service_4&aid=app_main").openStream().close();
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("quavifen.server");
    }

    @Test
    public void waitsInTheQueueIsAdmittedAndGoesOn() throws Exception {
        MainActivityTest.start();
        QuaviFenContext queue = QuaviFenContext.getInstance();
        assertEquals(QuaviFenContext.ResultCode.Success, queue.lastResult);
        // A start position of at least 1 shows the app saw the client queued ahead of it.
        assertTrue("it waited in the queue", queue.progress.startState.position >= 1);
        // 0 is View.VISIBLE, so the waiting dialog was shown.
        assertEquals(0, QuaviFenDialog.instance.mainLayout.getVisibility());
    }

    @Test
    public void theUsersStopEndsTheApp() throws Exception {
        // With the setUp client this makes four ahead, which keeps the dialog up long enough to
        // press stop.
        ahead(3);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).get();
        // Runs the task on its own through CreateStream with the splash as subscriber, without
        // going through the splash's usual setup.
        new CreateStream(new SecurityInitTask(new SecurityContextHolder(splash), 0)).subscribe(splash);
        QuaviFenDialog dialog = QuaviFenDialog.instance;
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Stop is pressed whenever the dialog is shown. The loop ends once the splash is
            // finishing, or after 100 rounds.
            if (dialog.mainLayout.getVisibility() == 0) {
                dialog.stopButton.performClick();
            }
        }
        assertEquals(QuaviFenContext.ResultCode.UserStop, QuaviFenContext.getInstance().lastResult);
        assertTrue(splash.isFinishing());
        // After a user stop, no further screen is started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
