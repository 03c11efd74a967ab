/*
 * Long-pressing the translucent delete key calls setKeypadVisible(true) on the controller; other
 * views are ignored.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class DeleteLongClickListener implements View.OnLongClickListener {

	private MagicVKeypadController2 keypad;
	
	public DeleteLongClickListener(MagicVKeypadController2 keypad) {
		this.keypad = keypad;
	}

	@Override
	public final boolean onLongClick(View v){
		if(v.getId() == MagicVKeypadController2.getResourceIds(this.keypad).getViewId(MagicVKeypadController2.getResourceIds(this.keypad).key_translucent_delete)) {
    		this.keypad.setKeypadVisible(true);
		}
    	// Reporting the long press as consumed keeps a normal click from following it.
    	return true;
	}
}
