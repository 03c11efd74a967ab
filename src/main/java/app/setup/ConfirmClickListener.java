/*
 * Confirm-button handler for the popup in PopupState.dialog: it dismisses the popup, clears the
 * shared reference and emits true to the stream waiting on the answer.
 */
package app.setup;

import android.app.Dialog;
import android.view.View;

import popup.PopupState;
import reactive.ValueEmitter;
import single.ValueStream;

public final class ConfirmClickListener implements View.OnClickListener {

    public final ValueEmitter emitter;

    @Override
    public final void onClick(View view) {
        ValueEmitter valueEmitter = this.emitter;
        Dialog dialog = PopupState.dialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // dismiss failures are ignored
            }
        }
        // Reset whether or not dismiss succeeded, so the static slot is empty for the next popup.
        PopupState.dialog = null;
        ((ValueStream.ValueStreamEmitter) valueEmitter).emitValue(Boolean.TRUE);
    }

    public ConfirmClickListener(ValueEmitter valueEmitter) {
        this.emitter = valueEmitter;
    }
}
