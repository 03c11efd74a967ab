/*
 * Tests the secure keypad classes under Robolectric: licence refusal, the half-mode character
 * keypad, the full-screen number activity, and the default number keypad with masking, delete, the
 * length limit and E2E encryption. Each widget reports through the callback, which appends every
 * MagicVKeypadResult to results, and the tests read the latest entry. The assertions rely on
 * encryptData applied to a keypad's encrypted output giving back the plain key bytes, so the typed
 * keys can be compared directly.
 */
package com.soltato.magicvkeypad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureKeypadTest {
    private final List<MagicVKeypadResult> results = new ArrayList<>();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final MagicVKeypadOnClickInterface callback = results::add;

    /**
     * A down and an up at the same point inside the key count as a tap for keys that react to
     * touch events rather than clicks.
     */
    private static void tap(View key) {
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void licenceIsRefusedAndNoKeypadOpens() {
        MagicVKeypad keypad = new MagicVKeypad();
        // Any licence string is refused here, so the start call reports a non-zero licence result
        // through the callback instead of opening a keypad.
        assertFalse(keypad.initializeMagicVKeypad(host, "any licence"));
        keypad.startNumKeypad(callback);
        assertNotEquals(0, results.get(0).getLicenseResult());
        assertFalse(keypad.isKeyboardOpen());
        keypad.finalizeMagicVKeypad();
    }

    @Test
    public void halfModeCharKeypadKeepsTheLetterEncrypted() {
        // The keypad layout is inflated into the host first because the controller looks up its
        // buttons in the activity.
        android.widget.RelativeLayout root = new android.widget.RelativeLayout(host);
        host.getLayoutInflater().inflate(host.getResources().getIdentifier("ds_char_keypad", "layout", host.getPackageName()), root, true);
        host.setContentView(root);
        VirtualKeypadController keypad = new VirtualKeypadController();
        keypad.show(host, callback, "pw", 1, 10, false);
        keypad.showKeypad();
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton[] letters = VirtualKeypadController.getDigitButtons(keypad);
        // The search starts at the first button and stops at the first visible one.
        int i = 0;
        while (letters[i].getVisibility() != View.VISIBLE) {
            i++; // the shuffled blanks take no input
        }
        tap(letters[i]);
        assertEquals("pw", results.get(results.size() - 1).getFieldName());
        // getCurrentValues holds the plain byte behind each shuffled position, so the value at i
        // is what the tap should have encrypted.
        byte letter = (Byte) VirtualKeypadController.getKeyRenderer(keypad).getCurrentValues().get(i);
        assertArrayEquals(new byte[] {letter}, KeypadManager.getInstance().encryptData(keypad.getEncryptData()));
        assertEquals('q', letter);
    }

    @Test
    public void fullScreenNumberPadReportsTheShuffledKeys() {
        // DSNumActivity reports through this static callback field, so the field is set before the
        // activity starts.
        MagicVKeypad.magicVKeypadCallback = callback;
        DSNumActivity pad = Robolectric.buildActivity(DSNumActivity.class, new android.content.Intent(host, DSNumActivity.class)
                .putExtra("maxLength", 6).putExtra("masking", 1).putExtra("fieldName", "pin")).setup().get();
        pad.numKey[0].performClick();
        pad.numKey[5].performClick();
        pad.findViewById(pad.searchResourceID.getViewId("num_ok")).performClick();
        MagicVKeypadResult last = results.get(results.size() - 1);
        assertEquals(MagicVKeypadType.MAGICVKEYPAD_TYPE_OK_BUTTON, last.getButtonType());
        java.util.ArrayList keys = pad.numkeySetting.getDisplayValues();
        // The taps hit positions 0 and 5 on a shuffled pad, so the expected bytes are the display
        // values at those positions, not the digits 0 and 5.
        assertArrayEquals(new byte[] {(Byte) keys.get(0), (Byte) keys.get(5)}, KeypadManager.getInstance().encryptData(last.getEncryptData()));
    }

    @Test
    public void keyPressesGiveEncryptedInputThatDecryptsBack() throws Exception {
        // The number layout has to be the host's content view before init, because the keypad
        // finds its keys there.
        host.setContentView(host.getResources().getIdentifier("ds_num_keypad", "layout", host.getPackageName()));
        DefaultKeypad keypad = new DefaultKeypad();
        keypad.init(host, callback, "FirstKey", 1, 4, false, false, false, false, null);
        keypad.show();
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton[] keys = DefaultKeypad.getPortraitKeys(keypad);
        for (ImageButton key : keys) {
            assertNotNull(key); // keys 1-9 are found as consecutive ids
        }
        // Tapping keys 0, 9 and 2 must give "103", so index 9 holds zero and indexes 0 to 8 hold 1
        // to 9 in order.
        tap(keys[0]);
        tap(keys[9]);
        tap(keys[2]);
        MagicVKeypadResult last = results.get(results.size() - 1);
        assertEquals("FirstKey", last.getFieldName());
        assertEquals(3, last.getDummyData().length());
        // Masking shows one bullet per digit entered.
        assertEquals("\u25cf\u25cf\u25cf", DefaultKeypad.getMaskView(keypad).getText().toString());
        assertArrayEquals("103".getBytes(), KeypadManager.getInstance().encryptData(keypad.getEncryptedData()));

        // Delete removes the last digit, which leaves "10".
        host.findViewById(DefaultKeypad.getHelper(keypad).getRowOrder("key_delete")).performClick();
        assertArrayEquals("10".getBytes(), KeypadManager.getInstance().encryptData(keypad.getEncryptedData()));
        tap(keys[3]);
        tap(keys[4]);
        tap(keys[5]); // over the limit of 4
        // The fifth key exceeds the maximum of 4, so an OverClick result is reported and the input
        // stays "1045".
        assertEquals(MagicVKeypadType.OverClick, results.get(results.size() - 1).getButtonType());
        assertArrayEquals("1045".getBytes(), KeypadManager.getInstance().encryptData(keypad.getEncryptedData()));

        // with a server key set, the input leaves E2E-encrypted (RSA/PKCS#1)
        java.security.KeyPair server = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Once a server public key is set, getEncryptedData returns RSA PKCS#1 ciphertext of the
        // same input, which the server's private key decrypts.
        KeypadManager.getInstance().setPublicKeyForE2E(server.getPublic().getEncoded(), false);
        javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(javax.crypto.Cipher.DECRYPT_MODE, server.getPrivate());
        assertArrayEquals("1045".getBytes(), rsa.doFinal(keypad.getEncryptedData()));
        // KeypadManager is a shared singleton, so its pad is released before another test uses it.
        KeypadManager.getInstance().getPad().release();
    }
}
