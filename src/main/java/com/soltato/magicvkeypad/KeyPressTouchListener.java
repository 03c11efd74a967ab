/*
 * Drives touch input for a keypad that highlights decoy keys. A press lights the touched key and
 * three more from randomDigitsExcluding. A release resets every key and, unless the touch slid off
 * the key, appends the key index to the controller's data through the cipher, adds one masked
 * digit and notifies the client with button type 12. A move off the key sets the secure-mode flag,
 * which makes the release drop the input. At the input limit, a release reports button type 13
 * instead of recording a key.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class KeyPressTouchListener implements View.OnTouchListener {

	private MagicVKeypadController2 keypad;
	
	public KeyPressTouchListener(MagicVKeypadController2 keypad) {
		this.keypad = keypad;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Starts as three zeros, so a press on a view that is not a key highlights key 0.
		int[] iIndexes = new int[3];
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new press clears the slide-off flag, so the touch starts out accepted.
				MagicVKeypadController2.setSecureMode(this.keypad, false);
				// A limit of -1 means unlimited; at the limit a press highlights nothing.
				if(MagicVKeypadController2.getInputLimit(this.keypad) != -1) {
					if(MagicVKeypadController2.getKeyCount(this.keypad) >= MagicVKeypadController2.getInputLimit(this.keypad)) {
						break;
						}
					}
				for(int i=0; i<MagicVKeypadController2.getKeyButtons(this.keypad).length; i++) {
					if(view.getId() == MagicVKeypadController2.getKeyButtons(this.keypad)[i].getId()) {
						MagicVKeypadController2.getKeyButtons(this.keypad)[i].setBackgroundResource(MagicVKeypadController2.getResourceIds(this.keypad).getDrawableId(MagicVKeypadController2.getResourceIds(this.keypad).num01_ovr));
						// The pressed index is passed so that the three decoys returned are other
						// keys.
						iIndexes = MagicVKeypadController2.randomDigitsExcluding(this.keypad, i);
					}
				}
				for(int i = 0;i<3;i++) {
					MagicVKeypadController2.getKeyButtons(this.keypad)[iIndexes[i]].setBackgroundResource(MagicVKeypadController2.getResourceIds(this.keypad).getDrawableId(MagicVKeypadController2.getResourceIds(this.keypad).num01_ovr));
				}
				break;
			case MotionEvent.ACTION_UP:
				// When the count has reached a limit other than -1, the release records nothing.
				// It passes the result's data through encryptInto, zeroes the returned bytes,
				// reports button type 13 and restores every key's normal background.
				if(MagicVKeypadController2.getInputLimit(this.keypad) != -1) {
					if(MagicVKeypadController2.getKeyCount(this.keypad) >= MagicVKeypadController2.getInputLimit(this.keypad)) {
						if (MagicVKeypadController2.getInputLimit(this.keypad) != -1) {
							if (MagicVKeypadController2.getKeyCount(this.keypad) >= MagicVKeypadController2.getInputLimit(this.keypad)) {
								byte[] output = MagicVKeypadController2.getCipher(this.keypad).encryptInto(MagicVKeypadController2.getResult(this.keypad).getEncryptData(), null);
								KeypadManager.clearBytes(output);
								MagicVKeypadController2.getResult(this.keypad).setButtonType(13);
								MagicVKeypadController2.getClickListener(this.keypad).onMagicVKeypadClick(MagicVKeypadController2.getResult(this.keypad));
								for(int j = 0;j<MagicVKeypadController2.getKeyButtons(this.keypad).length;j++) {
									MagicVKeypadController2.getKeyButtons(this.keypad)[j].setBackgroundResource(MagicVKeypadController2.getResourceIds(this.keypad).getDrawableId(MagicVKeypadController2.getResourceIds(this.keypad).num01_nor));
								}
							}
						}
						break;
					}
				}
				// Looks up the touched key's position in the key-button array; iId stays -1 if the
				// view is not listed.
				int iId = -1;
				for(int j = 0;j<MagicVKeypadController2.getKeyButtons(this.keypad).length;j++) {
					if(view.getId() == MagicVKeypadController2.getKeyButtons(this.keypad)[j].getId()) {
						iId = j;
					}
				}
				if( iId != -1 ) {
					MagicVKeypadController2.getKeyButtons(this.keypad)[iId].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
				}
				// Every key returns to num01_nor, which removes the decoy highlights set on press.
				for(int j = 0;j<MagicVKeypadController2.getKeyButtons(this.keypad).length;j++) {
					MagicVKeypadController2.getKeyButtons(this.keypad)[j].setBackgroundResource(MagicVKeypadController2.getResourceIds(this.keypad).getDrawableId(MagicVKeypadController2.getResourceIds(this.keypad).num01_nor));
				}
				// A release after the finger slid off the key records nothing.
				if(MagicVKeypadController2.isSecureMode(this.keypad)) {
					break;
				}
				// Pending what=0 messages on the main handler are removed before the key is
				// stored.
				MagicVKeypadController2.getMainHandler(this.keypad).removeMessages(0);
				// The key index, the layout helper's display values and the current data go to
				// appendListByte; the array it returns replaces the stored data.
				MagicVKeypadController2.setEncData(this.keypad, MagicVKeypadController2.getCipher(this.keypad).appendListByte(iId, MagicVKeypadController2.getLayoutHelper(this.keypad).getDisplayValues(), MagicVKeypadController2.getEncData(this.keypad)));
				// The buffer gets a random digit, not the pressed value: Math.random() of 0.73
				// appends "7". Its length therefore follows the key count.
				MagicVKeypadController2.setInputBuffer(this.keypad, MagicVKeypadController2.getInputBuffer(this.keypad)+String.valueOf((int)(Math.random()*10)));
				MagicVKeypadController2.setKeyCount(this.keypad, MagicVKeypadController2.getKeyCount(this.keypad) + 1);
				// Data, buffer and count are all updated before storeResult and the listener call,
				// so the client sees them together.
				MagicVKeypadController2.storeResult(this.keypad, MagicVKeypadController2.getEncData(this.keypad), MagicVKeypadController2.getInputBuffer(this.keypad));
				MagicVKeypadController2.getResult(this.keypad).setFieldName(MagicVKeypadController2.getPrefilledText(this.keypad));
				MagicVKeypadController2.getResult(this.keypad).setButtonType(12);
				MagicVKeypadController2.getClickListener(this.keypad).onMagicVKeypadClick(MagicVKeypadController2.getResult(this.keypad));
				break;
			case MotionEvent.ACTION_MOVE:
				// isPressed turns false once the touch leaves the view's bounds. The flag set here
				// cancels the coming release, and the highlights are cleared at once.
				if(!view.isPressed()) {
					MagicVKeypadController2.setSecureMode(this.keypad, true);
					iId = -1;
					for(int i=0; i<MagicVKeypadController2.getKeyButtons(this.keypad).length; i++) {
						if(view.getId() == MagicVKeypadController2.getKeyButtons(this.keypad)[i].getId()) {
							iId = i;
						}
					}
					if( iId != -1 ) {
						MagicVKeypadController2.getKeyButtons(this.keypad)[iId].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
					}
					for(int i = 0;i<MagicVKeypadController2.getKeyButtons(this.keypad).length;i++) {
						MagicVKeypadController2.getKeyButtons(this.keypad)[i].setBackgroundResource(MagicVKeypadController2.getResourceIds(this.keypad).getDrawableId(MagicVKeypadController2.getResourceIds(this.keypad).num01_nor));
					}
				}
				break;
		}
		// Returning false leaves the view's own touch handling, such as pressed state, in effect.
		return false;
	}
}
