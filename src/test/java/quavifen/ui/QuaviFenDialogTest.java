package quavifen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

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
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, dialog.mainLayout.getVisibility());
        assertEquals(50, dialog.progressBar.getProgress());
        assertEquals("Estimated wait: 2 s", dialog.waitTimeView.getText().toString());
        assertEquals("1 ahead of you, 2 behind", dialog.waitCountView.getText().toString());

        dialog.findViewById(R.id.btnQuavifenStop).performClick();
        assertTrue(ctx.userStopped);
    }
}
