/*
 * Receives the fingerprint device's registration and verification results for the normal local
 * verification screen. Success in either step reports the verification result through the
 * activity. A registration that fails with AuthResult_RegiFail can retry while the activity's
 * retry count allows it. Failed verification statuses are matched without regard to case: most set
 * one flag and pass code 0 to the dialog listener, and lock wait finishes the activity. For any
 * other status, a trailing "/code" is parsed and the remaining text is shown in an alert dialog.
 */
package com.dream.magic.fido.authenticator.finger.local;

import com.dream.magic.fido.authenticator.AuthenticatorHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.lib_authwrapper.Auth_callback;
import com.soltato.etc.TimeUtil;

/**
 * Local Verification - Callback (인증장치 등록, 인증결과 수신 이벤트)
 */
final class NormalAuthCallback implements Auth_callback {

    /**
     * UserLocal_Normal_Activity Class Object
     */
    private UserLocal_Normal_Activity activity;

    /**
     * Constructor
     *
     * @param activity UserLocal_Normal_Activity Class Object
     */
    public NormalAuthCallback(UserLocal_Normal_Activity activity) {
        this.activity = activity;
    }

    /**
     * onResultRegister - 인증장치 등록결과
     *
     * @param success 인증장치 등록 상태
     * @param status  인증장치 등록 상태에 대한 부연설명
     */
    @Override
    public final void onResultRegister(boolean success, String status) {
        // Timing ends before the branch, so it is logged for both success and failure.
        TimeUtil.timeEnd(" 인증장치 등록 완료 ", true);
        FidoLog.debug(UserLocal_Normal_Activity.getTag(activity), "[UserLocalVerificationActivity] 인증장치 등록 완료 : " + status);

        // success
        if (success) {
            FidoLog.debug(UserLocal_Normal_Activity.getTag(activity), "일반FIDO 요청");

            UserLocal_Normal_Activity.reportUvResult(activity);
        } else {
            // Registration checks status for null before comparing it. A null status falls to the
            // last branch and is recorded as a user cancel.
            if (status != null && status.equalsIgnoreCase("AuthResult_RegiFail")) {
                // A retry happens only for verify type 128. The check is >= 0, so a retry count of
                // 0 still passes and starts one more registration request.
                if (UserLocal_Normal_Activity.getVerifyType(activity) == 128 && UserLocal_Normal_Activity.getRetryCount(activity) >= 0) {
                    UserLocal_Normal_Activity.consumeRetryCount(activity);
                    // 재시도 횟수가 남아 있으면 다시 지문등록 요청
                    UserLocal_Normal_Activity.getAuthWrapper().reqRegVerification();
                } else {
                    UserLocal_Normal_Activity.setUserCancelled(activity, true);
                    UserLocal_Normal_Activity.getDialogListener(activity).onAlertResult((short) 0);
                }
            } else if (status != null && status.equalsIgnoreCase("AuthResult_ResetCallback")) {
                // A reset during registration marks re-registration as selected, then hands code 0
                // to the dialog listener.
                UserLocal_Normal_Activity.setSelectReRegister(activity, true);
                UserLocal_Normal_Activity.getDialogListener(activity).onAlertResult((short) 0);
            } else {
                UserLocal_Normal_Activity.setUserCancelled(activity, true);
                UserLocal_Normal_Activity.getDialogListener(activity).onAlertResult((short) 0);
            }
        }
    }

    /**
     * onResultVerify - 인증장치 인증결과 callback
     *
     * @param state  onResultVerify state
     * @param status 인증장치 인증상태에 대한 설명
     */
    @Override
    public final void onResultVerify(boolean state, String status) {
        FidoLog.debug(UserLocal_Normal_Activity.getTag(activity), "[UserLocalVerificationActivity] 인증장치 인증 완료 : " + status);
        if (state) {
            FidoLog.debug(UserLocal_Normal_Activity.getTag(activity), "onResultVerify Start");
            // Unlike registration, timing ends here only when verification succeeds.
            TimeUtil.timeEnd(" 인증장치 인증 완료 ", true);
            FidoLog.debug(UserLocal_Normal_Activity.getTag(activity), "일반FIDO 요청");
            UserLocal_Normal_Activity.reportUvResult(activity);
        } else {
            // 인증 취소한 경우
            if (!state && status.equalsIgnoreCase("AuthResult_UserCancel")) {
                // Unlike onResultRegister, status is not null-checked on this path, so failed
                // verifications need a non-null status.
                UserLocal_Normal_Activity.setUserCancelled(activity, true);
                UserLocal_Normal_Activity.getDialogListener(activity).onAlertResult((short) 0);
                // 인증 시간초과된 경우
            } else if (!state && status.equalsIgnoreCase("AuthResult_TimeOut")) {
                // A timeout takes the same path as a user cancel.
                UserLocal_Normal_Activity.setUserCancelled(activity, true);
                UserLocal_Normal_Activity.getDialogListener(activity).onAlertResult((short) 0);
                // MaxLockCount 초과로 잠긴 경우
            } else if (!state && status.equalsIgnoreCase("AuthResult_MaxLockCountOver")) {
                UserLocal_Normal_Activity.setMaxLockOver(activity, true);
                UserLocal_Normal_Activity.getDialogListener(activity).onAlertResult((short) 0);
            } else if (!state && status.equalsIgnoreCase("AuthResult_IngnoreMaxLockCountSet")) {
                UserLocal_Normal_Activity.setIgnoreMaxLockCountSet(activity, true);
                UserLocal_Normal_Activity.getDialogListener(activity).onAlertResult((short) 0);
            } else if (!state && status.equalsIgnoreCase("AuthResult_ResetCallback")) {
                UserLocal_Normal_Activity.setSelectReRegister(activity, true);
                UserLocal_Normal_Activity.getDialogListener(activity).onAlertResult((short) 0);
            } else if (!state && status.equalsIgnoreCase("AuthResult_FingerChange")) {
                UserLocal_Normal_Activity.setFingerChange(activity, true);
                UserLocal_Normal_Activity.getDialogListener(activity).onAlertResult((short) 0);
                // 지문 불일치로 잠금 대기인 경우
            } else if (!state && status.equalsIgnoreCase("AuthResult_Locking_Wait")) {
                UserLocal_Normal_Activity.setNotMatchFinger(activity, true);
                // Lock wait closes the activity and does not call the dialog listener.
                activity.finishActivity();
            } else {
                // status 끝의 "/코드"를 분리하여 오류 코드로 사용
                int errorCode = -1;
                // For "Sensor error/9", the last slash is found, "9" becomes the code and "Sensor
                // error" remains as the text.
                int indexOfResultCode = status.lastIndexOf("/");
                // status text에 RC코드가 있는 경우.
                if (indexOfResultCode != -1) {
                    // Only the part after the final slash is parsed, so "a/b/12" gives code 12 and
                    // text "a/b".
                    String stringOfResultCode = status.substring(indexOfResultCode + 1/*"/" skip*/);
                    status = status.substring(0, indexOfResultCode);
                    try {
                        // A non-numeric suffix such as "a/x" leaves errorCode at -1, but the text
                        // has already been cut to "a".
                        errorCode = Integer.parseInt(stringOfResultCode);
                    } catch (Exception ignored) {
                    }
                }

                // Code 9 sets the finger-lock flag. Any other code, including -1 when there is no
                // slash or the parse fails, is recorded as an internal error.
                if (errorCode == 9) {
                    UserLocal_Normal_Activity.setFingerLock(activity, true);
                } else {
                    UserLocal_Normal_Activity.setInternalError(activity, true);
                }
                // The dialog shows the status with its code suffix removed, under the AlertTitle
                // string resource.
                activity.ShowDialog(activity, activity.getString(AuthenticatorHelper.getStringRes(activity, "AlertTitle")), status);
            }
        }
    }
}
