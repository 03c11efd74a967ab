/*
 * Shows the keypad container for the current orientation and sets its bar's visibility from
 * isShown. In landscape, the bar is shown when isShown is true and hidden otherwise. In portrait,
 * a keypad that is not shown has its bar hidden and its container pinned to the bottom, with a
 * fixed height when there is extra height. The layout busy flag is cleared at the end in either
 * orientation.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.widget.RelativeLayout;

final class OrientationLayoutRunnable implements Runnable
{

    public OrientationLayoutRunnable(DefaultKeypad defaultkeypad)
    {
        keypad = defaultkeypad;
    }

    public final void run()
    {
        // Orientation 2 is landscape; the else branch covers portrait (1) and any other value.
        if(DefaultKeypad.getHost(keypad).getResources().getConfiguration().orientation == 2)
        {
            DefaultKeypad.getHost(keypad).getResources().getDisplayMetrics();
            DefaultKeypad.getLandscapeContainer(keypad).getLayoutParams();
            if(DefaultKeypad.isShown(keypad))
                DefaultKeypad.getLandscapeBar(keypad).setVisibility(View.VISIBLE);
            else
            if(DefaultKeypad.getLandscapeBar(keypad).getVisibility() == View.VISIBLE)
                DefaultKeypad.getLandscapeBar(keypad).setVisibility(View.GONE);
            DefaultKeypad.getLandscapeContainer(keypad).setVisibility(View.VISIBLE);
            DefaultKeypad.getLandscapeContainer(keypad).invalidate();
        } else
        {
            if(!DefaultKeypad.isShown(keypad))
            {
                if(DefaultKeypad.getPortraitBar(keypad).getVisibility() == View.VISIBLE)
                    DefaultKeypad.getPortraitBar(keypad).setVisibility(View.GONE);
                android.widget.RelativeLayout.LayoutParams layoutparams1 = (android.widget.RelativeLayout.LayoutParams)DefaultKeypad.getPortraitContainer(keypad).getLayoutParams();
                // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, and the params must be
                // RelativeLayout.LayoutParams for this cast.
                layoutparams1.addRule(12);
                // The height is set only when the extra height is non-zero. Extra 120 and base 400
                // give 520 pixels, and with 0 the container keeps its current height.
                if(DefaultKeypad.getExtraHeight(keypad) != 0 && !DefaultKeypad.isShown(keypad))
                    layoutparams1.height = DefaultKeypad.getExtraHeight(keypad) + DefaultKeypad.getBaseHeight(keypad);
                DefaultKeypad.getPortraitContainer(keypad).setLayoutParams(layoutparams1);
                DefaultKeypad.getPortraitContainer(keypad).invalidate();
            } else
            if(DefaultKeypad.isShown(keypad))
                DefaultKeypad.getPortraitBar(keypad).setVisibility(View.VISIBLE);
            DefaultKeypad.getPortraitContainer(keypad).setVisibility(View.VISIBLE);
            DefaultKeypad.getPortraitContainer(keypad).invalidate();
            // The height listener is added only in portrait, after the container has been made
            // visible, and only when a layout is pending or a relayout is flagged.
            if(DefaultKeypad.isLayoutPending(keypad) || DefaultKeypad.isRelayoutNeeded(keypad))
                DefaultKeypad.getPortraitKeys(keypad)[0].getViewTreeObserver().addOnGlobalLayoutListener(new OrientationLayoutListener3(this));
        }
        DefaultKeypad.setLayoutBusy(keypad, Boolean.FALSE);
    }

    public final DefaultKeypad keypad;
}
