/*
 * One-shot global layout listener that places the cursor for the given field key once a layout
 * pass has completed, and so after the field has been measured.
 */
package com.soltato.lib_passcode.ui;

import android.view.ViewTreeObserver;
import android.widget.EditText;

final class InitialTextLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private Passcode_UI ui;
    private String key;
    private EditText input;

    public InitialTextLayoutListener(Passcode_UI ui, String key, EditText input) {
        this.ui = ui;
        this.key = key;
        this.input = input;
    }

    @Override
    public final void onGlobalLayout() {

        ui.positionCursorFor(key);
        // Unregistering right after the first callback keeps later layout passes from moving the
        // cursor again.
        input.getViewTreeObserver().removeOnGlobalLayoutListener(this);

    }
}
