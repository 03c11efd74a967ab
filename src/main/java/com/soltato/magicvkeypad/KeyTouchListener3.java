/*
 * Drives a keypad whose keys light up in groups. On ACTION_DOWN, the touched key and the three
 * keys whose indices getNeighbors returns for it get the pressed background. On ACTION_UP, every
 * key returns to the normal background. Below the limit, and unless isTouchLocked reports a lock,
 * the key's encrypted value is then appended the same way a click appends it. At the limit, the
 * release instead clears encrypted bytes and reports button type 13. A move while the view is not
 * pressed sends an accessibility event from the key and resets all backgrounds without recording
 * input.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;

final class KeyTouchListener3 implements android.view.View.OnTouchListener
{

    public KeyTouchListener3(DefaultKeypad defaultkeypad)
    {
        keypad = defaultkeypad;
    }

    public final boolean onTouch(View view, MotionEvent motionevent)
    {
        // Holds the key index found during a move; -1 means no key matched.
        int c = -1;
        // Filled by getNeighbors when a key matches. The highlight loops always read exactly three
        // entries, so getNeighbors must return at least three valid indices into the array for the
        // same orientation.
        int aint[] = new int[3];
        switch(motionevent.getAction())
        {
        // The values 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_MOVE.
        case 0: // '\0'
            // Every new touch starts with the touch-active flag cleared.
            DefaultKeypad.setTouchActive(keypad, false);
            // Keys are lit only while input is still accepted, which means the limit is -1 or the
            // count is below it. At the limit, a press changes nothing on screen.
            if(DefaultKeypad.getInputLimit(keypad) == -1 || DefaultKeypad.getInputCount(keypad) < DefaultKeypad.getInputLimit(keypad))
            {
                // Orientation 1 is portrait. The else branch repeats the same steps on the
                // landscape keys.
                if(DefaultKeypad.getHost(keypad).getResources().getConfiguration().orientation == 1)
                {
                    for(int i = 0; i < DefaultKeypad.getPortraitKeys(keypad).length; i++)
                        if(view.getId() == DefaultKeypad.getPortraitKeys(keypad)[i].getId())
                        {
                            DefaultKeypad.getPortraitKeys(keypad)[i].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).pressedBackground));
                            // The neighbours are asked for using the index in the current
                            // orientation's array, so the returned indices point into that same
                            // array.
                            aint = DefaultKeypad.getNeighbors(keypad, i);
                        }

                    // All three neighbour indices are painted pressed. If getNeighbors returned
                    // {2, 5, 8}, keys 2, 5 and 8 would light up along with the touched key.
                    for(int k = 0; k < 3; k++)
                        DefaultKeypad.getPortraitKeys(keypad)[aint[k]].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).pressedBackground));

                } else
                {
                    for(int j = 0; j < DefaultKeypad.getLandscapeKeys(keypad).length; j++)
                        if(view.getId() == DefaultKeypad.getLandscapeKeys(keypad)[j].getId())
                        {
                            DefaultKeypad.getLandscapeKeys(keypad)[j].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).pressedBackground));
                            aint = DefaultKeypad.getNeighbors(keypad, j);
                        }

                    for(int l = 0; l < 3; l++)
                        DefaultKeypad.getLandscapeKeys(keypad)[aint[l]].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).pressedBackground));

                }
            }
            break;

        case 1: // '\001'
            // The release uses the same limit test. k1 stays -1 when the view is not one of the
            // keys.
            if(DefaultKeypad.getInputLimit(keypad) == -1 || DefaultKeypad.getInputCount(keypad) < DefaultKeypad.getInputLimit(keypad))
            {
                int k1 = -1;
                if(DefaultKeypad.getHost(keypad).getResources().getConfiguration().orientation == 1)
                {
                    for(int j1 = 0; j1 < DefaultKeypad.getPortraitKeys(keypad).length; j1++)
                        if(view.getId() == DefaultKeypad.getPortraitKeys(keypad)[j1].getId())
                            k1 = j1;

                    if(k1 != -1)
                        DefaultKeypad.getPortraitKeys(keypad)[k1].sendAccessibilityEvent(128);
                    // Every key is reset to normalBackground, not only the lit group, which clears
                    // whatever ACTION_DOWN painted.
                    for(int j1 = 0; j1 < DefaultKeypad.getPortraitKeys(keypad).length; j1++)
                        DefaultKeypad.getPortraitKeys(keypad)[j1].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).normalBackground));

                } else
                {
                    for(int j1 = 0; j1 < DefaultKeypad.getLandscapeKeys(keypad).length; j1++)
                        if(view.getId() == DefaultKeypad.getLandscapeKeys(keypad)[j1].getId())
                            k1 = j1;

                    if(k1 != -1)
                        DefaultKeypad.getLandscapeKeys(keypad)[k1].sendAccessibilityEvent(128);
                    for(int j1 = 0; j1 < DefaultKeypad.getLandscapeKeys(keypad).length; j1++)
                        DefaultKeypad.getLandscapeKeys(keypad)[j1].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).normalBackground));

                }
                // Recording follows the click path. It encrypt-appends index k1 and adds one
                // random digit from 0 to 9 to the plain text. It then raises the count by one,
                // rebuilds the result with the pending field name and refreshes the display.
                if(!DefaultKeypad.isTouchLocked(keypad))
                {
                    DefaultKeypad.getHideHandler(keypad).removeMessages(0);
                    DefaultKeypad.setEncData(keypad, DefaultKeypad.getCipher(keypad).appendListByte(k1, DefaultKeypad.getKeyGenerator(keypad).getDisplayValues(), DefaultKeypad.getDigits(keypad)));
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
                // At the limit, the stored encrypted data is run through encryptInto and the
                // returned bytes are cleared. Only then is button type 13 reported, and after that
                // the keys in the current orientation are reset to normal.
                KeypadManager.clearBytes(DefaultKeypad.getCipher(keypad).encryptInto(DefaultKeypad.getResult(keypad).getEncryptData(), null));
                DefaultKeypad.getResult(keypad).setButtonType(13);
                DefaultKeypad.getCallback(keypad).onMagicVKeypadClick(DefaultKeypad.getResult(keypad));
                if(DefaultKeypad.getHost(keypad).getResources().getConfiguration().orientation == 1)
                {
                    for(int l1 = 0; l1 < DefaultKeypad.getPortraitKeys(keypad).length; l1++)
                        DefaultKeypad.getPortraitKeys(keypad)[l1].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).normalBackground));

                } else
                {
                    for(int l1 = 0; l1 < DefaultKeypad.getLandscapeKeys(keypad).length; l1++)
                        DefaultKeypad.getLandscapeKeys(keypad)[l1].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).normalBackground));

                }
            }
            break;

        case 2: // '\002'
            // This runs only for moves on a view that is not pressed. It sets touch-active, sends
            // a hover-enter event (128) from the matched key and returns every key to normal. The
            // later ACTION_UP is still handled by the release branch.
            if(!view.isPressed())
            {
                DefaultKeypad.setTouchActive(keypad, true);
                int i1 = 0;
                if(DefaultKeypad.getHost(keypad).getResources().getConfiguration().orientation == 1)
                {
                    for(i1 = 0; i1 < DefaultKeypad.getPortraitKeys(keypad).length; i1++)
                        if(view.getId() == DefaultKeypad.getPortraitKeys(keypad)[i1].getId())
                            c = i1;

                    if(c != -1)
                        DefaultKeypad.getPortraitKeys(keypad)[c].sendAccessibilityEvent(128);
                    for(i1 = 0; i1 < DefaultKeypad.getPortraitKeys(keypad).length; i1++)
                        DefaultKeypad.getPortraitKeys(keypad)[i1].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).normalBackground));

                } else
                {
                    for(i1 = 0; i1 < DefaultKeypad.getLandscapeKeys(keypad).length; i1++)
                        if(view.getId() == DefaultKeypad.getLandscapeKeys(keypad)[i1].getId())
                            c = i1;

                    if(c != -1)
                        DefaultKeypad.getLandscapeKeys(keypad)[c].sendAccessibilityEvent(128);
                    for(i1 = 0; i1 < DefaultKeypad.getLandscapeKeys(keypad).length; i1++)
                        DefaultKeypad.getLandscapeKeys(keypad)[i1].setBackgroundResource(DefaultKeypad.getHelper(keypad).createButtons(DefaultKeypad.getHelper(keypad).normalBackground));

                }
            }
            break;
        }
        // Not consuming the event lets the view's standard press and click handling run as well.
        return false;
    }

    private DefaultKeypad keypad;
}
