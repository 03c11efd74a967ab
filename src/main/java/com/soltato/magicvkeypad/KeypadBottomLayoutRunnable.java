/*
 * Pins the controller's keypad container to the bottom of its parent and makes it visible. When
 * the visible flag or the needs-init flag is set, it also attaches a KeypadHeightListener to the
 * first key button to read the button bar's height after layout. The visible flag is cleared on
 * every run.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.widget.RelativeLayout;

final class KeypadBottomLayoutRunnable implements Runnable
{
    /**
     * This field is public so that KeypadHeightListener can reach the controller through it.
     */
    public final MagicVKeypadController2 owner;

    public KeypadBottomLayoutRunnable(MagicVKeypadController2 controller)
    {
        owner = controller;
    }

    public final void run()
    {
        MagicVKeypadController2.getContext(owner).getResources().getDisplayMetrics();
        android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams)MagicVKeypadController2.getKeypadContainer(owner).getLayoutParams();
        // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM. The container's layout params must be
        // RelativeLayout.LayoutParams, or this cast throws.
        layoutparams.addRule(12);
        MagicVKeypadController2.getKeypadContainer(owner).setLayoutParams(layoutparams);
        MagicVKeypadController2.getKeypadContainer(owner).invalidate();
        MagicVKeypadController2.getKeypadContainer(owner).setVisibility(View.VISIBLE);
        MagicVKeypadController2.getKeypadContainer(owner).invalidate();
        if (MagicVKeypadController2.getVisibleFlag(owner) || MagicVKeypadController2.getNeedsInit(owner))
            MagicVKeypadController2.getKeyButtons(owner)[0].getViewTreeObserver().addOnGlobalLayoutListener(new KeypadHeightListener(this));
        MagicVKeypadController2.setVisibleFlag(owner, Boolean.FALSE);
    }
}
