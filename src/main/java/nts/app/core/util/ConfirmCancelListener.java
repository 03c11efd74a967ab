/*
 * Button handler that cancels the page's pending JavaScript result, so its confirm call returns
 * false, and then dismisses the native dialog.
 */
package nts.app.core.util;

import android.app.Dialog;
import android.view.View;
import android.webkit.JsResult;

/**
 * Cancels a page's confirm and closes its dialog.
 */
public class ConfirmCancelListener implements View.OnClickListener {

    public final JsResult result;

    public final Dialog dialog;

    public ConfirmCancelListener(JsResult result, Dialog dialog) {
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        result.cancel();
        dialog.dismiss();
    }
}
