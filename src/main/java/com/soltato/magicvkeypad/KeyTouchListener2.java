/*
 * Records key presses on release, with no decoy highlighting. A release gives the matching key the
 * translucent selector background and sends it an accessibility hover event. If the touch stayed
 * on the key, it then appends the key index to the controller's data through the cipher, adds one
 * random masking digit and notifies the client with button type 12. A press clears the secure-mode
 * flag and a slide-off sets it, which decides whether the release counts. At the input limit, the
 * release reports button type 13 and returns.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class KeyTouchListener2 implements View.OnTouchListener {

    private MagicVKeypadController2 keypad;
	
	public KeyTouchListener2(MagicVKeypadController2 keypad) {
		this.keypad = keypad;
	}
	
	@Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	MagicVKeypadController2.setSecureMode(this.keypad, false);
                break;
            case MotionEvent.ACTION_UP:
            	// A limit of -1 means unlimited. Otherwise reaching the limit ends the release
            	// here, after zeroing encryptInto's output and notifying the client.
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
    					return false;
    				}
    			}
            	// iId stays -1 when the view is not in the key-button array; only a matching key
            	// gets the selector background.
            	int iId = -1;
        		for(int i=0; i<MagicVKeypadController2.getKeyButtons(this.keypad).length; i++) {
        			if(view.getId() == MagicVKeypadController2.getKeyButtons(this.keypad)[i].getId()) {
        				MagicVKeypadController2.getKeyButtons(this.keypad)[i].setBackgroundResource(MagicVKeypadController2.getResourceIds(this.keypad).getDrawableId(MagicVKeypadController2.getResourceIds(this.keypad).ds_translucent_bg_selector));
        				iId = i;
        			}
        		}
        		if( iId != -1 ) {
        			MagicVKeypadController2.getKeyButtons(this.keypad)[iId].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
        		}
        		// A touch that slid off the key left the flag set, so the key is not recorded.
        		if(MagicVKeypadController2.isSecureMode(this.keypad) == true) {
        			return false;
				}
        		// Pending what=0 messages on the main handler are removed before the new key is
        		// stored.
        		MagicVKeypadController2.getMainHandler(this.keypad).removeMessages(0);
        		MagicVKeypadController2.setEncData(this.keypad, MagicVKeypadController2.getCipher(this.keypad).appendListByte(iId, MagicVKeypadController2.getLayoutHelper(this.keypad).getDisplayValues(), MagicVKeypadController2.getEncData(this.keypad)));
        		// One random digit per key, not the pressed value, keeps the buffer length equal
        		// to the key count: three presses leave three digits.
        		MagicVKeypadController2.setInputBuffer(this.keypad, MagicVKeypadController2.getInputBuffer(this.keypad) + String.valueOf((int) (Math.random() * 10)));
        		MagicVKeypadController2.setKeyCount(this.keypad, MagicVKeypadController2.getKeyCount(this.keypad) + 1);
        		MagicVKeypadController2.storeResult(this.keypad, MagicVKeypadController2.getEncData(this.keypad), MagicVKeypadController2.getInputBuffer(this.keypad));
                MagicVKeypadController2.getResult(this.keypad).setFieldName(MagicVKeypadController2.getPrefilledText(this.keypad));
                MagicVKeypadController2.getResult(this.keypad).setButtonType(12);
                MagicVKeypadController2.getClickListener(this.keypad).onMagicVKeypadClick(MagicVKeypadController2.getResult(this.keypad));
                break;
            case MotionEvent.ACTION_MOVE:
            	// Leaving the key's bounds clears its pressed state; the flag set here makes the
            	// release return early.
            	if(!view.isPressed()) {
            		MagicVKeypadController2.setSecureMode(this.keypad, true);
                }
            	break;
        }
        // Always false, so the view's default touch handling still runs.
        return false;
    }
}
