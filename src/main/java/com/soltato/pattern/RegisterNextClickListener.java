/*
 * Forwards every click on the view it is attached to straight to
 * DSRegisterPattern.handleButtonClick, for the screen it was built with.
 */
package com.soltato.pattern;

import android.view.View;

final class RegisterNextClickListener implements View.OnClickListener {
    private DSRegisterPattern pattern;

    public RegisterNextClickListener(DSRegisterPattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public final void onClick(View v) {
        DSRegisterPattern.handleButtonClick(this.pattern);
    }
}
