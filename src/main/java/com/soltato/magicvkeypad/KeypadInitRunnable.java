/*
 * Unless bIsFullMode is set, it resets the keypad options: masking -1, maxLength 120, toolbar and
 * replace on, speaker cleared, and bIsMultiClick and bIsNumRight false.
 */
package com.soltato.magicvkeypad;

final class KeypadInitRunnable implements Runnable {

	private MagicVKeypad keypad;
	
	public KeypadInitRunnable(MagicVKeypad keypad){
		this.keypad = keypad;
	}
	@Override
	public final void run() {
		if(!this.keypad.bIsFullMode) {
			this.keypad.masking = -1;
			this.keypad.maxLength = 120;
			this.keypad.bUseToolbar = true;
			this.keypad.useReplace = true;
			MagicVKeypad.clearUseSpeaker(this.keypad, false);
			this.keypad.bIsMultiClick = false;
			this.keypad.bIsNumRight = false;
		}
	}
}
