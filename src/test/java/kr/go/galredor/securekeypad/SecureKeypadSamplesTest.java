package kr.go.galredor.securekeypad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quarira.transkey.TransKeyActivity;

import kr.go.galredor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SecureKeypadSamplesTest {
    @Test
    public void fullViewOpensOneKeypadAtATime() {
        TransKeyFullView screen = Robolectric.buildActivity(TransKeyFullView.class).setup().get();
        screen.imgBtn[1].performClick();
        Intent keypad = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransKeyActivity.class.getName(), keypad.getComponent().getClassName());
        assertEquals(4, keypad.getIntExtra("mTK_keypadType", 0));
        screen.imgBtn[0].performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(screen).receiveResult(keypad, Activity.RESULT_CANCELED, new Intent());
        screen.findViewById(R.id.inputlayout01).findViewById(R.id.editText).performClick();
        assertEquals(5, shadowOf(screen).getNextStartedActivity().getIntExtra("mTK_keypadType", 0));
    }

    @Test
    public void webBridgeOpensFullKeypad() {
        TransKeyWebView screen = Robolectric.buildActivity(TransKeyWebView.class).setup().get();
        screen.new MTranskeyBridge().setKey("keyboardType=fullview;keypadType=number;maxLength=6");
        ShadowLooper.idleMainLooper();
        Intent keypad = shadowOf(screen).getNextStartedActivity();
        assertEquals(4, keypad.getIntExtra("mTK_keypadType", 0));
        assertEquals(6, keypad.getIntExtra("mTK_maxLength", 0));
    }
}
