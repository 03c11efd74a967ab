package com.dream.magic.fido.authenticator.finger.local;

import android.text.method.PasswordTransformationMethod;

import com.dream.magic.lib_authwrapper.keypadwrapper.VKeypadViewInterface;

/**
 * 가상키패드 버튼 클릭 이벤트 Listener
 */
final class KeypadClickListener implements VKeypadViewInterface {

    /**
     * UserLocalVerificationActivity Class Object
     */
    private UserLocalVerificationActivity activity;

    /**
     * Constructor
     *
     * @param activity UserLocalVerificationActivity Class Object
     */
    public KeypadClickListener(UserLocalVerificationActivity activity) {
        this.activity = activity;
    }

    /**
     * 가상키패드 버튼(확인, 취소 등) 클릭시 발생하는 이벤트를 처리한다.
     *
     * @param keyCode 가상키패드 버튼의 key value
     */
    @Override
    public final void onClickViewBtn(int keyCode) {
        // Key 105 confirms. Key 100 hides the keypad, or cancels instead when back is hidden. Any
        // other key only refreshes the masked dummy text.
        if (keyCode == 105) {
            activity.onClickConfirm(null);
        } else if (keyCode == 100) {
            if (!UserLocalVerificationActivity.isHideBack(activity)) {
                // 가상키패드 숨기기
                UserLocalVerificationActivity.closeKeypad(activity);
            } else {
                activity.onClickCancel(null);
            }
        } else {
            // dummy data 출력
            if (!UserLocalVerificationActivity.isHideBack(activity)) {
                // The field shows the keypad's dummy data, not the typed input, masked by a
                // password transformation. Nothing changes while back is hidden.
                UserLocalVerificationActivity.getPasscodeInput(activity).setText(UserLocalVerificationActivity.getKeypad(activity).getDummyData());
                PasswordTransformationMethod passwordTransformationMethod = new PasswordTransformationMethod();

                UserLocalVerificationActivity.getPasscodeInput(activity).setTransformationMethod(passwordTransformationMethod);
            }
        }
    }
}
