package nts.app.core.util;

import android.app.Dialog;
import android.webkit.JsResult;

/**
 * Closing a page's confirm cancels it.
 */
public class ConfirmCloseListener extends ConfirmCancelListener {

    public ConfirmCloseListener(JsResult result, Dialog dialog) {
        super(result, dialog);
    }
}
