/*
 * Handles clicks on the translucent keypad's delete and OK keys through the controller's static
 * accessors. Delete removes the newest entry through the cipher's decryptPrefix and drops one
 * masked character. It then stores and reports the result and lowers the key count. OK puts the
 * value from decryptE2EEncData into the result, tags it with button type 11 and hands it to the
 * client listener.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class CharKeyClickListener implements View.OnClickListener {

    private MagicVKeypadController2 keypad;
	
	public CharKeyClickListener(MagicVKeypadController2 keypad) {
		this.keypad = keypad;
	}

	@Override
	public final void onClick(View v){
		int id = v.getId();

		// A non-empty prefilled text becomes the result's field name before either key is handled.
		if(MagicVKeypadController2.getPrefilledText(this.keypad) != null && !MagicVKeypadController2.getPrefilledText(this.keypad).equalsIgnoreCase("")) {
			MagicVKeypadController2.getResult(this.keypad).setFieldName(MagicVKeypadController2.getPrefilledText(this.keypad));
		}
		
		if(id==MagicVKeypadController2.getResourceIds(this.keypad).getViewId(MagicVKeypadController2.getResourceIds(this.keypad).key_translucent_delete)) {
		    // Delete does nothing when no keys are entered, so the substring below never runs on
		    // an empty buffer.
		    if(MagicVKeypadController2.getKeyCount(this.keypad) > 0) {
		    	MagicVKeypadController2.setEncData(this.keypad,
						MagicVKeypadController2.getCipher(this.keypad).decryptPrefix(MagicVKeypadController2.getEncData(this.keypad),
								MagicVKeypadController2.getKeyCount(this.keypad)));
		    	MagicVKeypadController2.setInputBuffer(this.keypad, MagicVKeypadController2.getInputBuffer(this.keypad).substring(0,
						MagicVKeypadController2.getInputBuffer(this.keypad).length() - 1));
		    	MagicVKeypadController2.storeResult(this.keypad, MagicVKeypadController2.getEncData(this.keypad),
						MagicVKeypadController2.getInputBuffer(this.keypad));
		    	MagicVKeypadController2.getClickListener(this.keypad).onMagicVKeypadClick(MagicVKeypadController2.getResult(this.keypad));
		    	// The count drops only after the listener call, so decryptPrefix above received
		    	// the count from before this deletion.
		    	MagicVKeypadController2.setKeyCount(this.keypad, MagicVKeypadController2.getKeyCount(this.keypad) - 1);
		    }
		} else if(id==MagicVKeypadController2.getResourceIds(this.keypad).getViewId(MagicVKeypadController2.getResourceIds(this.keypad).num_translucent_key_ok)) {
			MagicVKeypadController2.getResult(this.keypad).setEncryptData(MagicVKeypadController2.decryptE2EEncData(this.keypad));
		    MagicVKeypadController2.getResult(this.keypad).setButtonType(11);
		    MagicVKeypadController2.getClickListener(this.keypad).onMagicVKeypadClick(MagicVKeypadController2.getResult(this.keypad));
		}
	}
}
