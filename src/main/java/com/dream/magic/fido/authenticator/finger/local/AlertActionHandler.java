/*
 * Maps the result code of an alert dialog to the next step of the local verification screen: a
 * fresh fingerprint attempt, the keypad, a new registration request, or finishing with the result.
 * It holds only the activity it was built with and calls that activity's static helpers.
 */
package com.dream.magic.fido.authenticator.finger.local;

/**
 * AlertActionHandler
 */
final class AlertActionHandler implements AlertDialogFragment.AlertResultListener {

    /**
     * UserLocalVerificationActivity Class Object
     */
    private UserLocalVerificationActivity activity;

    /**
     * Constructor
     *
     * @param activity UserLocalVerificationActivity Class Object
     */
    public AlertActionHandler(UserLocalVerificationActivity activity) {
        this.activity = activity;
    }

    /**
     * @param state Alert Dialog 결과
     */
    @Override
    public final void onAlertResult(short state) {
        // 지문입력 재시도
        if (state == 1004) {
            UserLocalVerificationActivity.startVerify(activity);
            // 키패드 입력
        } else if (state == 1003) {
            UserLocalVerificationActivity.openKeypad(activity);
        } else if (state == 12) {
            UserLocalVerificationActivity.getAuthWrapper().reqRegVerification();
        } else {
            // Every code other than 1004, 1003 and 12, including 0, ends up here.
            UserLocalVerificationActivity.finishWithResult(activity);
        }
    }
}
