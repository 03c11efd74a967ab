package com.soltato.lib_passcode.ui;

import android.os.Handler;

import com.soltato.magicvkeypad.MagicVKeypadOnClickInterface;
import com.soltato.magicvkeypad.MagicVKeypadResult;

final class SquareKeypadClickListener implements MagicVKeypadOnClickInterface {

    public final Passcode_UI_Square ui;

    public SquareKeypadClickListener(Passcode_UI_Square ui) {
        this.ui = ui;
    }

    @Override
    public final void onMagicVKeypadClick(MagicVKeypadResult result) {

        if (result.getButtonType() == 11) {
            ui.resetAllExternal();
            return;
        }

        if (result.getButtonType() == 12) {
            // 비정상적인 명칭 방어
            if (null == result.getFieldName()) {
                return;
            } else {
                // 화면에 표시

                int keypad_size = result.getDummyData().length();

                // Each box up to getMaxLength shows a dot if a character has been entered there.
                // For example, 3 of 6 entered gives three dot boxes, then three empty boxes.
                for (int i = 0; i < ui.getMaxLength(); i++) {
                    ui.getInputBoxes()[i].setBackgroundResource(PasscodeValidator.getDrawableResId(ui.getInputContext(), (i < keypad_size) ? "pw_box_dot" : "pw_box"));
                }

                if (result.getFieldName().equalsIgnoreCase("originInputPw")) {
                    ui.setOriginInput(result.getEncryptData());
                } else if (result.getFieldName().equalsIgnoreCase("reInputPw")) {
                    ui.setConfirmInput(result.getEncryptData());
                } else {
                    ui.setFirstInput(result.getEncryptData());
                }

                if (keypad_size == ui.getMaxLength()) {
                    // Completion is posted to the current thread's looper, so it runs after this
                    // click callback has returned.
                    new Handler().post(new SquareDeferredRunnable(this));
                }
            }
        }
    }

}
