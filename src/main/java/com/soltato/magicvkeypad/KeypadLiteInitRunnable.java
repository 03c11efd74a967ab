/*
 * Unless bIsFullMode is set, it sets masking -1, maxLength 120 and the toolbar on, and clears the
 * speaker. useReplace and the other flags are left as they are.
 */
package com.soltato.magicvkeypad;

final class KeypadLiteInitRunnable implements Runnable {

	private MagicVKeypad keypad;
	
	public KeypadLiteInitRunnable(MagicVKeypad keypad){
		this.keypad = keypad;
	}
	@Override
	public final void run() {
		if(!this.keypad.bIsFullMode) {
			this.keypad.masking = -1;
			this.keypad.maxLength = 120;
			this.keypad.bUseToolbar = true;
			MagicVKeypad.clearUseSpeaker(this.keypad, false);
		}
	}
}
