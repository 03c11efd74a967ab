/*
 * Drives the pattern screens through AuthWrapper with verification type 104. The wrapper starts
 * DSRegisterPattern, DSChangePattern or DSVerifyPattern, and each test builds the started activity
 * and draws on its PatternView with synthetic touch events. Outcomes reach the test through
 * Auth_callback into results, and lock state is read from the default shared preferences and the
 * static PatternView.isLockPattern.
 */
package com.soltato.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.dream.magic.lib_authwrapper.AuthWrapper;
import com.dream.magic.lib_authwrapper.Auth_callback;
import com.soltato.patternview.PatternView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
    private final List<String> results = new ArrayList<>();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every wrapper shares the host and the results list, and the try limit is set before type 104
     * is selected.
     */
    private AuthWrapper wrapper(int maxTry) throws Exception {
        AuthWrapper w = new AuthWrapper(host, new Auth_callback() {
            public void onResultRegister(boolean result, String msg) { results.add("register " + result); }
            public void onResultVerify(boolean result, String msg) { results.add("verify " + result + " " + msg); }
        });
        w.setMaxTryCount(104, maxTry);
        w.setUserVerificationType(104);
        return w;
    }

    private <T extends Activity> T screen(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Drags across the cells (0..8, row by row) of the screen's 3x3 pattern view. */
    private static void draw(Activity screen, int... cells) {
        PatternView view = screen.findViewById(PatternGrid.getViewId(screen, "patternview"));
        // A 300 by 300 layout gives each cell a 100-pixel square, so cell n is touched at x = 50 +
        // 100*(n mod 3) and y = 50 + 100*(n div 3); for example, cell 5 lands at (250, 150).
        view.layout(0, 0, 300, 300);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50 + 100 * (cells[i] % 3), 50 + 100 * (cells[i] / 3), 0));
        }
        // Lifting at the last cell ends the drag, and idling the main looper runs the work the
        // screen posts after a pattern.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50 + 100 * (cells[cells.length - 1] % 3), 50 + 100 * (cells[cells.length - 1] / 3), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerVerifyAndChangeThroughAuthWrapper() throws Exception {
        AuthWrapper w = wrapper(5);
        assertEquals(202, w.checkAuthState());
        w.reqRegVerification();
        DSRegisterPattern register = screen(DSRegisterPattern.class);
        draw(register, 0, 1); // too short: ignored
        // Two equal four-cell patterns complete registration.
        draw(register, 0, 1, 2, 5);
        draw(register, 0, 1, 2, 5);
        assertEquals("[register true]", results.toString());
        assertEquals(201, w.checkAuthState());

        w.reqAuthChangeValue();
        DSChangePattern change = screen(DSChangePattern.class);
        // The change screen takes the current pattern first and then the new one twice.
        draw(change, 0, 1, 2, 5);
        draw(change, 6, 7, 8, 5);
        draw(change, 6, 7, 8, 5);
        w.reqVerify();
        DSVerifyPattern verify = screen(DSVerifyPattern.class);
        draw(verify, 0, 1, 2, 5); // the old pattern no longer passes
        draw(verify, 6, 7, 8, 5);
        // Neither the change nor the old pattern adds a failure entry, and two verify successes
        // follow registration.
        assertEquals("[register true, verify true null, verify true null]", results.toString());
    }

    @Test
    public void wrongPatternsLockTheScreen() throws Exception {
        AuthWrapper w = wrapper(2);
        // A stored pattern string of "x" lets the verify screen run without a registration, and
        // neither drawing matches it.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putString(PatternView.PREF_PATTERN, "x").commit();
        w.reqVerify();
        DSVerifyPattern verify = screen(DSVerifyPattern.class);
        draw(verify, 0, 1, 2, 5);
        draw(verify, 0, 3, 6, 7);
        // Two misses reach the limit of two, so both the lockflag preference and the static lock
        // flag are set and no callback fires.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host).getBoolean("lockflag", false));
        assertTrue(PatternView.isLockPattern);
        assertTrue(results.isEmpty());
        // resetAuth returns the state to 202, the value seen before any registration.
        w.resetAuth();
        assertEquals(202, w.checkAuthState());
    }
}
