/*
 * One-shot global layout listener added by ShowKeypadTask: if defaultFlag is set and the
 * orientation is portrait (value 1), it sets defaultFlag to FALSE, then always removes itself from
 * the first key button's observer.
 */
package com.soltato.magicvkeypad;

import android.view.ViewTreeObserver;

final class OrientationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private ShowKeypadTask owner;

    public OrientationLayoutListener(ShowKeypadTask showKeypadTask) {
        this.owner = showKeypadTask;
    }

    @Override
    public final void onGlobalLayout() {
        if (MagicVKeypadController.getDefaultFlag(this.owner.owner) && MagicVKeypadController.getContext(this.owner.owner).getResources().getConfiguration().orientation == 1) {
            MagicVKeypadController.setDefaultFlag(this.owner.owner, Boolean.FALSE);
        }
        MagicVKeypadController.getKeyButtons(this.owner.owner)[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
