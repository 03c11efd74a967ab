/*
 * On tablets only, pads the keypad container left and right by the controller's pixel margin and
 * gives it a fixed light grey background. On other devices it does nothing.
 */
package com.soltato.magicvkeypad;

import android.graphics.Color;

final class PaddingRunnable implements Runnable {

    private MagicVKeypadController2 keypad;
	
	public PaddingRunnable(MagicVKeypadController2 keypad) {
		this.keypad = keypad;
	}
	
	@Override
    public final void run() {
        if (MagicVKeypadController2.getKeyGenerator(this.keypad).isTablet() ) {
        	MagicVKeypadController2.getKeypadContainer(this.keypad).setPadding(MagicVKeypadController2.getMarginPx(this.keypad), 0, MagicVKeypadController2.getMarginPx(this.keypad), 0);
        	MagicVKeypadController2.getKeypadContainer(this.keypad).setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
    }
}
