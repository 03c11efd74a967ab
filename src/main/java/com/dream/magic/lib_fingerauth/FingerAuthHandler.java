package com.dream.magic.lib_fingerauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dream.magic.lib_fingerauth.util.FingerResult;

/**
 * Reports a changed fingerprint enrolment (message 25) on the main thread and closes the scan
 * dialog, if one is given.
 */
public class FingerAuthHandler extends Handler {
    public static final int MSG_FINGER_CHANGE = 25;

    private FingerScanFragment dialog;
    private FingerPrintCallBack callBack;

    public FingerAuthHandler(Context context, FingerScanFragment dialog, FingerPrintCallBack callBack) {
        super(Looper.getMainLooper());
        this.dialog = dialog;
        this.callBack = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_FINGER_CHANGE) {
            if (dialog != null) {
                // dismissed without closeDialog's cancel report; its onPause cancels the scan
                dialog.dismissAllowingStateLoss();
            }
            callBack.onResultFingerPrint(false, FingerResult.FINGER_CHANGE);
        }
    }
}
