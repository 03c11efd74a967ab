/*
 * Clears the controller's input. It zeroes the stored data bytes in place, drops the reference,
 * sets the key count to 0 and the buffer to empty, and can notify the client.
 */
package com.soltato.magicvkeypad;

final class ResetRunnable implements Runnable {

    private MagicVKeypadController2 keypad;
	private boolean bNotify;
	
	public ResetRunnable(MagicVKeypadController2 keypad, boolean bNotify) {
		this.keypad = keypad;
		this.bNotify = bNotify;
	}

	@Override
    public final void run() {
        // Zeroing before dropping the reference also wipes the bytes for any other holder of the
        // same array.
        if ( (MagicVKeypadController2.getEncData(this.keypad) != null) && MagicVKeypadController2.getEncData(this.keypad).length > 0) {
            for (int i = 0; i < MagicVKeypadController2.getEncData(this.keypad).length; i++) {
            	MagicVKeypadController2.getEncData(this.keypad)[i] = 0;
            }
        }
        KeypadManager.clearBytes(null);
        MagicVKeypadController2.setEncData(this.keypad, null);
        MagicVKeypadController2.setKeyCount(this.keypad, 0);
        MagicVKeypadController2.setInputBuffer(this.keypad, "");
        // With bNotify, storeResult receives null data and an empty buffer, so the client sees an
        // emptied result.
        if (this.bNotify) {
        	MagicVKeypadController2.storeResult(this.keypad, MagicVKeypadController2.getEncData(this.keypad), MagicVKeypadController2.getInputBuffer(this.keypad));
        	MagicVKeypadController2.getClickListener(this.keypad).onMagicVKeypadClick(MagicVKeypadController2.getResult(this.keypad));
        }
    }
}
