/*
 * Long-pressing the attached view calls setPinReset on the activity and consumes the press, so no
 * click follows.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class PinResetLongClickListener implements View.OnLongClickListener {
	
	private DSCharActivity activity;
	
	public PinResetLongClickListener(DSCharActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onLongClick(View v){
		this.activity.setPinReset();
    	return true;
	}
}
