package com.quarira.transkey;

import android.view.View;

/**
 * The navigation bar's cancel button: the same as the keypad's cancel key (-10).
 */
class CancelNaviClickListener implements View.OnClickListener {
    private final TransKeyDialog dialog;

    CancelNaviClickListener(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onKey(new KeypadButton(dialog.getContext(), -10));
    }
}
