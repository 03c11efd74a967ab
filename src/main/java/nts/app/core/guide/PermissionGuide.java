/*
 * Wraps one Dialog built from dialog_permission_guide, showing a fixed message resource with no
 * title. show always replaces any dialog still open; button listeners attach to the current dialog
 * only, so setButtonListener has to be called after show.
 */
package nts.app.core.guide;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import kr.go.galredor.android.R;

/**
 * The dialog that tells why a permission is asked for, with a "done" and a "close" button.
 */
class PermissionGuide {

    private final int messageId;

    private Dialog dialog;

    PermissionGuide(int messageId) {
        this.messageId = messageId;
    }

    void show(Activity activity) {
        // Dismisses a dialog still open, so repeated show calls never stack two of them.
        dismiss();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission_guide);
        ((TextView) dialog.findViewById(R.id.tv_msg)).setText(messageId);
        // Back and touches outside do nothing; only the buttons' listeners can close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /** name "done" or "close" */
    void setButtonListener(String name, View.OnClickListener listener) {
        // Before show, or after dismiss, this does nothing.
        if (dialog != null) {
            // Any name other than "close" selects the btn_ok button.
            dialog.findViewById("close".equals(name) ? R.id.btn_close : R.id.btn_ok).setOnClickListener(listener);
        }
    }

    void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
