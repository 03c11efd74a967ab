/*
 * Records a key press on click. While the count is below the limit, it finds the clicked key's
 * index in the key array for the current orientation and appends the encrypted value for that
 * index to the digits. It then adds one character to the plain text, raises the count and rebuilds
 * and redisplays the result. Once the limit is reached, a click only reports button type 13 to the
 * callback and clears the bytes that encryptInto returns.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class KeyPressClickListener implements android.view.View.OnClickListener
{

    public KeyPressClickListener(DefaultKeypad defaultkeypad)
    {
        keypad = defaultkeypad;
    }

    public final void onClick(View view)
    {
        // A limit of -1 means no limit. With limit 4, counts 0 to 3 accept a key and count 4 takes
        // the else branch.
        if(DefaultKeypad.getInputLimit(keypad) == -1 || DefaultKeypad.getInputCount(keypad) < DefaultKeypad.getInputLimit(keypad))
        {
            int j = -1;
            // Orientation 1 is portrait, and any other value uses the landscape keys. If several
            // keys share the id, the last match wins.
            if(DefaultKeypad.getHost(keypad).getResources().getConfiguration().orientation == 1)
            {
                for(int l = 0; l < DefaultKeypad.getPortraitKeys(keypad).length; l++)
                    if(view.getId() == DefaultKeypad.getPortraitKeys(keypad)[l].getId())
                        j = l;

                // The matched key fires an accessibility hover-enter event (type 128).
                if(j != -1)
                    DefaultKeypad.getPortraitKeys(keypad)[j].sendAccessibilityEvent(128);
            } else
            {
                for(int k = 0; k < DefaultKeypad.getLandscapeKeys(keypad).length; k++)
                    if(view.getId() == DefaultKeypad.getLandscapeKeys(keypad)[k].getId())
                        j = k;

                if(j != -1)
                    DefaultKeypad.getLandscapeKeys(keypad)[j].sendAccessibilityEvent(128);
            }
            DefaultKeypad.getHideHandler(keypad).removeMessages(0);
            DefaultKeypad.setEncData(keypad, DefaultKeypad.getCipher(keypad).appendListByte(j, DefaultKeypad.getKeyGenerator(keypad).getDisplayValues(), DefaultKeypad.getDigits(keypad)));
            // (int)(10 * Math.random()) truncates a value in [0, 10) to a digit from 0 to 9. The
            // plain text therefore grows by one character that does not depend on the key, and its
            // length follows the count.
            DefaultKeypad.setPlainText(keypad, DefaultKeypad.getPlainText(keypad) + String.valueOf((int)(10D * Math.random())));
            DefaultKeypad defaultkeypad1 = keypad;
            DefaultKeypad.setInputCount(defaultkeypad1, DefaultKeypad.getInputCount(defaultkeypad1) + 1);
            DefaultKeypad.loadResult(keypad, DefaultKeypad.getDigits(keypad), DefaultKeypad.getPlainText(keypad));
            DefaultKeypad.getResult(keypad).setFieldName(DefaultKeypad.getPendingText(keypad));
            DefaultKeypad.updateDisplay(keypad);
        } else
        if(DefaultKeypad.getInputLimit(keypad) == -1 || DefaultKeypad.getInputCount(keypad) >= DefaultKeypad.getInputLimit(keypad))
        {
            DefaultKeypad.getResult(keypad).setButtonType(13);
            DefaultKeypad.getCallback(keypad).onMagicVKeypadClick(DefaultKeypad.getResult(keypad));
            KeypadManager.clearBytes(DefaultKeypad.getCipher(keypad).encryptInto(DefaultKeypad.getResult(keypad).getEncryptData(), null));
        }
    }

    private DefaultKeypad keypad;
}
