package com.soltato.magicvkeypad;

import android.widget.ImageButton;

/**
 * Like NumKeyImageUpdater, but an imageless key gets the blank logo and the keypad background.
 * Keys with images get the no-text selector background.
 */
final class NumKeyImageRefresher implements Runnable {
    private KeypadHelper keypadSetting;
    private ImageButton[] keyButtons;

    public NumKeyImageRefresher(KeypadHelper keypadSetting, ImageButton[] numKeyArray) {
        this.keypadSetting = keypadSetting;
        this.keyButtons = numKeyArray;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = 0;
        while (i < 12) {
            String imageName = KeypadHelper.getResources(this.keypadSetting).dsBtnNo0 + KeypadHelper.byteToString(((Byte) KeypadHelper.getBaseList(this.keypadSetting).get(i)).byteValue());
            this.keyButtons[i].setImageResource(KeypadHelper.getResources(this.keypadSetting).getDrawableId(imageName));
            if (this.keyButtons[i].getDrawable() == null) {
                this.keyButtons[i].setEnabled(false);
                this.keyButtons[i].setBackgroundColor(KeypadHelper.getResources(this.keypadSetting).getColorId("keyPadBg"));
                this.keyButtons[i].setImageResource(KeypadHelper.getResources(this.keypadSetting).getDrawableId(KeypadHelper.getResources(this.keypadSetting).logoKeypadBlank));
            } else {
                this.keyButtons[i].setEnabled(true);
                this.keyButtons[i].setBackgroundResource(KeypadHelper.getResources(this.keypadSetting).getDrawableId(KeypadHelper.getResources(this.keypadSetting).dsNoTxtBgSelector));
            }
            i++;
        }
    }
}
