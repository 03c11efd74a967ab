/*
 * Refreshes two parallel sets of keypad button images from the keypad's current digit order. Each
 * index i of both button arrays gets the same drawable, found by name from the i-th Byte in the
 * keypad's base list. Both arrays need at least ten buttons and the list at least ten entries.
 */
package com.soltato.magicvkeypad;

import android.widget.ImageButton;

final class ButtonImageUpdater implements Runnable {
	private ImageButton[] firstButtons, secondButtons;
	private KeypadController keypad;

	public ButtonImageUpdater(KeypadController index, ImageButton[] buttonsFirst, ImageButton[] buttonsSecond) {

		keypad = index;
		firstButtons = buttonsFirst;
		secondButtons = buttonsSecond;
	}

	@Override
	public final void run() {
		for (int i = 0; i < 10; i++) {
			// The resource prefix plus byteToString of the i-th base byte gives the drawable name.
			String imgName = KeypadController.getResources(keypad).num_white_0
					+ KeypadController.byteToString(((Byte) KeypadController.getBaseList(keypad).get(i)).byteValue());
			firstButtons[i].setImageResource(KeypadController.getResources(keypad).getDrawableId(imgName));
			secondButtons[i].setImageResource(KeypadController.getResources(keypad).getDrawableId(imgName));
		}
	}
}
