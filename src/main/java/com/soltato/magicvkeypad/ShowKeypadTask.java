/*
 * Shows the keypad container. While needsInit or defaultFlag is TRUE, it attaches an
 * OrientationLayoutListener to the first key button. It then sets needsInit to FALSE, so later
 * runs attach the listener only while defaultFlag stays TRUE.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ShowKeypadTask implements Runnable {
    /**
     * Public so OrientationLayoutListener can reach the controller through owner.owner.
     */
    public final MagicVKeypadController owner;

    public ShowKeypadTask(MagicVKeypadController magicVKeypadController) {
        this.owner = magicVKeypadController;
    }

    @Override
    public final void run() {
        MagicVKeypadController.getKeypadContainer(this.owner).setVisibility(View.VISIBLE);
        MagicVKeypadController.getKeypadContainer(this.owner).invalidate();
        if (MagicVKeypadController.getNeedsInit(this.owner) || MagicVKeypadController.getDefaultFlag(this.owner)) {
            MagicVKeypadController.getKeyButtons(this.owner)[0].getViewTreeObserver().addOnGlobalLayoutListener(new OrientationLayoutListener(this));
        }
        MagicVKeypadController.setNeedsInit(this.owner, Boolean.FALSE);
    }
}
