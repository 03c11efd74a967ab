/*
 * A one-time layout callback that KeypadBottomLayoutRunnable attaches to the first key button.
 * After layout it stores the button bar's measured height as the controller's pending layout
 * value, clears the needs-init flag and removes itself from that button's observer.
 */
package com.soltato.magicvkeypad;

import android.view.ViewTreeObserver;

final class KeypadHeightListener
    implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

    public KeypadHeightListener(KeypadBottomLayoutRunnable keypadbottomlayoutrunnable)
    {
        parent = keypadbottomlayoutrunnable;
    }

    public final void onGlobalLayout()
    {
        MagicVKeypadController2 owner = parent.owner;
        MagicVKeypadController2.setPendingLayout(owner, MagicVKeypadController2.getButtonBar(owner).getHeight());
        MagicVKeypadController2.setNeedsInit(parent.owner, Boolean.FALSE);
        MagicVKeypadController2.getKeyButtons(parent.owner)[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private KeypadBottomLayoutRunnable parent;
}
