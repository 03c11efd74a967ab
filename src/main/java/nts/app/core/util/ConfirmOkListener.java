package nts.app.core.util;

import android.app.Dialog;
import android.webkit.JsResult;

/**
 * Confirms a page's dialog and closes it.
 */
public class ConfirmOkListener extends AlertOkListener {

    public ConfirmOkListener(JsResult result, Dialog dialog) {
        super(result, dialog);
    }
}
