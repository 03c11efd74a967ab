/*
 * A one-time layout callback that OrientationLayoutRunnable adds to the first portrait key. If a
 * relayout is still flagged and the orientation is portrait (1), it stores the keyboard anchor's
 * height as the last height and clears the flag. It removes itself from the observer in every
 * case, whether or not it did any of this.
 */
package com.soltato.magicvkeypad;

import android.view.ViewTreeObserver;

final class OrientationLayoutListener3 implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    public OrientationLayoutListener3(OrientationLayoutRunnable orientationlayoutrunnable)
    {
        parent = orientationlayoutrunnable;
    }

    public final void onGlobalLayout()
    {
        if(DefaultKeypad.isRelayoutNeeded(parent.keypad) && DefaultKeypad.getHost(parent.keypad).getResources().getConfiguration().orientation == 1)
        {
            DefaultKeypad keypad = parent.keypad;
            DefaultKeypad.setLastHeight(keypad, DefaultKeypad.getKeyboardAnchor(keypad).getHeight());
            DefaultKeypad.setRelayoutNeeded(parent.keypad, Boolean.FALSE);
        }
        DefaultKeypad.getPortraitKeys(parent.keypad)[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private OrientationLayoutRunnable parent;
}
