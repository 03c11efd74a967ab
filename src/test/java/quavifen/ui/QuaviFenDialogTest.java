/*
 * Robolectric tests of QuaviFenDialog. The first gives onResult a queue-progress context and
 * checks the progress bar, the wait and count texts, and that the stop button sets userStopped on
 * that context. The second checks that the static wrapText returns, leaving the text as it was,
 * when the width it gets fits no character.
 */
package quavifen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.quavifen.QuaviFenContext;
import app.quavifen.QuaviFenSettings;
import kr.go.galredor.android.R;

@RunWith(RobolectricTestRunner.class)
public class QuaviFenDialogTest {

    @Test
    public void showsTheWaitAndCapsTheCountsAndItsStopButtonStopsThePolling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuaviFenDialog dialog = new QuaviFenDialog(activity);
        dialog.show();
        QuaviFenContext ctx = new QuaviFenContext();
        ctx.settings = new QuaviFenSettings();
        ctx.settings.maxWaitAfterCount = 2;
        ctx.progress.loopCount = 1;
        ctx.progress.startState.position = 4;
        ctx.progress.endState.position = 2;
        ctx.progress.endState.weight = 1;
        ctx.progress.endState.waitBeforeCount = 1;
        ctx.progress.endState.waitAfterCount = 30;
        dialog.onResult(ctx, QuaviFenContext.ResultCode.Continue);
        // The dialog's view updates are run by idling the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, dialog.mainLayout.getVisibility());
        assertEquals(50, dialog.progressBar.getProgress());
        assertEquals("Estimated wait: 2 s", dialog.waitTimeView.getText().toString());
        // waitAfterCount 30 is above maxWaitAfterCount 2, so the behind count shows 2; this is the
        // capping the test name refers to.
        assertEquals("1 ahead of you, 2 behind", dialog.waitCountView.getText().toString());

        dialog.findViewById(R.id.btnQuavifenStop).performClick();
        // The stop button sets the flag on the very context handed to onResult, and that flag is
        // how the polling is told to stop.
        assertTrue(ctx.userStopped);
    }

    @Test
    public void wrapTextWithTheWidthBeforeLayoutReturns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuaviFenDialog dialog = new QuaviFenDialog(activity);
        dialog.show();
        // Robolectric's Paint fits any text into any width; this one measures 10 px a character, as a
        // device's does, so the width before layout (0 - 70) fits no character.
        TextPaint paint = new TextPaint() {
            @Override
            public int breakText(String text, boolean measureForwards, float maxWidth, float[] measuredWidth) {
                // Each character costs 10 px, clamped to between 0 and the text length; for
                // example, a width of 45 gives 4 and the width of -70 used here gives 0.
                return (int) Math.max(0, Math.min(text.length(), maxWidth / 10));
            }
        };
        TextView view = new TextView(activity) {
            @Override
            public TextPaint getPaint() {
                return paint;
            }
        };
        view.setText("wait text");

        // wrapText loops without sleeping, so a JUnit timeout (an interrupt under Robolectric) cannot end it.
        Thread wrap = new Thread(() -> QuaviFenDialog.wrapText(dialog, view, 0 - 70));
        // A daemon thread keeps a wrapText call that never returns from holding the JVM open after
        // the test ends.
        wrap.setDaemon(true);
        wrap.start();
        // The bounded join turns a hang into an assertion failure on isAlive rather than a test
        // that never ends.
        wrap.join(2000);

        assertFalse("wrapText does not return", wrap.isAlive());
        // When no character fits, the text must come back unchanged.
        assertEquals("wait text", view.getText().toString());
    }
}
