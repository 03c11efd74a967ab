/*
 * Click listener that sends every click on its view to the pattern activity's onCancelled handler.
 */
package com.quarira.transkey.pattern;

import android.view.View;

class PatternActivityClickListener implements View.OnClickListener {
	public final TransKeyPatternActivity activity;

	public PatternActivityClickListener(TransKeyPatternActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onCancelled();
	}
}
