package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Touch variant of the key handler. DOWN presses the key and shows its popup, and UP runs the same
 * entry logic as the click listener.
 */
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
		boolean isLetter	= false;
		int[] pos			= new int[2];
		int index			= -1;

		// Visibility is reset on every touch event before the key is resolved.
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

		// If an id is in both arrays, the digit match wins because it runs last and clears
		// isLetter.
		for (int i = 0; i < keypad.getLetterButtons().length; i++) {
			if (v.getId() == keypad.getLetterButtons()[i].getId()) {
				keypad.getLetterButtons()[i].getLocationOnScreen(pos);
				index 	= i;
				isLetter= true;
			}
		}

		for (int i = 0; i < keypad.getDigitButtons().length; i++) {
			if (v.getId() == keypad.getDigitButtons()[i].getId()) {
				keypad.getDigitButtons()[i].getLocationOnScreen(pos);
				index 	= i;
				isLetter= false;
			}
		}
		
		// Only DOWN and UP act. Other actions, such as MOVE or CANCEL, fall through, and the event
		// is still consumed.
		switch(event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				if (!keypad.getSecureEnabled()) {
					keypad.getPopupButton().setVisibility(View.GONE);
				}

				if (isLetter) {
					keypad.getLetterButtons()[index].setPressed(true);
					// pos holds the key's screen coordinates from getLocationOnScreen and places
					// the popup over that key.
					keypad.placePopup(pos[0], pos[1], keypad.getLetterButtons()[index], isLetter, index);
				} else {
					keypad.getDigitButtons()[index].setPressed(true);
					keypad.placePopup(pos[0], pos[1], keypad.getDigitButtons()[index], isLetter, index);
				}
				
				keypad.getPopupButton().setVisibility(View.VISIBLE);
				// Cleared after showing the popup, so the UP step hides the popup again with GONE.
				keypad.setSecureEnabled(false);
				
				break;
			case MotionEvent.ACTION_UP:
				if (!keypad.getSecureEnabled()) {
					keypad.getPopupButton().setVisibility(View.GONE);
				}

				if (isLetter) {
					keypad.getLetterButtons()[index].setPressed(false);
					keypad.setLandscapeAllowed(true);
					// A maxLength of -1 means no limit. Otherwise the key is taken only while the
					// offset is below it.
					if (keypad.getMaxLength() == -1 || keypad.getKeyOffset() < keypad.getMaxLength()) {
						keypad.getMainHandler().removeMessages(0);
						// A zero byte marks a key with no value. Clearing landscapeAllowed skips
						// the mask char and offset step below.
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
						// Unshuffled digits read the entry 12 places on, so digit button 0 uses
						// entry 12.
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

				// Still true when the limit is already met. That path wipes the decrypted data and
				// reports event type 13.
				if (keypad.getLandscapeAllowed()) {
					if (keypad.getMaxLength() != -1 && keypad.getKeyOffset() >= keypad.getMaxLength()) {
						byte[] junk = keypad.getCrypto().decrypt(keypad.getResultHolder().getEncryptData(), null);
						KeypadManager.clearBytes(junk);
						keypad.getResultHolder().setEventType(13);
					} else {			
						keypad.setInputSnapshot(keypad.getInputSnapshot() + keypad.getLogger().nextMaskChar());
						keypad.setKeyOffset(keypad.getKeyOffset() + 1);
						keypad.updateDisplay();
						keypad.resizeKeypad(keypad.getEncryptedInput(), keypad.getInputSnapshot());
					}
					keypad.getClickListener().onMagicVKeypadClick(keypad.getResultHolder());
				}

				// Unlike the click path, the keypad layout is hidden here as well as the overlay.
				if (!keypad.isShowBottom() && keypad.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					keypad.getOverlayLayout().setVisibility(View.INVISIBLE);
					keypad.getKeypadLayout().setVisibility(View.INVISIBLE);
				}

				// A popupHeight of 1 is a one-shot shift: the primary layout is restored after one
				// key.
				if (keypad.getPopupHeight() == 1) {
					keypad.getKeyRenderer().showPrimaryLayout(keypad.getLetterButtons(), keypad.getDigitButtons());
					keypad.setCapsEnabled(true);
					keypad.setShuffled(true);
					keypad.setPopupHeight(0);
				}

				break;
			}
			// Always consumed, so the view's own touch handling does not also produce a click from
			// this touch.
			return true;
	}
}
