/*
 * Button handler that confirms the page's pending JavaScript result, which releases the page's
 * waiting alert or confirm, and then dismisses the native dialog showing it.
 */
package nts.app.core.util;

import android.app.Dialog;
import android.view.View;
import android.webkit.JsResult;

/**
 * Confirms a page's alert/confirm and closes its dialog.
 */
public class AlertOkListener implements View.OnClickListener {

    public final JsResult result;

    public final Dialog dialog;

    public AlertOkListener(JsResult result, Dialog dialog) {
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        result.confirm();
        dialog.dismiss();
    }
}
