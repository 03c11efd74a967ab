/*
 * Tests how TransKeyActivity sets its result and checks that TranskeyResultData survives a Parcel
 * round trip, all under Robolectric. start creates the activity with a fixed set of mTK_ extras
 * and a 16-byte secure key. Each activity test then reads the result code and intent the activity
 * set, through its shadow.
 */
package com.quarira.transkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TransKeyActivityTest {
    /**
     * Sixteen ASCII bytes, passed in as mTK_secureKey and expected back unchanged in the result
     * and after parceling.
     */
    private final byte[] key = "0123456789abcdef".getBytes();

    /** The intent of MainActivity.startKeypadActivity (request 3001). */
    private TransKeyActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransKeyActivity.class);
        intent.putExtra("mTK_keypadType", 4);
        intent.putExtra("mTK_inputType", 0);
        intent.putExtra("mTK_label", "PIN");
        intent.putExtra("mTK_maxLength", 6);
        intent.putExtra("mTK_cryptType", 1);
        intent.putExtra("mTK_secureKey", key);
        // Only create runs, not start or resume, so onCreate alone decides what the first test
        // sees.
        return Robolectric.buildActivity(TransKeyActivity.class, intent).create().get();
    }

    @Test
    public void keypadStoppedByHiddenNamesCancelsWithError() {
        TransKeyActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // Creating the activity alone already ends it with RESULT_CANCELED, an error message and a
        // finishing state.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertNotNull(shadow.getResultIntent().getStringExtra("mTK_errorMessage"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void completeKeyReturnsResultUnderCallersKey() {
        TransKeyActivity activity = start();
        try {
            // Presses the button with code -5 while nothing has been typed, and the result is read
            // afterwards.
            activity.keypad.onKey(new KeypadButton(activity, -5));
        } catch (NullPointerException afterResult) {
            // the key sound looks up a hidden service name, after the result is handed on
        }
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertArrayEquals(key, result.getByteArrayExtra("mTK_secureKey"));
        // With no input typed, the data length is 0 and the cipher string is empty.
        assertEquals(0, result.getIntExtra("mTK_dataLength", -1));
        assertEquals("", result.getStringExtra("mTK_cipherData"));
    }

    @Test
    public void resultDataCrossesParcel() {
        TranskeyResultData data = new TranskeyResultData();
        data.cipherData = "ab";
        data.cipherDataExWithPadding = "cd";
        data.secureKey = key;
        data.dataLength = 2;
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds before reading, since CREATOR reads the fields back from the start in the order
        // writeToParcel wrote them.
        parcel.setDataPosition(0);
        TranskeyResultData copy = TranskeyResultData.CREATOR.createFromParcel(parcel);
        assertEquals("cd", copy.cipherDataExWithPadding);
        assertArrayEquals(key, copy.secureKey);
        assertEquals(2, copy.dataLength);
    }
}
