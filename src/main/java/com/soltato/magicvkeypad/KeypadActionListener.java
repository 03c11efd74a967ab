/*
 * Handles clicks on the keypad's function keys: layout toggle, close, replace, shift, delete,
 * input-box delete, OK, cancel and space. It finds the key by comparing the clicked view's id with
 * ids resolved through the controller's resource lookup. Each branch reads and writes controller
 * state only through VirtualKeypadController's static accessors, and most then report to the
 * registered click listener through the shared result holder. Most branches also end by setting
 * the landscape-allowed flag, which the character-key listeners read as well. A click whose id
 * matches none of these keys changes nothing.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class KeypadActionListener implements View.OnClickListener {
	/**
	 * The controller whose state every branch reads and changes; it is set by the constructor.
	 */
	private VirtualKeypadController keypad;

	/**
	* Construct the internal click listener
	* 
	* @param keypad an instance of {@link VirtualKeypadController}
	*/	
	public KeypadActionListener(VirtualKeypadController keypad) {
		this.keypad = keypad;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		// The branches up to replace compare v.getId() directly and the later ones use this cached
		// copy; both hold the same id.
		int id	= v.getId();

		// Layout toggle: getShuffled works as a two-state switch here. When it is true, the number
		// layout is drawn and the flag cleared; otherwise the lowercase layout is drawn and caps
		// and the flag are set. The back button loses its selected state either way.
		if (v.getId() == VirtualKeypadController.getResourceIds(keypad).getViewId(VirtualKeypadController.getResourceIds(keypad).key_cp_change)) {
			VirtualKeypadController.getBackButton(keypad).setSelected(false);
			if (VirtualKeypadController.getShuffled(keypad)) {
				VirtualKeypadController.getKeyRenderer(keypad).showNumberKeypad(VirtualKeypadController.getLetterButtons(keypad), VirtualKeypadController.getDigitButtons(keypad));
				VirtualKeypadController.setShuffled(keypad, false);
			} else {
				VirtualKeypadController.getKeyRenderer(keypad).showLowerKeypad(VirtualKeypadController.getLetterButtons(keypad), VirtualKeypadController.getDigitButtons(keypad));
				VirtualKeypadController.setCapsEnabled(keypad, true);
				VirtualKeypadController.setShuffled(keypad, true);
			}
			VirtualKeypadController.setLandscapeAllowed(keypad, true);
			return;

		} else if (v.getId() == VirtualKeypadController.getResourceIds(keypad).getViewId(VirtualKeypadController.getResourceIds(keypad).key_cp_close)) {
			// Close: copies the controller's encrypted data into the result holder and reports it
			// with button type 10, the same code the OK key sends.
			VirtualKeypadController.getResultHolder(keypad).setEncryptData(VirtualKeypadController.getEncryptedData(keypad));
			VirtualKeypadController.getResultHolder(keypad).setButtonType(10);
			VirtualKeypadController.getClickListener(keypad).onMagicVKeypadClick(VirtualKeypadController.getResultHolder(keypad));
			VirtualKeypadController.setLandscapeAllowed(keypad, false);
			return;

		} else if (v.getId() == VirtualKeypadController.getResourceIds(keypad).getViewId(VirtualKeypadController.getResourceIds(keypad).key_cp_replace)) {
			// Replace: the holder's data goes through encryptInto, the returned array is handed to
			// KeypadManager.clearBytes, and the layout is then redrawn by its current type.
			byte[] decryptData = VirtualKeypadController.getCrypto(keypad).encryptInto(VirtualKeypadController.getResultHolder(keypad).getEncryptData(), null);
			KeypadManager.clearBytes(decryptData);

			VirtualKeypadController.getKeyRenderer(keypad).showKeypadByType(VirtualKeypadController.getLetterButtons(keypad), VirtualKeypadController.getDigitButtons(keypad));
			int[] startPosition = new int[2];
			VirtualKeypadController.getLetterButtons(keypad)[0].getLocationOnScreen(startPosition);
			return;

		} else if (id == VirtualKeypadController.getResourceIds(keypad).getViewId(VirtualKeypadController.getResourceIds(keypad).key_cp_shift)) {
			if (VirtualKeypadController.getShuffled(keypad)) {
				VirtualKeypadController.setPopupHeight(keypad, VirtualKeypadController.getPopupHeight(keypad) + 1);
				if (VirtualKeypadController.getPopupHeight(keypad) == 1 &&
						VirtualKeypadController.getLandscapeFlag(keypad)) {
					VirtualKeypadController.getKeyRenderer(keypad).showUpperKeypad(VirtualKeypadController.getLetterButtons(keypad), VirtualKeypadController.getDigitButtons(keypad));
					VirtualKeypadController.setCapsEnabled(keypad, false);
					VirtualKeypadController.setShuffled(keypad, true);
				} else if (VirtualKeypadController.getPopupHeight(keypad) == 2) {
					VirtualKeypadController.getBackButton(keypad).setSelected(true);
				} else {
					VirtualKeypadController.setPopupHeight(keypad, 0);
					VirtualKeypadController.getBackButton(keypad).setSelected(false);

					VirtualKeypadController.getKeyRenderer(keypad).showLowerKeypad(VirtualKeypadController.getLetterButtons(keypad), VirtualKeypadController.getDigitButtons(keypad));
					VirtualKeypadController.setCapsEnabled(keypad, true);
					VirtualKeypadController.setShuffled(keypad, true);
				}
			}
			VirtualKeypadController.setLandscapeAllowed(keypad, false);
			return;

		} else if (id == VirtualKeypadController.getResourceIds(keypad).getViewId(VirtualKeypadController.getResourceIds(keypad).key_cp_delete)) {
			// Delete acts only when keyOffset is above 0, so with nothing typed the click only
			// changes the landscape flag. decryptPrefix receives the current keyOffset as its
			// length, and the snapshot string is shortened by one character to match.
			byte[] decryptData;
			if (VirtualKeypadController.getKeyOffset(keypad) > 0) {
				VirtualKeypadController.setEncryptedInput(keypad, VirtualKeypadController.getCrypto(keypad).decryptPrefix(VirtualKeypadController.getEncryptedInput(keypad),
						VirtualKeypadController.getKeyOffset(keypad)));
				VirtualKeypadController.setInputSnapshot(keypad, VirtualKeypadController.getInputSnapshot(keypad).substring(
						0, VirtualKeypadController.getInputSnapshot(keypad).length() - 1));
				VirtualKeypadController.sendResult(keypad, VirtualKeypadController.getEncryptedInput(keypad), VirtualKeypadController.getInputSnapshot(keypad));
				// In input mode 0 the masked text is rebuilt from the remaining input. It is
				// emptied when the last character is being removed (keyOffset is still 1 at this
				// point). Otherwise it is rebuilt from encryptInto's output through
				// Base64Util.bytesToString, after which the array goes to clearBytes and
				// Base64Util.buffer is reset. Other modes just drop the last masked character.
				if (VirtualKeypadController.getInputMode(keypad) == 0) {
					if (VirtualKeypadController.getKeyOffset(keypad) == 1) {
						VirtualKeypadController.setMaskedText(keypad, "");
					} else {
						decryptData = VirtualKeypadController.getCrypto(keypad).encryptInto(VirtualKeypadController.getEncryptedInput(keypad), null);
						VirtualKeypadController.setMaskedText(keypad, Base64Util.bytesToString(decryptData));
						KeypadManager.clearBytes(decryptData);
						Base64Util.buffer = "";
					}
				} else {
					VirtualKeypadController.setMaskedText(keypad, VirtualKeypadController.getMaskedText(keypad)
						.substring(0, VirtualKeypadController.getMaskedText(keypad).length() - 1));
				}

				VirtualKeypadController.getDisplayView(keypad).setText(VirtualKeypadController.getMaskedText(keypad));
				VirtualKeypadController.getClickListener(keypad).onMagicVKeypadClick(VirtualKeypadController.getResultHolder(keypad));
				// keyOffset drops only after the display and listener are updated, which is why
				// the check above compares with 1 and not 0. When it reaches 0 the submit button
				// is hidden.
				VirtualKeypadController.setKeyOffset(keypad, VirtualKeypadController.getKeyOffset(keypad) - 1);
				if (VirtualKeypadController.getKeyOffset(keypad) == 0) {
					VirtualKeypadController.getSubmitButton(keypad).setVisibility(View.GONE);
				}
			}
			VirtualKeypadController.setLandscapeAllowed(keypad, false);
			return;

		} else if (id == VirtualKeypadController.getResourceIds(keypad).getViewId(VirtualKeypadController.getResourceIds(keypad).char_insert_box_delete)) {
			VirtualKeypadController.postVisibility(keypad, true);

			VirtualKeypadController.setLandscapeAllowed(keypad, false);
			return;

		} else if (id == VirtualKeypadController.getResourceIds(keypad).getViewId(VirtualKeypadController.getResourceIds(keypad).char_key_ok)) {
			VirtualKeypadController.getResultHolder(keypad).setEncryptData(VirtualKeypadController.getEncryptedData(keypad));
			VirtualKeypadController.getResultHolder(keypad).setButtonType(10);
			VirtualKeypadController.getClickListener(keypad).onMagicVKeypadClick(VirtualKeypadController.getResultHolder(keypad));
			VirtualKeypadController.setLandscapeAllowed(keypad, false);
			return;

		} else if (id == VirtualKeypadController.getResourceIds(keypad).getViewId(VirtualKeypadController.getResourceIds(keypad).char_key_cancel)) {
			// Cancel skips encryptInto when the holder has no data, so clearBytes may get null
			// here; the listener then receives button type 11.
			byte[] decryptData = VirtualKeypadController.getResultHolder(keypad).getEncryptData() != null ?
					VirtualKeypadController.getCrypto(keypad).encryptInto(
					VirtualKeypadController.getResultHolder(keypad).getEncryptData(), null) : null;
			KeypadManager.clearBytes(decryptData);

			VirtualKeypadController.getResultHolder(keypad).setButtonType(11);
			VirtualKeypadController.getClickListener(keypad).onMagicVKeypadClick(VirtualKeypadController.getResultHolder(keypad));
			VirtualKeypadController.setLandscapeAllowed(keypad, false);
			return;

		} else if (id == VirtualKeypadController.getResourceIds(keypad).getViewId(VirtualKeypadController.getResourceIds(keypad).key_cp_space)) {
			// When a limit is set (maxLength is not -1) and keyOffset has reached it, for example
			// maxLength 4 with keyOffset 4, the input is left unchanged and the listener gets
			// button type 13.
			if (VirtualKeypadController.getMaxLength(keypad) != -1 && VirtualKeypadController.getKeyOffset(keypad) >= VirtualKeypadController.getMaxLength(keypad)) {
				if (VirtualKeypadController.getMaxLength(keypad) == -1 || VirtualKeypadController.getKeyOffset(keypad) >= VirtualKeypadController.getMaxLength(keypad)) {
					KeypadManager.clearBytes(null);
					VirtualKeypadController.getResultHolder(keypad).setButtonType(13);
					VirtualKeypadController.getClickListener(keypad).onMagicVKeypadClick(VirtualKeypadController.getResultHolder(keypad));
				}
			} else {
				// Otherwise padWithSpace extends the encrypted input, and the snapshot grows by
				// one character from the logger's randomChar rather than by the typed one.
				// keyOffset rises by 1 before the display is refreshed and the listener is called.
				VirtualKeypadController.setEncryptedInput(keypad, VirtualKeypadController.getCrypto(keypad).padWithSpace(VirtualKeypadController.getEncryptedInput(keypad)));
				VirtualKeypadController.setInputSnapshot(keypad, VirtualKeypadController.getInputSnapshot(keypad)+VirtualKeypadController.getLogger(keypad).randomChar());
				VirtualKeypadController.sendResult(keypad, VirtualKeypadController.getEncryptedInput(keypad), VirtualKeypadController.getInputSnapshot(keypad));
				VirtualKeypadController.setKeyOffset(keypad, VirtualKeypadController.getKeyOffset(keypad) + 1);
				VirtualKeypadController.setLandscapeAllowed(keypad, true);
				VirtualKeypadController.updateDisplay(keypad);
				VirtualKeypadController.getClickListener(keypad).onMagicVKeypadClick(VirtualKeypadController.getResultHolder(keypad));
			}
		}
	}
}
