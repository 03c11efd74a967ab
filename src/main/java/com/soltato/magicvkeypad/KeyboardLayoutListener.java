/*
 * Listens for global layout passes. When the root view's height changes, it stores the new height
 * and calls applyContainerLayout. Once the controller reports a fixed layout, it unregisters
 * itself.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.view.ViewTreeObserver;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private MagicVKeypadController2 keypad;
    private View rootView;
	
	public KeyboardLayoutListener(MagicVKeypadController2 keypad, View rootView) {
		this.keypad = keypad;
		this.rootView = rootView;
	}

	@Override
    public final void onGlobalLayout() {
        int newHeight = this.rootView.getRootView().getHeight();
        if (MagicVKeypadController2.isLayoutFixed(this.keypad)) {
        	this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        	MagicVKeypadController2.clearLayoutListener(this.keypad, (ViewTreeObserver.OnGlobalLayoutListener) null);
        } else {
        	// A height change is skipped while isRandomize is true. resetRandomize(false) runs
        	// after every callback, so the skip covers only one layout pass.
        	if (MagicVKeypadController2.getLastHeight(this.keypad) != newHeight && MagicVKeypadController2.isRandomize(this.keypad) == false) {
        		MagicVKeypadController2.setLastHeight(this.keypad, newHeight);
        		MagicVKeypadController2.applyContainerLayout(this.keypad);
            }
        }
		MagicVKeypadController2.resetRandomize(this.keypad, false);
    }
}
