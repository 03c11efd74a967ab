/*
 * Like the next-button listener, it forwards every click to DSRegisterPattern.handleButtonClick,
 * so which view was clicked is not passed on.
 */
package com.soltato.pattern;

import android.view.View;

final class RegisterRetryClickListener implements View.OnClickListener {
    private DSRegisterPattern pattern;

    public RegisterRetryClickListener(DSRegisterPattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public final void onClick(View v) {
        DSRegisterPattern.handleButtonClick(this.pattern);
    }
}
