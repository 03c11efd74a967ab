/*
 * Dialog that starts one fingerprint authentication on every resume and cancels it on pause, in
 * the register or verify mode given to setUp. Every outcome goes through report: success, lockout,
 * timeout, other errors, the cancel button and closeDialog. Its reported flag lets only the first
 * outcome reach the callback. Register mode passes only the boolean, while verify mode also passes
 * the FingerResult message. setUp must run before the dialog is shown, because the scan callbacks
 * read mode and callBack.
 */
package com.dream.magic.lib_fingerauth;

import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dream.magic.lib_fingerauth.m.FingerManager_Auth;
import com.dream.magic.lib_fingerauth.util.FingerResult;
import com.dream.magic.lib_fingerauth.util.ResourceUtil;

/**
 * The fingerprint scan dialog: starts FingerprintManager.authenticate while shown and reports
 * the outcome once to the callback.
 */
public class FingerScanFragment extends DialogFragment {
    /**
     * mode is compared with these values; if setUp is never called, mode stays 0, which is
     * register mode.
     */
    public final int registerMode = 0;
    public final int verifyMode = 1;

    private int mode;
    private FingerPrintCallBack callBack;
    private boolean fullScreen;
    private boolean stateCheck;
    /**
     * Set by the first report and never cleared, so a reused instance reports nothing more.
     */
    private boolean reported;
    private CancellationSignal cancelSignal;
    private TextView statusView;

    public void setUp(int mode, FingerPrintCallBack callBack, boolean fullScreen) {
        this.mode = mode;
        this.callBack = callBack;
        this.fullScreen = fullScreen;
    }

    public void setStateCheck(boolean stateCheck) {
        this.stateCheck = stateCheck;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context ctx = getActivity();
        View view = inflater.inflate(ResourceUtil.getLayoutId(ctx, fullScreen ? "fingerprint_full_dialog" : "fingerprint_dialog"), container, false);
        statusView = (TextView) view.findViewById(ResourceUtil.getViewId(ctx, "fingerprint_status"));
        view.findViewById(ResourceUtil.getViewId(ctx, "finger_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report(false, FingerResult.USER_CANCEL);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new signal is made on each resume because a cancelled CancellationSignal stays
        // cancelled. onPause cancels it, so leaving the screen stops the scan and coming back
        // starts a new one.
        cancelSignal = new CancellationSignal();
        FingerprintManager manager = getActivity().getSystemService(FingerprintManager.class);
        manager.authenticate(null, cancelSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // In verify mode with stateCheck on, a matching finger still fails with
                // FINGER_CHANGE if the enrolled fingerprints have changed.
                if (mode == verifyMode && stateCheck && FingerManager_Auth.checkChangeFingerStateOreo()) {
                    report(false, FingerResult.FINGER_CHANGE);
                } else {
                    report(true, FingerResult.SUCCESS);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that doesn't match only updates the status text. The scan keeps
                // running, and nothing is reported.
                statusView.setText(ResourceUtil.getStringId(getActivity(), "fip_m_fail"));
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    report(false, FingerResult.RETRY_FAIL_WAIT);
                } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    report(false, FingerResult.FINGER_LOCK);
                } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_TIMEOUT) {
                    report(false, FingerResult.Verify_TimeOut);
                } else if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    report(false, FingerResult.FAIL);
                }
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
    }

    private void report(boolean result, String msg) {
        if (reported) {
            return;
        }
        reported = true;
        // reported is already true here, so closeDialog only cancels the scan and dismisses the
        // dialog, without reporting again.
        closeDialog();
        if (mode == registerMode) {
            callBack.onResultRegisterScan(result);
        } else {
            callBack.onResultFingerPrint(result, msg);
        }
    }

    /** Closes the dialog; a scan that has not reported yet reports a user cancel. */
    public void closeDialog() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        // If nothing has been reported, report records USER_CANCEL and dismisses through its own
        // closeDialog call. The return prevents a second dismiss.
        if (!reported) {
            report(false, FingerResult.USER_CANCEL);
            return;
        }
        dismissAllowingStateLoss();
    }
}
