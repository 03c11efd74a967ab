package com.quarira.transkey;

import android.content.DialogInterface;

/**
 * Closes the keypad's alert; the input stays as it is.
 */
class SymbolAlertListener implements DialogInterface.OnClickListener {
    SymbolAlertListener(TransKeyDialog dialog) {
    }

    @Override
    public void onClick(DialogInterface alert, int which) {
        alert.dismiss();
    }
}
