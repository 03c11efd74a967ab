/*
 * Records key input on release of a touch. ACTION_DOWN clears the touch-active flag, and
 * ACTION_MOVE sets it once the view is not pressed. ACTION_UP finds the key, lights it in
 * portrait, and appends its encrypted value unless isTouchLocked reports a lock. Returning false
 * leaves the event unconsumed, so the view's own touch handling still runs afterwards.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;

final class KeyReleaseTouchListener implements android.view.View.OnTouchListener
{

    public KeyReleaseTouchListener(DefaultKeypad defaultkeypad)
    {
        keypad = defaultkeypad;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        switch(motionevent.getAction())
        {
        // The values 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE.
        case 0: // '\0'
            DefaultKeypad.setTouchActive(keypad, false);
            break;

        case 1: // '\001'
            int k = -1;
            // This uses the same limit rule as a click: -1 means no limit, and otherwise a key is
            // taken while the count is below the limit.
            if(DefaultKeypad.getInputLimit(keypad) == -1 || DefaultKeypad.getInputCount(keypad) < DefaultKeypad.getInputLimit(keypad))
            {
                int j = -1;
                if(DefaultKeypad.getHost(keypad).getResources().getConfiguration().orientation == 1)
                {
                    // Only portrait keys get the touchedBackground drawable. k keeps the last
                    // matching index and stays -1 when no key matches.
                    for(j = 0; j < DefaultKeypad.getPortraitKeys(keypad).length; j++)
                        if(view.getId() == DefaultKeypad.getPortraitKeys(keypad)[j].getId())
                        {
                            DefaultKeypad.getPortraitKeys(keypad)[j].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).touchedBackground));
                            k = j;
                        }

                    if(k != -1)
                        DefaultKeypad.getPortraitKeys(keypad)[k].sendAccessibilityEvent(128);
                } else
                {
                    for(j = 0; j < DefaultKeypad.getLandscapeKeys(keypad).length; j++)
                        if(view.getId() == DefaultKeypad.getLandscapeKeys(keypad)[j].getId())
                            k = j;

                    if(k != -1)
                        DefaultKeypad.getLandscapeKeys(keypad)[k].sendAccessibilityEvent(128);
                }
                // The accepted path follows the click path. It encrypt-appends index k and adds
                // one random digit from 0 to 9 to the plain text. It then raises the count by one,
                // rebuilds the result with the pending field name and refreshes the display.
                if(!DefaultKeypad.isTouchLocked(keypad))
                {
                    DefaultKeypad.getHideHandler(keypad).removeMessages(0);
                    DefaultKeypad.setEncData(keypad, DefaultKeypad.getCipher(keypad).appendListByte(k, DefaultKeypad.getKeyGenerator(keypad).getDisplayValues(), DefaultKeypad.getDigits(keypad)));
                    DefaultKeypad.setPlainText(keypad, DefaultKeypad.getPlainText(keypad) + String.valueOf((int)(10D * Math.random())));
                    DefaultKeypad defaultkeypad = keypad;
                    DefaultKeypad.setInputCount(defaultkeypad, DefaultKeypad.getInputCount(defaultkeypad) + 1);
                    DefaultKeypad.loadResult(keypad, DefaultKeypad.getDigits(keypad), DefaultKeypad.getPlainText(keypad));
                    DefaultKeypad.getResult(keypad).setFieldName(DefaultKeypad.getPendingText(keypad));
                    DefaultKeypad.updateDisplay(keypad);
                }
            } else
            if(DefaultKeypad.getInputLimit(keypad) == -1 || DefaultKeypad.getInputCount(keypad) >= DefaultKeypad.getInputLimit(keypad))
            {
                // At the limit, the release reports button type 13 to the callback and records
                // nothing.
                DefaultKeypad.getResult(keypad).setButtonType(13);
                DefaultKeypad.getCallback(keypad).onMagicVKeypadClick(DefaultKeypad.getResult(keypad));
            }
            break;

        case 2: // '\002'
            // A move on a view that is no longer pressed marks the touch as active; the next
            // ACTION_DOWN resets it.
            if(!view.isPressed())
                DefaultKeypad.setTouchActive(keypad, true);
            break;
        }
        return false;
    }

    private DefaultKeypad keypad;
}
