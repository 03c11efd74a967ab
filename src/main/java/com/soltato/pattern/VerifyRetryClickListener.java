/*
 * Forwards every click on the view it is attached to to DSVerifyPattern.handleButtonClick, for its
 * screen.
 */
package com.soltato.pattern;

import android.view.View;

final class VerifyRetryClickListener implements View.OnClickListener {
    private DSVerifyPattern pattern;

    public VerifyRetryClickListener(DSVerifyPattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public final void onClick(View v) {
        DSVerifyPattern.handleButtonClick(pattern);
    }
}
