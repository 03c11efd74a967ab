/*
 * Resets a DefaultKeypad's input. It zeroes the digit buffer in place, drops the encrypted data,
 * the count and both text strings, blanks both text views and hides their indicators.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ClearInputRunnable
    implements Runnable
{

    public ClearInputRunnable(DefaultKeypad defaultkeypad, boolean z)
    {
        keypad = defaultkeypad;
        notifyClick = z;
    }

    public final void run()
    {
        // The digits are overwritten in place rather than just released; a null or empty array is
        // skipped.
        if(DefaultKeypad.getDigits(keypad) != null && DefaultKeypad.getDigits(keypad).length > 0)
        {
            for(int i = 0; i < DefaultKeypad.getDigits(keypad).length; i++)
                DefaultKeypad.getDigits(keypad)[i] = 0;

        }
        DefaultKeypad.setEncData(keypad, null);
        DefaultKeypad.setInputCount(keypad, 0);
        DefaultKeypad.setMaskedText(keypad, "");
        DefaultKeypad.setPlainText(keypad, "");
        DefaultKeypad.getMaskView(keypad).setText("");
        DefaultKeypad.getPlainView(keypad).setText("");
        DefaultKeypad.getMaskIndicator(keypad).setVisibility(View.GONE);
        DefaultKeypad.getPlainIndicator(keypad).setVisibility(View.GONE);
        // With notifyClick set, the callback receives a result rebuilt from the zeroed digits and
        // the empty plain text.
        if(notifyClick)
        {
            DefaultKeypad.loadResult(keypad, DefaultKeypad.getDigits(keypad), DefaultKeypad.getPlainText(keypad));
            DefaultKeypad.getCallback(keypad).onMagicVKeypadClick(DefaultKeypad.getResult(keypad));
        }
    }

    private boolean notifyClick;
    private DefaultKeypad keypad;
}
