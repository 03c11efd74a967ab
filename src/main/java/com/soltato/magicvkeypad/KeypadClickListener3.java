/*
 * Handles a click on a character key. It first sets keypad and overlay visibility from the
 * orientation, isShowBottom and the tablet check. It then finds the clicked view among the letter
 * and digit buttons and appends that key's value to the encrypted input through the crypto helper.
 * The landscape-allowed flag serves as the "input accepted" result: when it ends true, keyOffset
 * and the snapshot grow by one and the result is sent, or button type 13 is set if the limit was
 * reached. KeypadTouchListener runs the same sequence on ACTION_UP.
 */
package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class KeypadClickListener3 implements View.OnClickListener {
	private VirtualKeypadController keypad;

	/**
	* Construct the internal click listener 
	* 
	* @param keypad an instance of {@link VirtualKeypadController}
	*/
	public KeypadClickListener3(VirtualKeypadController keypad) {
		this.keypad = keypad;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		boolean found	= false;
		int[] pos		= new int[2];
		int index		= -1;

		// In portrait with isShowBottom false, both layouts are hidden. In landscape the keypad
		// layout is shown only when isShowBottom is true, and the overlay is hidden; the phone and
		// tablet branches do the same thing.
		if (!VirtualKeypadController.isShowBottom(keypad) && VirtualKeypadController.getContext(keypad).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			VirtualKeypadController.getKeypadLayout(keypad).setVisibility(View.INVISIBLE);
			VirtualKeypadController.getOverlayLayout(keypad).setVisibility(View.INVISIBLE);
		} else if (VirtualKeypadController.getContext(keypad).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (!VirtualKeypadController.getOrientationChecker(keypad).isTablet()) {
				if (VirtualKeypadController.isShowBottom(keypad)) {
					VirtualKeypadController.getKeypadLayout(keypad).setVisibility(View.VISIBLE);
				} else {
					VirtualKeypadController.getKeypadLayout(keypad).setVisibility(View.INVISIBLE);
				}
				VirtualKeypadController.getOverlayLayout(keypad).setVisibility(View.INVISIBLE);
			} else if (VirtualKeypadController.getOrientationChecker(keypad).isTablet()) {
				if (VirtualKeypadController.isShowBottom(keypad)) {
					VirtualKeypadController.getKeypadLayout(keypad).setVisibility(View.VISIBLE);
				} else {
					VirtualKeypadController.getKeypadLayout(keypad).setVisibility(View.INVISIBLE);
				}
				VirtualKeypadController.getOverlayLayout(keypad).setVisibility(View.INVISIBLE);
			}
		}

		// Both scans run over every button with no early exit. found ends true only for a letter
		// match, and a digit match, checked second, leaves it false so the digit branch runs.
		for (int i = 0; i < VirtualKeypadController.getLetterButtons(keypad).length; i++) {
			if (v.getId() == VirtualKeypadController.getLetterButtons(keypad)[i].getId()) {
				VirtualKeypadController.getLetterButtons(keypad)[i].getLocationOnScreen(pos);
				index 	= i;
				found	= true;
			}
		}

		for (int i = 0; i < VirtualKeypadController.getDigitButtons(keypad).length; i++) {
			if (v.getId() == VirtualKeypadController.getDigitButtons(keypad)[i].getId()) {
				VirtualKeypadController.getDigitButtons(keypad)[i].getLocationOnScreen(pos);
				index 	= i;
				found	= false;
			}
		}

		// The popup button is hidden unless the secure flag is set.
		if (!VirtualKeypadController.getSecureEnabled(keypad)) {
			VirtualKeypadController.getPopupButton(keypad).setVisibility(View.GONE);
		}

		if (found) {
			VirtualKeypadController.getLetterButtons(keypad)[index].setPressed(false);
			VirtualKeypadController.setLandscapeAllowed(keypad, true);
			// A key is taken only when no limit is set (-1) or keyOffset is still below maxLength.
			// Any pending message 0 on the main handler is removed first.
			if (VirtualKeypadController.getMaxLength(keypad) == -1 || VirtualKeypadController.getKeyOffset(keypad) < VirtualKeypadController.getMaxLength(keypad)) {
				VirtualKeypadController.getMainHandler(keypad).removeMessages(0);
				// Letter keys read the value at their own index, from getCurrentValues when not
				// shuffled or from getDisplayValues when shuffled. A 0 byte adds nothing and
				// clears the flag, so the key press is not counted.
				if (!VirtualKeypadController.getShuffled(keypad) && ((Byte) VirtualKeypadController.getKeyRenderer(keypad).getCurrentValues().get(index)).byteValue() != 0) {
					VirtualKeypadController.setEncryptedInput(keypad, VirtualKeypadController.getCrypto(keypad).appendListByte(index, VirtualKeypadController.getKeyRenderer(keypad).getCurrentValues(), VirtualKeypadController.getEncryptedInput(keypad)));
				} else if (VirtualKeypadController.getShuffled(keypad) && ((Byte) VirtualKeypadController.getKeyRenderer(keypad).getDisplayValues().get(index)).byteValue() != 0) {
					VirtualKeypadController.setEncryptedInput(keypad, VirtualKeypadController.getCrypto(keypad).appendListByte(index, VirtualKeypadController.getKeyRenderer(keypad).getDisplayValues(), VirtualKeypadController.getEncryptedInput(keypad)));
				} else {
					VirtualKeypadController.setLandscapeAllowed(keypad, false);
				}
				// The matched button is fetched again and sent a hover-enter accessibility event.
				v = VirtualKeypadController.getLetterButtons(keypad)[index];
				v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			}
		} else {
			VirtualKeypadController.getDigitButtons(keypad)[index].setPressed(false);
			VirtualKeypadController.setLandscapeAllowed(keypad, true);
			if (VirtualKeypadController.getMaxLength(keypad) == -1 || VirtualKeypadController.getKeyOffset(keypad) < VirtualKeypadController.getMaxLength(keypad)) {
				VirtualKeypadController.getMainHandler(keypad).removeMessages(0);
				// Digit keys index getCurrentValues by their own index when shuffled, but by index
				// + 12 when not. For example, the third digit (index 2) reads entry 14 in the
				// unshuffled layout. A 0 byte at that entry clears the flag.
				if (VirtualKeypadController.getShuffled(keypad) && !VirtualKeypadController.getKeyRenderer(keypad).getCurrentValues().get(index).equals((byte)0)
						|| !VirtualKeypadController.getShuffled(keypad) && !VirtualKeypadController.getKeyRenderer(keypad).getCurrentValues().get(index + 12).equals((byte)0)) {
					if (!VirtualKeypadController.getShuffled(keypad)) {
						VirtualKeypadController.setEncryptedInput(keypad, VirtualKeypadController.getCrypto(keypad).appendListByte(index + 12,
							VirtualKeypadController.getKeyRenderer(keypad).getCurrentValues(), VirtualKeypadController.getEncryptedInput(keypad)));
					} else {
						VirtualKeypadController.setEncryptedInput(keypad, VirtualKeypadController.getCrypto(keypad).appendListByte(index,
							VirtualKeypadController.getKeyRenderer(keypad).getCurrentValues(), VirtualKeypadController.getEncryptedInput(keypad)));
					}
					VirtualKeypadController.setLandscapeAllowed(keypad, true);
				} else {
					VirtualKeypadController.setLandscapeAllowed(keypad, false);
				}

				v = VirtualKeypadController.getDigitButtons(keypad)[index];
				v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			}
		}

		// If the limit has been reached, the holder's data passes through encryptInto and
		// clearBytes, and button type 13 is set. Otherwise the snapshot gains one randomChar
		// character, keyOffset rises by 1, and the display and result are refreshed. The listener
		// is called in both cases.
		if (VirtualKeypadController.getLandscapeAllowed(keypad)) {
			if (VirtualKeypadController.getMaxLength(keypad) != -1 && VirtualKeypadController.getKeyOffset(keypad) >= VirtualKeypadController.getMaxLength(keypad)) {
				byte[] junk = VirtualKeypadController.getCrypto(keypad).encryptInto(VirtualKeypadController.getResultHolder(keypad).getEncryptData(), null);
				KeypadManager.clearBytes(junk);
				VirtualKeypadController.getResultHolder(keypad).setButtonType(13);
			} else {			
				VirtualKeypadController.setInputSnapshot(keypad, VirtualKeypadController.getInputSnapshot(keypad)+VirtualKeypadController.getLogger(keypad).randomChar());
				VirtualKeypadController.setKeyOffset(keypad, VirtualKeypadController.getKeyOffset(keypad) + 1);
				VirtualKeypadController.updateDisplay(keypad);
				VirtualKeypadController.sendResult(keypad, VirtualKeypadController.getEncryptedInput(keypad), VirtualKeypadController.getInputSnapshot(keypad));
			}
			VirtualKeypadController.getClickListener(keypad).onMagicVKeypadClick(VirtualKeypadController.getResultHolder(keypad));
		}

		if (!VirtualKeypadController.isShowBottom(keypad) && VirtualKeypadController.getContext(keypad).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			VirtualKeypadController.getOverlayLayout(keypad).setVisibility(View.INVISIBLE);
		}

		// A popupHeight of 1, one shift press, lasts for a single key: after it the lowercase
		// layout returns and popupHeight goes back to 0.
		if (VirtualKeypadController.getPopupHeight(keypad) == 1) {
			VirtualKeypadController.getKeyRenderer(keypad).showLowerKeypad(VirtualKeypadController.getLetterButtons(keypad), VirtualKeypadController.getDigitButtons(keypad));
			VirtualKeypadController.setCapsEnabled(keypad, true);
			VirtualKeypadController.setShuffled(keypad, true);
			VirtualKeypadController.setPopupHeight(keypad, 0);
		}
	}
}
