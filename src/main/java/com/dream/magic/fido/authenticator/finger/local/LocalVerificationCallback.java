/*
 * Receives the fingerprint device's registration and verification results for the local
 * verification screen and turns each one into a state change on that activity. On success it sets
 * the activity's UV token to either the keypad data or null, depending on whether a certificate is
 * ready and on the operation type. On failure it matches the status text without regard to case
 * and sets one flag for the matched case. It then opens the keypad, finishes the activity, or
 * passes code 0 to the activity's dialog listener. All state lives in the activity; the callback
 * holds only the reference given to its constructor.
 */
package com.dream.magic.fido.authenticator.finger.local;

import android.view.View;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.lib_authwrapper.Auth_callback;
import com.soltato.etc.TimeUtil;

/**
 * Local Verification - Callback (인증장치 등록, 인증결과 수신 이벤트)
 */
final class LocalVerificationCallback implements Auth_callback {

    /**
     * UserLocalVerificationActivity Class Object
     */
    private UserLocalVerificationActivity activity;

    /**
     * Constructor
     *
     * @param activity UserLocalVerificationActivity Class Object
     */
    public LocalVerificationCallback(UserLocalVerificationActivity activity) {
        this.activity = activity;
    }

    /**
     * onResultRegister - 인증장치 등록결과
     *
     * @param state  인증장치 등록 상태
     * @param status 인증장치 등록 상태에 대한 부연설명
     */
    @Override
    public final void onResultRegister(boolean state, String status) {
        // Timing stops before the branch, so it ends whether registration succeeded or failed.
        TimeUtil.timeEnd(" 인증장치 최초 등록 완료 ");
        FidoLog.debug(UserLocalVerificationActivity.getTag(activity), "[UserLocalVerificationActivity] 인증장치  최초 등록  완료 ");
        if (state) {
            TimeUtil.timeEnd("Authenticator Register view");
            // 일반FIDO 요청
            FidoLog.debug(UserLocalVerificationActivity.getTag(activity), "일반FIDO 요청");
            // The token is set only when the keypad data is non-null, so null data leaves the
            // token unchanged while the log line shows "null".
            byte[] tVKeypad = UserLocalVerificationActivity.getKeypadData(activity);
            if (UserLocalVerificationActivity.getKeypadData(activity) != null) {
                activity.setUVToken(tVKeypad);
            }
            // 비밀번호 값 자체는 로그에 남기지 않는다
            FidoLog.debug(UserLocalVerificationActivity.getTag(activity), "userPW is " + (tVKeypad != null ? "set" : "null"));
        } else {
            // A failed registration is recorded as a user cancel, and the flag is set before the
            // listener is called so the listener can read it.
            UserLocalVerificationActivity.setUserCancelled(activity, true);
            UserLocalVerificationActivity.getDialogListener(activity).onAlertResult((short) 0);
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
        TimeUtil.timeEnd(" 인증장치 인증 완료 ");
        FidoLog.debug(UserLocalVerificationActivity.getTag(activity), "[UserLocalVerificationActivity] 인증장치 인증 완료 ");
        if (state) {
            // Without a ready certificate, no keypad data is attached and the token is cleared to
            // null.
            if (!UserLocalVerificationActivity.isCertReady(activity)) {
                // 일반FIDO 요청
                FidoLog.debug(UserLocalVerificationActivity.getTag(activity), "일반FIDO 요청");
                activity.setUVToken(null);
            } else {
                // With a certificate ready, the finger-failed flag is set first. Operation type 0
                // then supplies the keypad data, skipped when it is null, and any other type
                // clears the token.
                UserLocalVerificationActivity.setFingerFailed(activity, true);
                byte[] tVKeypad = null;
                if (UserLocalVerificationActivity.getOpType(activity) == 0) {
                    tVKeypad = UserLocalVerificationActivity.getKeypadData(activity);
                    if (UserLocalVerificationActivity.getKeypadData(activity) != null) {
                        activity.setUVToken(tVKeypad);
                    }
                } else {
                    activity.setUVToken(null);
                }
            }
        } else {
            // Each failure branch calls a method on status, so failure callbacks need a non-null
            // status. Matching ignores case, so "authresult_usercancel" matches as well.
            if (!state && status.equalsIgnoreCase("AuthResult_UserCancel")) {
                // A cancel ends the flow when the operation type is 0 or no certificate is ready.
                // Otherwise the user moves to the keypad unless certificate checking is disabled.
                if (UserLocalVerificationActivity.getOpType(activity) == 0 || false == UserLocalVerificationActivity.isCertReady(activity)) {
                    // 일반인증장치 요청시(type 0), 지문입력 취소
                    UserLocalVerificationActivity.setUserCancelled(activity, true);
                    UserLocalVerificationActivity.getDialogListener(activity).onAlertResult((short) 0);
                } else {
                    if (!UserLocalVerificationActivity.isDisableVerifyCert(activity)) {
                        // 인증서가 준비된 상태에서 지문 인증을 취소하면 키패드 입력으로 전환
                        UserLocalVerificationActivity.openKeypad(activity);
                        // The auth icon is made visible together with the keypad, here and in the
                        // fallback branch below.
                        UserLocalVerificationActivity.getAuthIcon(activity).setVisibility(View.VISIBLE);
                    } else {
                        UserLocalVerificationActivity.setUserCancelled(activity, true);
                        UserLocalVerificationActivity.getDialogListener(activity).onAlertResult((short) 0);
                    }
                }
            } else if (!state && status.equalsIgnoreCase("AuthResult_Locking_Wait")) {
                // 지문 불일치로 잠금 대기인 경우
                UserLocalVerificationActivity.setNotMatchFinger(activity, true);
                // Lock wait finishes the activity directly and does not go through the dialog
                // listener.
                UserLocalVerificationActivity.finishWithResult(activity);
            } else if (!state && status.equalsIgnoreCase("AuthResult_MaxLockCountOver")) {
                // MaxLockCount에 의한 지문 사용 락인 경우
                UserLocalVerificationActivity.setMaxLockOver(activity, true);
                // This branch and the named-status branches below each set one activity flag, then
                // pass code 0 to the dialog listener.
                UserLocalVerificationActivity.getDialogListener(activity).onAlertResult((short) 0);
            } else if (!state && status.equalsIgnoreCase("AuthResult_IngnoreMaxLockCountSet")) {
                UserLocalVerificationActivity.setIgnoreMaxLock(activity, true);
                UserLocalVerificationActivity.getDialogListener(activity).onAlertResult((short) 0);
            } else if (!state && status.equalsIgnoreCase("AuthResult_ResetCallback")) {
                // 인증장치 초기화에 의한 인증장치 재등록인 경우
                UserLocalVerificationActivity.setRegSelected(activity, true);
                UserLocalVerificationActivity.getDialogListener(activity).onAlertResult((short) 0);
            } else if (!state && status.equalsIgnoreCase("AuthResult_TimeOut")) {
                UserLocalVerificationActivity.setUserCancelled(activity, true);
                // A timeout is recorded in the same way as a user cancel.
                UserLocalVerificationActivity.getDialogListener(activity).onAlertResult((short) 0);
            } else if (!state && status.equalsIgnoreCase("AuthResult_FingerChange")) {
                UserLocalVerificationActivity.setFingerChanged(activity, true);
                UserLocalVerificationActivity.getDialogListener(activity).onAlertResult((short) 0);
            } else {
                // 일반인증장치 인증시도시 실패의 경우(키패드로 처리 종료)
                if (UserLocalVerificationActivity.getOpType(activity) == 1) {
                    // 키패드 입력요청
                    UserLocalVerificationActivity.openKeypad(activity);
                    UserLocalVerificationActivity.getAuthIcon(activity).setVisibility(View.VISIBLE);
                } else {
                    // For an unmatched status with an operation type other than 1, such as 0, the
                    // failure is recorded as a user cancel.
                    UserLocalVerificationActivity.setUserCancelled(activity, true);
                    UserLocalVerificationActivity.getDialogListener(activity).onAlertResult((short) 0);
                }
            }
        }
    }
}
