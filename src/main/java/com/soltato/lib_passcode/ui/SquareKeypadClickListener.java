/*
 * Routes secure keypad clicks for the square-box passcode screen. A clear button resets all
 * inputs. An input button shades one box per typed character and stores the encrypted data under
 * the field it names. Once the typed length equals the screen's maximum length, it defers the
 * completion call.
 */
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

        // Button type 11 resets every input and stops here. Button types other than 11 and 12 are
        // ignored by this listener.
        if (result.getButtonType() == 11) {
            Passcode_UI_Square.callResetAllInputs(ui);
            return;
        }

        if (result.getButtonType() == 12) {
            // 비정상적인 명칭 방어
            if (null == result.getFieldName()) {
                return;
            } else {
                // 화면에 표시

                int keypad_size = result.getDummyData().length();

                // Each box below the typed length gets the dot drawable and the rest get the plain
                // box; for example, with a maximum of 6 and 4 typed, boxes 0 to 3 show dots and
                // boxes 4 and 5 stay empty.
                for (int i = 0; i < Passcode_UI_Square.getMaxLength(ui); i++) {
                    Passcode_UI_Square.getInputBoxes(ui)[i].setBackgroundResource(PasscodeValidator.getDrawableResId(Passcode_UI_Square.getInputContext(ui), (i < keypad_size) ? "pw_box_dot" : "pw_box"));
                }

                // Field names are compared without case, and any name other than originInputPw or
                // reInputPw is stored as the first input.
                if (result.getFieldName().equalsIgnoreCase("originInputPw")) {
                    Passcode_UI_Square.setOriginInput(ui, result.getEncryptData());
                } else if (result.getFieldName().equalsIgnoreCase("reInputPw")) {
                    Passcode_UI_Square.setConfirmInput(ui, result.getEncryptData());
                } else {
                    Passcode_UI_Square.setFirstInput(ui, result.getEncryptData());
                }

                if (keypad_size == Passcode_UI_Square.getMaxLength(ui)) {
                    // The no-argument Handler uses the current thread's Looper, so completion runs
                    // after this click callback returns rather than inside it.
                    new Handler().post(new SquareDeferredRunnable(this));
                }
            }
        }
    }

}
