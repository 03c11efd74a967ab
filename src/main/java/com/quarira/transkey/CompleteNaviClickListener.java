package com.quarira.transkey;

import android.view.View;

/**
 * The navigation bar's complete button: the same as the keypad's complete key (-5).
 */
class CompleteNaviClickListener implements View.OnClickListener {
    private final TransKeyDialog dialog;

    CompleteNaviClickListener(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onKey(new KeypadButton(dialog.getContext(), -5));
    }
}
