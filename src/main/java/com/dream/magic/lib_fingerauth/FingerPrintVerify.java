/*
 * Facade over FingerManager_Auth. The constructor builds the manager with the caller's callback
 * and screen type, so scan results reach that same callback. The verify and register requests turn
 * a scan that fails to start into an immediate failure report.
 */
package com.dream.magic.lib_fingerauth;

import android.content.Context;

import com.dream.magic.lib_fingerauth.m.FingerManager_Auth;
import com.dream.magic.lib_fingerauth.util.FingerResult;

import java.util.Hashtable;

/**
 * Entry of the fingerprint check: a facade over FingerManager_Auth.
 */
public class FingerPrintVerify {
    private FingerManager_Auth manager;
    private FingerPrintCallBack callBack;

    public FingerPrintVerify(Context context, FingerPrintCallBack callBack, int fullScreenType) {
        this.callBack = callBack;
        manager = new FingerManager_Auth(context, callBack);
        manager.setFullScreen(fullScreenType);
    }

    /** FingerResult.STATE_UNABLE_DEVICE (100), STATE_NOT_REGI_FINGER (101) or STATE_ABLE (102). */
    public int checkAuthState() {
        return manager.getFingerState();
    }

    public void setFingerStateCheck(boolean check, String alias) {
        manager.setFingerStateCheck(check, alias);
    }

    public void setUICustomValue(Hashtable value) {
        manager.setUICustomValue(value);
    }

    public void reqVerify() {
        // A false return means no scan was started, so FAIL is reported here right away. Otherwise
        // the result arrives later through the callback.
        if (!manager.verifyFinger()) {
            callBack.onResultFingerPrint(false, FingerResult.FAIL);
        }
    }

    public void reqRegVerification() {
        // As with verification, a start that fails is reported at once, here as
        // onResultRegisterScan(false).
        if (!manager.registerFingerScan()) {
            callBack.onResultRegisterScan(false);
        }
    }

    public void stopFingerVerify() {
        manager.onStopVerifyFinger();
    }
}
