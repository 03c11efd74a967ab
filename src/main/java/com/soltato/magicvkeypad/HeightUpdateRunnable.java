/*
 * Reads the controller's button bar height and passes it to setPendingLayout; before layout that
 * height is 0.
 */
package com.soltato.magicvkeypad;

final class HeightUpdateRunnable implements Runnable {

    private MagicVKeypadController2 keypad;
	
	public HeightUpdateRunnable(MagicVKeypadController2 keypad) {
		this.keypad = keypad;
	}
	
	@Override
    public final void run() {
		MagicVKeypadController2.setPendingLayout(this.keypad, MagicVKeypadController2.getButtonBar(this.keypad).getHeight());
    }
}
