package com.quarira.transkey;

import android.content.Intent;
import android.os.Bundle;

import com.quarira.transkey.extras.TransKeyExtras;

/**
 * The full-screen secure keypad that callers start for a result with the mTK_* extras. It opens the dialog
 * keypad (TransKeyDialog) over itself and hands its result on: done gives RESULT_OK with the mTK_* result
 * extras, cancel RESULT_CANCELED with mTK_errorMessage when there is one. A keypad that cannot open cancels
 * with its error.
 */
public class TransKeyActivity extends TransKeyExtras implements ITransKeyActionListener {
    /** The key tables of keypad types 4 to 9: key index to key character (hidden, so blank). */
    public static int[] numberKeyCodes = EMPTY_INT_ARRAY_FIRST;
    public static int[] lowerKeyCodes = EMPTY_INT_ARRAY_SECOND;
    public static int[] upperKeyCodes = EMPTY_INT_ARRAY_THIRD;
    public static int[] altLowerKeyCodes = EMPTY_INT_ARRAY_FOURTH;
    public static int[] altUpperKeyCodes = EMPTY_INT_ARRAY_FIFTH;
    public static int[] symbolKeyCodes = EMPTY_INT_ARRAY_SIXTH;

    TransKeyDialog keypad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        keypad = new TransKeyDialog(this);
        keypad.init(intent);
        keypad.setTransKeyListener(this);
        keypad.setCanceledOnTouchOutside(false);
        try {
            keypad.showKeypad(intent.getIntExtra(KEY_KEYPAD_TYPE, 5), 0);
        } catch (RuntimeException e) {
            Intent rv = new Intent();
            rv.putExtra(KEY_ERROR, 0);
            rv.putExtra(KEY_ERROR_MESSAGE, String.valueOf(e));
            cancel(rv);
        }
    }

    @Override
    public void done(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void cancel(Intent intent) {
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (keypad != null && keypad.isShowing()) {
            keypad.dismiss();
        }
        super.onDestroy();
    }
}
