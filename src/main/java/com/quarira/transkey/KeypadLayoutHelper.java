package com.quarira.transkey;

import android.content.Context;

/**
 * Keypad layout setting: whether the keys are rearranged each time a keypad opens.
 */
public class KeypadLayoutHelper {
    public static boolean reArrange = true;

    public static void setReArrange(Context context, boolean reArrange) {
        KeypadLayoutHelper.reArrange = reArrange;
    }
}
