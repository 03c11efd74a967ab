/*
 * Records a number-key click. It finds the clicked key's index and sends that key an accessibility
 * hover event. It then appends the index to the controller's data through the cipher, extends the
 * masked buffer by one random digit, raises the key count and sends the result to the client with
 * button type 12. Once the input limit is reached, clicks are refused and the client gets button
 * type 13.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class NumKeyClickListener2 implements View.OnClickListener {

	private MagicVKeypadController2 keypad;

	public NumKeyClickListener2(MagicVKeypadController2 keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final void onClick(View v) {
		// -1 disables the limit. With a limit of 6 and 6 keys entered, the seventh click takes
		// this path and returns without recording.
		if(MagicVKeypadController2.getInputLimit(this.keypad) != -1) {
			if(MagicVKeypadController2.getKeyCount(this.keypad) >= MagicVKeypadController2.getInputLimit(this.keypad)) {
				if (MagicVKeypadController2.getInputLimit(this.keypad) != -1) {
					if (MagicVKeypadController2.getKeyCount(this.keypad) >= MagicVKeypadController2.getInputLimit(this.keypad)) {
						byte[] output = MagicVKeypadController2.getCipher(this.keypad).encryptInto(MagicVKeypadController2.getResult(this.keypad).getEncryptData(), null);
						KeypadManager.clearBytes(output);
						MagicVKeypadController2.getResult(this.keypad).setButtonType(13);
						MagicVKeypadController2.getClickListener(this.keypad).onMagicVKeypadClick(MagicVKeypadController2.getResult(this.keypad));
					}
				}
				return;
			}
		}
		// Looks up the clicked key's position in the key-button array; iId stays -1 if the view is
		// not listed.
		int iId = -1;
		for(int i=0; i<MagicVKeypadController2.getKeyButtons(this.keypad).length; i++) {
			if(v.getId() == MagicVKeypadController2.getKeyButtons(this.keypad)[i].getId()) {
				iId = i;
			}
		}
		if( iId != -1 ) {
			MagicVKeypadController2.getKeyButtons(this.keypad)[iId].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
		}
		// Pending what=0 messages on the main handler are removed before the new key is stored.
		MagicVKeypadController2.getMainHandler(this.keypad).removeMessages(0);
		MagicVKeypadController2.setEncData(this.keypad, MagicVKeypadController2.getCipher(this.keypad).appendListByte(iId, MagicVKeypadController2.getLayoutHelper(this.keypad).getDisplayValues(), MagicVKeypadController2.getEncData(this.keypad)));
		// The buffer gets a random digit, not the key: Math.random() of 0.42 appends "4".
		MagicVKeypadController2.setInputBuffer(this.keypad, MagicVKeypadController2.getInputBuffer(this.keypad) + String.valueOf((int) (Math.random() * 10)));
		MagicVKeypadController2.setKeyCount(this.keypad, MagicVKeypadController2.getKeyCount(this.keypad) + 1);
		MagicVKeypadController2.storeResult(this.keypad, MagicVKeypadController2.getEncData(this.keypad), MagicVKeypadController2.getInputBuffer(this.keypad));
        // The field name is copied from the prefilled text on every click, even when that text is
        // null or empty.
        MagicVKeypadController2.getResult(this.keypad).setFieldName(MagicVKeypadController2.getPrefilledText(this.keypad));
        MagicVKeypadController2.getResult(this.keypad).setButtonType(12);
        MagicVKeypadController2.getClickListener(this.keypad).onMagicVKeypadClick(MagicVKeypadController2.getResult(this.keypad));
	}
}
