/*
 * Routes clicks from the secure keypad to Passcode_UI. A clear button clears the inputs, and a
 * confirm button submits them. An input button masks the typed length on the named field and
 * stores the encrypted data for that field. When auto-verify is on and the length reaches
 * Passcode_Auth.mKeypadMaxLength, it hands the result to the screen for checking.
 */
package com.soltato.lib_passcode.ui;

import com.soltato.lib_passcode.Passcode_Auth;
import com.soltato.magicvkeypad.MagicVKeypadOnClickInterface;
import com.soltato.magicvkeypad.MagicVKeypadResult;

final class KeypadClickListener implements MagicVKeypadOnClickInterface {

    private Passcode_UI ui;

    /**
     * 생성자
     *
     * @param passcodeUI Passcode UI 인스턴스
     */
    public KeypadClickListener(Passcode_UI passcodeUI) {
        ui = passcodeUI;
    }

    /**
     * 버튼 클릭 처리
     *
     * @param result 키패드 결과
     */
    @Override
    public final void onMagicVKeypadClick(MagicVKeypadResult result) {

        // Button type 11 wipes the inputs and stops here, so no text or encrypted data is updated
        // for this click.
        if (result.getButtonType() == 11) {
            ui.clearInputsFor();
            return;
        }

        // Button type 10 triggers submission of the current inputs instead of updating a field.
        if (result.getButtonType() == 10) {
            ui.submitFor();
            return;
        }

        // Button type 12 carries input for one field, named by getFieldName, together with its
        // dummy and encrypted data.
        if (result.getButtonType() == 12) {
            // 비정상적인 명칭 방어
            if (null == result.getFieldName()) {
                return;
            } else {
                // 화면에 표시
                StringBuilder dumy = new StringBuilder(result.getDummyData().length());
                // setLength pads the builder with '\0' characters, so the replace below yields one
                // black circle per typed character; for example, four typed characters show as
                // four circles.
                dumy.setLength(result.getDummyData().length());
                String str = new String(dumy).replace("\0", "\u25CF");    // \u25CF Black Circle, \u2022 Bullet

                if (result.getFieldName().equals("FirstKey")) {
                    ui.getFirstInput().setText(str);
                    ui.setFirstEncrypted(result.getEncryptData());
                    ui.positionCursorFor("FirstKey");
                } else if (result.getFieldName().equals("SecondKey")) {
                    ui.getSecondInput().setText(str);
                    ui.setSecondEncrypted(result.getEncryptData());
                    ui.positionCursorFor("SecondKey");
                } else if (result.getFieldName().equals("PrePWKey")) {
                    ui.getPrePwInput().setText(str);
                    ui.setPrePwEncrypted(result.getEncryptData());
                    ui.positionCursorFor("PrePWKey");
                }

                // 자동 검증인 경우 최대 길이까지 입력되면 처리
                if (ui.isAutoVerify() && result.getDummyData().length() == Passcode_Auth.mKeypadMaxLength) {
                    // This runs for any non-null field name, including one that matched none of
                    // the three branches above and so updated no text or encrypted data.
                    ui.onKeypadInput(result.getFieldName(), result);
                }
            }
        }

    }

}
