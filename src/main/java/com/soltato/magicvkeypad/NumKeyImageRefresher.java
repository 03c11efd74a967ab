/*
 * A Runnable that redraws twelve key buttons from the KeypadController base list. Each image name
 * is the ds_btn_no_0 prefix plus byteToString of that entry. A name with no drawable disables the
 * key and shows the blank logo on the keyPadBg colour. Any other key is enabled with the selector
 * background. Both the button array and the base list must hold at least twelve entries.
 */
package com.soltato.magicvkeypad;

import android.widget.ImageButton;

final class NumKeyImageRefresher implements Runnable {
    private KeypadController keypadSetting;
    private ImageButton[] keyButtons;

    public NumKeyImageRefresher(KeypadController keypadSetting, ImageButton[] numKeyArray) {
        this.keypadSetting = keypadSetting;
        this.keyButtons = numKeyArray;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 0;
        while (i < 12) {
            String imageName = KeypadController.getResources(this.keypadSetting).ds_btn_no_0 + KeypadController.byteToString(((Byte) KeypadController.getBaseList(this.keypadSetting).get(i)).byteValue());
            this.keyButtons[i].setImageResource(KeypadController.getResources(this.keypadSetting).getDrawableId(imageName));
            // A resource name that resolves to no image leaves getDrawable null, and this is how
            // blank slots are detected.
            if (this.keyButtons[i].getDrawable() == null) {
                this.keyButtons[i].setEnabled(false);
                this.keyButtons[i].setBackgroundResource(KeypadController.getResources(this.keypadSetting).getColorId("keyPadBg"));
                this.keyButtons[i].setImageResource(KeypadController.getResources(this.keypadSetting).getDrawableId(KeypadController.getResources(this.keypadSetting).logo_keypad_blank));
            } else {
                this.keyButtons[i].setEnabled(true);
                this.keyButtons[i].setBackgroundResource(KeypadController.getResources(this.keypadSetting).getDrawableId(KeypadController.getResources(this.keypadSetting).ds_no_txt_bg_selector));
            }
            i++;
        }
    }
}
