/*
 * Hides whichever keypad container matches the current orientation.
 */
package com.soltato.magicvkeypad;

import android.app.Activity;
import android.view.View;

final class HideKeypadRunnable implements Runnable
{

    public HideKeypadRunnable(DefaultKeypad defaultkeypad)
    {
        keypad = defaultkeypad;
    }

    public final void run()
    {
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; any other value hides the portrait
        // container.
        if(DefaultKeypad.getHost(keypad).getResources().getConfiguration().orientation == 2)
        {
            // Before the landscape container is hidden, the keyboard anchor is reset to the upper
            // or lower bar. That bar is looked up in the host by the id getRowOrder maps, and the
            // host must be an Activity for this cast.
            if(DefaultKeypad.isUpperMode(keypad))
            {
                DefaultKeypad.setKeyboardAnchor(keypad, ((Activity)DefaultKeypad.getHost(keypad)).findViewById(DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).upperBarId)));
            } else
            {
                DefaultKeypad.setKeyboardAnchor(keypad, ((Activity)DefaultKeypad.getHost(keypad)).findViewById(DefaultKeypad.getHelper(keypad).getRowOrder(DefaultKeypad.getHelper(keypad).lowerBarId)));
            }
            DefaultKeypad.getLandscapeContainer(keypad).setVisibility(View.GONE);
        } else
        {
            DefaultKeypad.getPortraitContainer(keypad).setVisibility(View.GONE);
        }
    }

    private DefaultKeypad keypad;
}
