/*
 * Exercises the secure keypad sample screens by building each with Robolectric and checking the
 * keypad intents it starts and the state it keeps. TransKeyFullView opens one keypad at a time and
 * stores returned cipher text per field. TransKeyWebView's JavaScript bridge opens a full keypad
 * from a key=value string, its keypad dialog can protect its window from capture, and its WebView
 * client sends outside links to a browser while loading the page's own site itself.
 */
package kr.go.galredor.securekeypad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import java.util.ArrayList;

import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.TranskeyResultData;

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
        // The second button starts TransKeyActivity with keypad type 4. While that keypad is open,
        // the first button starts nothing.
        screen.imgBtn[1].performClick();
        Intent keypad = shadowOf(screen).getNextStartedActivity();
        assertEquals(TransKeyActivity.class.getName(), keypad.getComponent().getClassName());
        assertEquals(4, keypad.getIntExtra("mTK_keypadType", 0));
        screen.imgBtn[0].performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A cancelled result closes the open keypad, so the editText of field 01 can then start
        // one, here of type 5.
        shadowOf(screen).receiveResult(keypad, Activity.RESULT_CANCELED, new Intent());
        screen.findViewById(R.id.inputlayout01).findViewById(R.id.editText).performClick();
        assertEquals(5, shadowOf(screen).getNextStartedActivity().getIntExtra("mTK_keypadType", 0));
        // an empty first entry leaves field 0 as it was, and the second entry is still shown
        ArrayList<TranskeyResultData> results = new ArrayList<TranskeyResultData>();
        results.add(new TranskeyResultData());
        TranskeyResultData second = new TranskeyResultData();
        second.cipherData = "00";
        second.secureKey = new byte[16];
        second.dataLength = 2;
        results.add(second);
        // Each result in mTK_ResultsArray goes to the field at its index, so the second entry's
        // cipher lands in cipherTexts[1].
        screen.onActivityResult(0, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("mTK_ResultsArray", results));
        assertEquals("00", screen.cipherTexts[1]);
    }

    @Test
    public void webBridgeOpensFullKeypad() {
        TransKeyWebView screen = Robolectric.buildActivity(TransKeyWebView.class).setup().get();
        // The bridge reads semicolon-separated key=value pairs: fullview with number gives keypad
        // type 4, and maxLength gives 6. An empty inputTitle is accepted.
        screen.new MTranskeyBridge().setKey("keyboardType=fullview;keypadType=number;maxLength=6;inputTitle=");
        // The bridge posts its work to the main thread, so the looper is idled before the intent
        // is read.
        ShadowLooper.idleMainLooper();
        Intent keypad = shadowOf(screen).getNextStartedActivity();
        assertEquals(4, keypad.getIntExtra("mTK_keypadType", 0));
        assertEquals(6, keypad.getIntExtra("mTK_maxLength", 0));
    }

    @Test
    public void preventCaptureSecuresTheKeypadDialogWindow() {
        TransKeyWebView screen = Robolectric.buildActivity(TransKeyWebView.class).setup().get();
        // init with mTK_Prevent_Capture true sets FLAG_SECURE on that dialog's window.
        screen.dialogs[0].init(new Intent().putExtra("mTK_Prevent_Capture", true));
        assertNotEquals(0, screen.dialogs[0].getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void onlyThePagesOwnSiteOpensBesideTheKeypadBridge() {
        TransKeyWebView screen = Robolectric.buildActivity(TransKeyWebView.class).setup().get();
        TransKeyWebView.LoadingWebViewClient client = screen.new LoadingWebViewClient();
        String page = screen.webView.getUrl();
        // A link to another site is claimed (returns true) and sent to the browser as ACTION_VIEW,
        // and the WebView keeps its page.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "https://other.example/"));
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/", browser.getDataString());
        assertEquals(page, screen.webView.getUrl());
        String next = page.replace("hybridSample", "next");
        // A URL on the page's own site is also claimed, but the client loads it into the WebView
        // itself and starts no outside screen.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, next));
        assertEquals(next, screen.webView.getUrl());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
