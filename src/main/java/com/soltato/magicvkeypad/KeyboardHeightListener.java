/*
 * Tracks the window height for DefaultKeypad on each global layout pass of rootView. Each pass
 * refreshes the keypad layout. While the layout is not fixed, the root height is stored whenever
 * it differs from the last height and the keyboard is not hidden. Once the layout is fixed, the
 * listener removes itself and clears the keypad's reference to it.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardHeightListener implements
        android.view.ViewTreeObserver.OnGlobalLayoutListener
{
    private View rootView;
    private DefaultKeypad keypad;

    public KeyboardHeightListener(DefaultKeypad defaultkeypad, View view)
    {
        keypad = defaultkeypad;
        rootView = view;
    }

    public final void onGlobalLayout()
    {
        int rootHeight = rootView.getRootView().getHeight();
        DefaultKeypad.refreshLayout(keypad);
        if(!DefaultKeypad.isLayoutFixed(keypad))
        {
            if(DefaultKeypad.getLastHeight(keypad) != rootHeight && !DefaultKeypad.isKeyboardHidden(keypad))
                DefaultKeypad.setKeyboardHeight(keypad, rootHeight);
        } else
        {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            DefaultKeypad.setLayoutListener(keypad, null);
        }
        // The layout-changing flag is cleared after every pass, including the pass that
        // unregisters the listener.
        DefaultKeypad.setLayoutChanging(keypad, false);
    }
}
