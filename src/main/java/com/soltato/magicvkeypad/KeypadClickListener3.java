package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Handles a click on a letter or digit key: resets layout visibility, appends the key's value to
 * the encrypted input, advances the mask text and offset, then notifies the client listener.
 */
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

		// Visibility is reset before the key is resolved, so the overlay is hidden on every click
		// in either orientation.
		if (!keypad.isShowBottom() && keypad.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			keypad.getKeypadLayout().setVisibility(View.INVISIBLE);
			keypad.getOverlayLayout().setVisibility(View.INVISIBLE);
		} else if (keypad.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (!keypad.getOrientationChecker().isActive()) {
				if (keypad.isShowBottom()) {
					keypad.getKeypadLayout().setVisibility(View.VISIBLE);
				} else {
					keypad.getKeypadLayout().setVisibility(View.INVISIBLE);
				}
				keypad.getOverlayLayout().setVisibility(View.INVISIBLE);
			} else if (keypad.getOrientationChecker().isActive()) {
				if (keypad.isShowBottom()) {
					keypad.getKeypadLayout().setVisibility(View.VISIBLE);
				} else {
					keypad.getKeypadLayout().setVisibility(View.INVISIBLE);
				}
				keypad.getOverlayLayout().setVisibility(View.INVISIBLE);
			}
		}

		// Both arrays are scanned. If an id appears in both, the digit match wins because it runs
		// last and sets found back to false.
		for (int i = 0; i < keypad.getLetterButtons().length; i++) {
			if (v.getId() == keypad.getLetterButtons()[i].getId()) {
				keypad.getLetterButtons()[i].getLocationOnScreen(pos);
				index 	= i;
				found	= true;
			}
		}

		for (int i = 0; i < keypad.getDigitButtons().length; i++) {
			if (v.getId() == keypad.getDigitButtons()[i].getId()) {
				keypad.getDigitButtons()[i].getLocationOnScreen(pos);
				index 	= i;
				found	= false;
			}
		}

		if (!keypad.getSecureEnabled()) {
			keypad.getPopupButton().setVisibility(View.GONE);
		}

		if (found) {
			keypad.getLetterButtons()[index].setPressed(false);
			keypad.setLandscapeAllowed(true);
			// A maxLength of -1 means no limit. Otherwise a key is accepted only while the offset
			// is below the limit.
			if (keypad.getMaxLength() == -1 || keypad.getKeyOffset() < keypad.getMaxLength()) {
				keypad.getMainHandler().removeMessages(0);
				// A zero byte marks a key with no value. It is not appended, and landscapeAllowed
				// is cleared so no mask char or offset step follows.
				if (!keypad.getShuffled() && ((Byte) keypad.getKeyRenderer().getKeyValues().get(index)).byteValue() != 0) {
					keypad.setEncryptedInput(keypad.getCrypto().appendKey(index, keypad.getKeyRenderer().getKeyValues(), keypad.getEncryptedInput()));
				} else if (keypad.getShuffled() && ((Byte) keypad.getKeyRenderer().getAlternateKeyValues().get(index)).byteValue() != 0) {
					keypad.setEncryptedInput(keypad.getCrypto().appendKey(index, keypad.getKeyRenderer().getAlternateKeyValues(), keypad.getEncryptedInput()));
				} else {
					keypad.setLandscapeAllowed(false);
				}
				v = keypad.getLetterButtons()[index];
				v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			}
		} else {
			keypad.getDigitButtons()[index].setPressed(false);
			keypad.setLandscapeAllowed(true);
			if (keypad.getMaxLength() == -1 || keypad.getKeyOffset() < keypad.getMaxLength()) {
				keypad.getMainHandler().removeMessages(0);
				// Unshuffled digits read their value 12 entries further on, so digit button 3 uses
				// entry 15.
				if (keypad.getShuffled() && !keypad.getKeyRenderer().getKeyValues().get(index).equals((byte)0)
						|| !keypad.getShuffled() && !keypad.getKeyRenderer().getKeyValues().get(index + 12).equals((byte)0)) {
					if (!keypad.getShuffled()) {
						keypad.setEncryptedInput(keypad.getCrypto().appendKey(index + 12,
							keypad.getKeyRenderer().getKeyValues(), keypad.getEncryptedInput()));
					} else {
						keypad.setEncryptedInput(keypad.getCrypto().appendKey(index,
							keypad.getKeyRenderer().getKeyValues(), keypad.getEncryptedInput()));
					}
					keypad.setLandscapeAllowed(true);
				} else {
					keypad.setLandscapeAllowed(false);
				}

				v = keypad.getDigitButtons()[index];
				v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
			}
		}

		// This is also reached when the limit is already met, because landscapeAllowed was set
		// true before the limit check. That path decrypts and wipes the data and reports event
		// type 13 instead of growing the input.
		if (keypad.getLandscapeAllowed()) {
			if (keypad.getMaxLength() != -1 && keypad.getKeyOffset() >= keypad.getMaxLength()) {
				byte[] junk = keypad.getCrypto().decrypt(keypad.getResultHolder().getEncryptData(), null);
				KeypadManager.clearBytes(junk);
				keypad.getResultHolder().setEventType(13);
			} else {			
				keypad.setInputSnapshot(keypad.getInputSnapshot()+keypad.getLogger().nextMaskChar());
				keypad.setKeyOffset(keypad.getKeyOffset() + 1);
				keypad.updateDisplay();
				keypad.resizeKeypad(keypad.getEncryptedInput(), keypad.getInputSnapshot());
			}
			keypad.getClickListener().onMagicVKeypadClick(keypad.getResultHolder());
		}

		if (!keypad.isShowBottom() && keypad.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			keypad.getOverlayLayout().setVisibility(View.INVISIBLE);
		}

		// A popupHeight of 1 acts as a one-shot shift: after one key, the primary layout and its
		// flags are restored.
		if (keypad.getPopupHeight() == 1) {
			keypad.getKeyRenderer().showPrimaryLayout(keypad.getLetterButtons(), keypad.getDigitButtons());
			keypad.setCapsEnabled(true);
			keypad.setShuffled(true);
			keypad.setPopupHeight(0);
		}
	}
}
