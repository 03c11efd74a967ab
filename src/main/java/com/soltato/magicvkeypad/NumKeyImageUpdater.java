/*
 * Like NumKeyImageRefresher, sets twelve key images from the base list. A key with no drawable is
 * disabled and given the normal-shape background, but its image is not replaced. An enabled key
 * keeps its current background.
 */
package com.soltato.magicvkeypad;

import android.widget.ImageButton;

final class NumKeyImageUpdater implements Runnable {
    private KeypadController keypadSetting;
    private ImageButton[] keyButtons;

    public NumKeyImageUpdater(KeypadController keypadSetting, ImageButton[] numKeyArray) {
        this.keypadSetting = keypadSetting;
        this.keyButtons = numKeyArray;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 0;
        while (i < 12) {
            String imageName = KeypadController.getResources(this.keypadSetting).ds_btn_no_0 + KeypadController.byteToString(((Byte) KeypadController.getBaseList(this.keypadSetting).get(i)).byteValue());
            this.keyButtons[i].setImageResource(KeypadController.getResources(this.keypadSetting).getDrawableId(imageName));
            if (this.keyButtons[i].getDrawable() == null) {
                this.keyButtons[i].setEnabled(false);
                this.keyButtons[i].setBackgroundResource(KeypadController.getResources(this.keypadSetting).getDrawableId(KeypadController.getResources(this.keypadSetting).ds_widget_btn_normal_shape));
            } else {
                this.keyButtons[i].setEnabled(true);
            }
            i++;
        }
    }
}
