/*
 * Handles the result of an alert dialog on the normal local verification screen. Code 1004
 * restarts verification, code 12 asks the auth wrapper for a new registration, and any other code
 * closes the activity. If the restart throws ClassNotFoundException, the handler shows a new alert
 * dialog with the exception message.
 */
package com.dream.magic.fido.authenticator.finger.local;

import com.dream.magic.fido.authenticator.AuthenticatorHelper;

/**
 * AlertErrorActionHandler
 */
final class AlertErrorActionHandler implements AlertDialogFragment.AlertResultListener {

    /**
     * UserLocal_Normal_Activity Class Object
     */
    private UserLocal_Normal_Activity activity;

    /**
     * Constructor
     *
     * @param activity UserLocal_Normal_Activity Class Object
     */
    public AlertErrorActionHandler(UserLocal_Normal_Activity activity) {
        this.activity = activity;
    }

    /**
     * @param state Alert Dialog 결과
     */
    @Override
    public final void onAlertResult(short state) {
        // 지문입력 재시도
        if (state == 1004) {
            try {
                // 아래 catch 블록을 컴파일러가 허용하도록 남겨 둔 구문
                if (false) {
                    throw new ClassNotFoundException();
                }
                UserLocal_Normal_Activity.restartVerification(activity);
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
                // The exception message follows the digit 3 inside the parentheses, so a message
                // "x" gives "(3x)".
                String errMsg = "An error has occurred in the local authentication device.\nplease check it again.(" + 3 + ex.getMessage() + ")";
                if (!UserLocal_Normal_Activity.isKorean(activity)) {
                    errMsg = "로컬인증장치에 오류가 발생하였습니다.\n확인 후 다시 이용해 주세요.(" + ex.getMessage() + ")";
                }
                // The dialog title is the string resource looked up by the name AlertTitle when
                // the dialog is built.
                activity.ShowDialog(activity, activity.getString(AuthenticatorHelper.getStringRes(activity, "AlertTitle")), errMsg);
            }
        } else if (state == 12) {
            // The wrapper comes from a static accessor on the activity class, so no activity
            // instance is passed to it.
            UserLocal_Normal_Activity.getAuthWrapper().reqRegVerification();
        } else {
            // Every code other than 1004 and 12, such as 0, closes the activity.
            activity.finishActivity();
        }
    }
}
