/*
 * Drives the character keys from raw touch events. On ACTION_DOWN it presses the matching button
 * and places a popup at its screen position. On ACTION_CANCEL it only releases the button. On
 * ACTION_UP it appends the key's value to the encrypted input and updates the count, snapshot,
 * display and result, just as KeypadClickListener3 does. Before the switch it sets keypad and
 * overlay visibility from the orientation and isShowBottom, then finds the touched button. onTouch
 * returns true for every event, which tells Android the event is consumed.
 */
package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class KeypadTouchListener implements View.OnTouchListener {

	private VirtualKeypadController keypad;

	/**
	* Construct the touch listener 
	* 
	* @param keypad an instance of {@link VirtualKeypadController}
	*/	
	public KeypadTouchListener(VirtualKeypadController keypad) {
		this.keypad = keypad;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// isLetter picks between the letter and digit arrays for every later index lookup.
		boolean isLetter	= false;
		int[] pos			= new int[2];
		int index			= -1;

		// Portrait without bottom display hides both layouts. Landscape shows the keypad layout
		// only when isShowBottom is true and hides the overlay, with the same result on phones and
		// tablets.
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

		// index and isLetter come from the last matching button across both scans, and a digit
		// match overrides a letter one. pos receives that button's screen coordinates, which
		// ACTION_DOWN passes to placePopup.
		for (int i = 0; i < VirtualKeypadController.getLetterButtons(keypad).length; i++) {
			if (v.getId() == VirtualKeypadController.getLetterButtons(keypad)[i].getId()) {
				VirtualKeypadController.getLetterButtons(keypad)[i].getLocationOnScreen(pos);
				index 	= i;
				isLetter= true;
			}
		}

		for (int i = 0; i < VirtualKeypadController.getDigitButtons(keypad).length; i++) {
			if (v.getId() == VirtualKeypadController.getDigitButtons(keypad)[i].getId()) {
				VirtualKeypadController.getDigitButtons(keypad)[i].getLocationOnScreen(pos);
				index 	= i;
				isLetter= false;
			}
		}
		
		// Only DOWN, UP and CANCEL act. Other actions, such as MOVE, fall through, and the event
		// is still consumed.
		switch(event.getAction()) {

			// The popup is hidden first unless the secure flag is set, shown again after
			// placement, and the flag is then cleared. That is why the same check on a later UP or
			// CANCEL in this gesture hides the popup.
			case MotionEvent.ACTION_DOWN:
				if (!VirtualKeypadController.getSecureEnabled(keypad)) {
					VirtualKeypadController.getPopupButton(keypad).setVisibility(View.GONE);
				}

				if (isLetter) {
					VirtualKeypadController.getLetterButtons(keypad)[index].setPressed(true);
					VirtualKeypadController.placePopup(keypad, pos[0], pos[1], VirtualKeypadController.getLetterButtons(keypad)[index], isLetter, index);
				} else {
					VirtualKeypadController.getDigitButtons(keypad)[index].setPressed(true);
					VirtualKeypadController.placePopup(keypad, pos[0], pos[1], VirtualKeypadController.getDigitButtons(keypad)[index], isLetter, index);
				}
				
				VirtualKeypadController.getPopupButton(keypad).setVisibility(View.VISIBLE);
				VirtualKeypadController.setSecureEnabled(keypad, false);
				
				break;
			// Cancel only clears the pressed state, so nothing is entered or counted.
			case MotionEvent.ACTION_CANCEL:
				if (!VirtualKeypadController.getSecureEnabled(keypad)) {
					VirtualKeypadController.getPopupButton(keypad).setVisibility(View.GONE);
				}

				if (isLetter) {
					VirtualKeypadController.getLetterButtons(keypad)[index].setPressed(false);
				} else {
					VirtualKeypadController.getDigitButtons(keypad)[index].setPressed(false);
				}

				break;
			// On release, the key is accepted only while no limit is set (-1) or keyOffset is
			// below maxLength, and pending message 0 on the main handler is dropped.
			case MotionEvent.ACTION_UP:
				if (!VirtualKeypadController.getSecureEnabled(keypad)) {
					VirtualKeypadController.getPopupButton(keypad).setVisibility(View.GONE);
				}

				if (isLetter) {
					VirtualKeypadController.getLetterButtons(keypad)[index].setPressed(false);
					VirtualKeypadController.setLandscapeAllowed(keypad, true);
					if (VirtualKeypadController.getMaxLength(keypad) == -1 || VirtualKeypadController.getKeyOffset(keypad) < VirtualKeypadController.getMaxLength(keypad)) {
						VirtualKeypadController.getMainHandler(keypad).removeMessages(0);
						// Letters read the value at their own index from getCurrentValues when
						// unshuffled and from getDisplayValues when shuffled. A 0 byte clears the
						// flag so the key is not counted.
						if (!VirtualKeypadController.getShuffled(keypad) && ((Byte) VirtualKeypadController.getKeyRenderer(keypad).getCurrentValues().get(index)).byteValue() != 0) {
							VirtualKeypadController.setEncryptedInput(keypad, VirtualKeypadController.getCrypto(keypad).appendListByte(index, VirtualKeypadController.getKeyRenderer(keypad).getCurrentValues(), VirtualKeypadController.getEncryptedInput(keypad)));
						} else if (VirtualKeypadController.getShuffled(keypad) && ((Byte) VirtualKeypadController.getKeyRenderer(keypad).getDisplayValues().get(index)).byteValue() != 0) {
							VirtualKeypadController.setEncryptedInput(keypad, VirtualKeypadController.getCrypto(keypad).appendListByte(index, VirtualKeypadController.getKeyRenderer(keypad).getDisplayValues(), VirtualKeypadController.getEncryptedInput(keypad)));
						} else {
							VirtualKeypadController.setLandscapeAllowed(keypad, false);
						}
						// The touched button is fetched again and sent a hover-enter accessibility
						// event.
						v = VirtualKeypadController.getLetterButtons(keypad)[index];
						v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
					}
				} else {
					VirtualKeypadController.getDigitButtons(keypad)[index].setPressed(false);
					VirtualKeypadController.setLandscapeAllowed(keypad, true);
					if (VirtualKeypadController.getMaxLength(keypad) == -1 || VirtualKeypadController.getKeyOffset(keypad) < VirtualKeypadController.getMaxLength(keypad)) {
						VirtualKeypadController.getMainHandler(keypad).removeMessages(0);
						// Digits use their own index when shuffled and index + 12 when unshuffled.
						// For example, digit index 0 reads entry 12 of getCurrentValues in the
						// unshuffled layout.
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

				// With the key accepted, a reached limit sets button type 13 after passing the
				// holder's data through encryptInto and clearBytes. Otherwise the snapshot gains a
				// randomChar character, keyOffset rises by 1, and the display and result are
				// refreshed. The listener is called either way.
				if (VirtualKeypadController.getLandscapeAllowed(keypad)) {
					if (VirtualKeypadController.getMaxLength(keypad) != -1 && VirtualKeypadController.getKeyOffset(keypad) >= VirtualKeypadController.getMaxLength(keypad)) {
						byte[] junk = VirtualKeypadController.getCrypto(keypad).encryptInto(VirtualKeypadController.getResultHolder(keypad).getEncryptData(), null);
						KeypadManager.clearBytes(junk);
						VirtualKeypadController.getResultHolder(keypad).setButtonType(13);
					} else {			
						VirtualKeypadController.setInputSnapshot(keypad, VirtualKeypadController.getInputSnapshot(keypad) + VirtualKeypadController.getLogger(keypad).randomChar());
						VirtualKeypadController.setKeyOffset(keypad, VirtualKeypadController.getKeyOffset(keypad) + 1);
						VirtualKeypadController.updateDisplay(keypad);
						VirtualKeypadController.sendResult(keypad, VirtualKeypadController.getEncryptedInput(keypad), VirtualKeypadController.getInputSnapshot(keypad));
					}
					VirtualKeypadController.getClickListener(keypad).onMagicVKeypadClick(VirtualKeypadController.getResultHolder(keypad));
				}

				// After a key release in portrait without bottom display, both the overlay and the
				// keypad layout are hidden.
				if (!VirtualKeypadController.isShowBottom(keypad) && VirtualKeypadController.getContext(keypad).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					VirtualKeypadController.getOverlayLayout(keypad).setVisibility(View.INVISIBLE);
					VirtualKeypadController.getKeypadLayout(keypad).setVisibility(View.INVISIBLE);
				}

				// A single shift press, popupHeight 1, covers one key: afterwards the lowercase
				// layout returns and popupHeight resets to 0.
				if (VirtualKeypadController.getPopupHeight(keypad) == 1) {
					VirtualKeypadController.getKeyRenderer(keypad).showLowerKeypad(VirtualKeypadController.getLetterButtons(keypad), VirtualKeypadController.getDigitButtons(keypad));
					VirtualKeypadController.setCapsEnabled(keypad, true);
					VirtualKeypadController.setShuffled(keypad, true);
					VirtualKeypadController.setPopupHeight(keypad, 0);
				}

				break;
			}
			return true;
	}
}
