package com.soltato.magicvkeypad;

import android.view.View;

/**
 * Handles the function keys. Each branch returns after its action, and an id that matches none
 * does nothing.
 */
final class KeypadActionListener implements View.OnClickListener {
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
		int id	= v.getId();

		if (v.getId() == keypad.getResourceIds().getId(keypad.getResourceIds().toggleKey)) {
			keypad.getBackButton().setSelected(false);
			// shuffled is true while the primary layout is shown. This swaps to the other layout
			// and flips the flag.
			if (keypad.getShuffled()) {
				keypad.getKeyRenderer().showSecondaryLayout(keypad.getLetterButtons(), keypad.getDigitButtons());
				keypad.setShuffled(false);
			} else {
				keypad.getKeyRenderer().showPrimaryLayout(keypad.getLetterButtons(), keypad.getDigitButtons());
				keypad.setCapsEnabled(true);
				keypad.setShuffled(true);
			}
			keypad.setLandscapeAllowed(true);
			return;

		} else if (v.getId() == keypad.getResourceIds().getId(keypad.getResourceIds().enterKey)) {
			keypad.getResultHolder().setEncryptData(keypad.getEncryptedData());
			keypad.getResultHolder().setEventType(10);
			keypad.getClickListener().onMagicVKeypadClick(keypad.getResultHolder());
			keypad.setLandscapeAllowed(false);
			return;

		} else if (v.getId() == keypad.getResourceIds().getId(keypad.getResourceIds().refreshKey)) {
			// The decrypted copy is wiped at once. Only the key rearrangement is the visible
			// result.
			byte[] decryptData = keypad.getCrypto().decrypt(keypad.getResultHolder().getEncryptData(), null);
			KeypadManager.clearBytes(decryptData);

			keypad.getKeyRenderer().rearrangeKeys(keypad.getLetterButtons(), keypad.getDigitButtons());
			int[] startPosition = new int[2];
			keypad.getLetterButtons()[0].getLocationOnScreen(startPosition);
			return;

		} else if (id == keypad.getResourceIds().getId(keypad.getResourceIds().shiftKey)) {
			// While the primary layout is shown, shift cycles popupHeight. At 1 it shows the
			// shifted layout (only with the landscape flag, otherwise it resets at once). At 2 it
			// selects the back button, and the next press returns to 0.
			if (keypad.getShuffled()) {
				keypad.setPopupHeight(keypad.getPopupHeight() + 1);
				if (keypad.getPopupHeight() == 1 &&
						keypad.getLandscapeFlag()) {
					keypad.getKeyRenderer().showShiftedLayout(keypad.getLetterButtons(), keypad.getDigitButtons());
					keypad.setCapsEnabled(false);
					keypad.setShuffled(true);
				} else if (keypad.getPopupHeight() == 2) {
					keypad.getBackButton().setSelected(true);
				} else {
					keypad.setPopupHeight(0);
					keypad.getBackButton().setSelected(false);

					keypad.getKeyRenderer().showPrimaryLayout(keypad.getLetterButtons(), keypad.getDigitButtons());
					keypad.setCapsEnabled(true);
					keypad.setShuffled(true);
				}
			}
			keypad.setLandscapeAllowed(false);
			return;

		} else if (id == keypad.getResourceIds().getId(keypad.getResourceIds().deleteKey)) {
			byte[] decryptData;
			// Nothing happens at offset 0.
			if (keypad.getKeyOffset() > 0) {
				// removeKey gets the offset before it is lowered. The decrement happens only after
				// the listener is notified.
				keypad.setEncryptedInput(keypad.getCrypto().removeKey(keypad.getEncryptedInput(),
						keypad.getKeyOffset()));
				keypad.setInputSnapshot(keypad.getInputSnapshot().substring(
						0, keypad.getInputSnapshot().length() - 1));
				keypad.resizeKeypad(keypad.getEncryptedInput(), keypad.getInputSnapshot());
				// In mode 0 the text is rebuilt from the decrypted input, and the bytes and buffer
				// are cleared right after. An offset of 1 means the last character is going, so
				// the text becomes empty.
				if (keypad.getInputMode() == 0) {
					if (keypad.getKeyOffset() == 1) {
						keypad.setMaskedText("");
					} else {
						decryptData = keypad.getCrypto().decrypt(keypad.getEncryptedInput(), null);
						keypad.setMaskedText(Base64Util.bytesToString(decryptData));
						KeypadManager.clearBytes(decryptData);
						Base64Util.buffer = "";
					}
				} else {
					keypad.setMaskedText(keypad.getMaskedText()
						.substring(0, keypad.getMaskedText().length() - 1));
				}

				keypad.getDisplayView().setText(keypad.getMaskedText());
				keypad.getClickListener().onMagicVKeypadClick(keypad.getResultHolder());
				keypad.setKeyOffset(keypad.getKeyOffset() - 1);
				// The submit button is hidden once the input is empty.
				if (keypad.getKeyOffset() == 0) {
					keypad.getSubmitButton().setVisibility(View.GONE);
				}
			}
			keypad.setLandscapeAllowed(false);
			return;

		} else if (id == keypad.getResourceIds().getId(keypad.getResourceIds().closeKey)) {
			keypad.postVisibility(true);

			keypad.setLandscapeAllowed(false);
			return;

		} else if (id == keypad.getResourceIds().getId(keypad.getResourceIds().confirmKey)) {
			keypad.getResultHolder().setEncryptData(keypad.getEncryptedData());
			keypad.getResultHolder().setEventType(10);
			keypad.getClickListener().onMagicVKeypadClick(keypad.getResultHolder());
			keypad.setLandscapeAllowed(false);
			return;

		} else if (id == keypad.getResourceIds().getId(keypad.getResourceIds().clearKey)) {
			// When there is no encrypted data, decryption is skipped and clearBytes receives null.
			byte[] decryptData = keypad.getResultHolder().getEncryptData() != null ?
					keypad.getCrypto().decrypt(
					keypad.getResultHolder().getEncryptData(), null) : null;
			KeypadManager.clearBytes(decryptData);

			keypad.getResultHolder().setEventType(11);
			keypad.getClickListener().onMagicVKeypadClick(keypad.getResultHolder());
			keypad.setLandscapeAllowed(false);
			return;

		} else if (id == keypad.getResourceIds().getId(keypad.getResourceIds().blankKey)) {
			if (keypad.getMaxLength() != -1 && keypad.getKeyOffset() >= keypad.getMaxLength()) {
				// This repeats the outer condition, so it is always true here.
				if (keypad.getMaxLength() == -1 || keypad.getKeyOffset() >= keypad.getMaxLength()) {
					KeypadManager.clearBytes(null);
					keypad.getResultHolder().setEventType(13);
					keypad.getClickListener().onMagicVKeypadClick(keypad.getResultHolder());
				}
			} else {
				// A blank is appended like a key: the mask char, the offset step and a listener
				// notification all follow.
				keypad.setEncryptedInput(keypad.getCrypto().appendBlank(keypad.getEncryptedInput()));
				keypad.setInputSnapshot(keypad.getInputSnapshot()+keypad.getLogger().nextMaskChar());
				keypad.resizeKeypad(keypad.getEncryptedInput(), keypad.getInputSnapshot());
				keypad.setKeyOffset(keypad.getKeyOffset() + 1);
				keypad.setLandscapeAllowed(true);
				keypad.updateDisplay();
				keypad.getClickListener().onMagicVKeypadClick(keypad.getResultHolder());
			}
		}
	}
}
