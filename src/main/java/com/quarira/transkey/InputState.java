package com.quarira.transkey;

import android.os.Bundle;

import com.quarira.transkey.extras.TransKeyExtras;

/**
 * The state of one keypad input: its options (from the mTK_* extras) and what has been typed so far.
 */
public class InputState {
    public int keypadType = 5;
    public int currentKeypadType = 5;
    public int previousKeypadType = 0;
    public int inputType = 0;
    public String label = "";
    public String hint = "";
    public int hintTextSize = 0;
    public int maxLength = 16;
    public String maxLengthMessage;
    public int minLength = 0;
    public String minLengthMessage;
    public String alertTitle;
    public boolean disableSymbol;
    public String disableSymbolMessage;
    public boolean disableSpace;
    public boolean sequentialKey;
    public boolean showCursor;
    public int editCharReduceRate;
    public int keypadMargin;
    public int keypadTopMargin;
    public int keypadHighestTopMargin;
    public boolean keypadOption;
    public boolean playSound;
    public int buttonEventListenerType;
    public boolean useTalkBack;
    public boolean supportSpeakPassword;
    public boolean useShiftOption;
    public boolean shiftLocked;
    public boolean useClearButton = true;
    public boolean maskImmediately;
    public int language;
    public int secureKeyMode;
    public int deviceCheckOption;

    /** The typed keys: one 16-byte cipher block each. */
    public byte[] cipherData;
    public int inputLength = 0;
    public String dummyData = "";
    public StringBuffer[] keyBuffers = new StringBuffer[1];

    public InputState() {
    }

    public InputState(Bundle extras) {
        if (extras == null) return;
        keypadType = currentKeypadType = extras.getInt(TransKeyExtras.KEY_KEYPAD_TYPE, keypadType);
        inputType = extras.getInt(TransKeyExtras.KEY_INPUT_TYPE, inputType);
        maxLength = extras.getInt(TransKeyExtras.KEY_MAX_LENGTH, maxLength);
        minLength = extras.getInt(TransKeyExtras.KEY_MIN_LENGTH, minLength);
        label = extras.getString(TransKeyExtras.KEY_LABEL, label);
    }
}
