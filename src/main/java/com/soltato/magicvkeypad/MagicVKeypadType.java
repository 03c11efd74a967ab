/*
 * Integer constants shared across the keypad. They cover the keypad families stored in keypadType,
 * the button types reported in a result, the masking modes for setMasking, a horizontal/vertical
 * pair, and the half-mode number layouts for setHalfNumType.
 */
package com.soltato.magicvkeypad;

public class MagicVKeypadType {
    public static final int MAGICVKEYPAD_TYPE_NUM_PAD = 100;
    public static final int MAGICVKEYPAD_TYPE_CHAR_PAD = 200;
    public static final int MAGICVKEYPAD_TYPE_OK_BUTTON = 10;
    public static final int MAGICVKEYPAD_TYPE_CANCEL_BUTTON = 11;
    public static final int MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON = 12;

    public static final int BigCharButton = 202;
    public static final int SmallCharButton = 201;
    public static final int numButton = 203;
    public static final int specialButton = 204;
    /**
     * Reported when a key is pressed after the count has reached the max length.
     */
    public static final int OverClick = 13;

    /**
     * The same extra name that MagicVKeypad.getDummyData reads.
     */
    public static final String EXTRA_NAME_DUMMYDATA = "dummyData";

    // Full || NUM || CHAR
    public static final int MAGICVKEYPAD_TYPE_NOMASKING = 0;
    public static final int MAGICVKEYPAD_TYPE_ALLMASKING = 1;
    public static final int MAGICVKEYPAD_TYPE_DEFAULTMASKING = 2;
    public static final int MAGICVKEYPAD_TYPE_TIMEMASKING = 3;

    public static final int horizontal = 1000;
    public static final int Vertical = 1001;

    /**
     * These values are the cases setHalfNumType accepts.
     */
    public static final int MAGICVKEYPAD_TYPE_HALF_NUM_DEFAULT = 0;
    public static final int MAGICVKEYPAD_TYPE_HALF_NUM_2LINE_RANDOM = 1;
    public static final int MAGICVKEYPAD_TYPE_HALF_NUM_2LINE_TRANSLUCENT = 2;
    public static final int MAGICVKEYPAD_TYPE_HALF_NUM_FOUR_LINES = 3;

    public static final String TAG = "MagicVKeypad";
}
