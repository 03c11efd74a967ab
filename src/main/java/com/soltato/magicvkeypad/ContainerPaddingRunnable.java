/*
 * Only when the settings report a tablet, pads the keypad container left and right by the
 * controller's button size in pixels, with no top or bottom padding, and sets a light grey
 * background. Otherwise it does nothing.
 */
package com.soltato.magicvkeypad;

import android.graphics.Color;

final class ContainerPaddingRunnable implements Runnable {
    private MagicVKeypadController owner;

    public ContainerPaddingRunnable(MagicVKeypadController controller) {
        owner = controller;
    }

    @Override
    public final void run() {
        if(MagicVKeypadController.getSettingsHolder(owner).isTablet()) {
            MagicVKeypadController.getKeypadContainer(owner).setPadding(MagicVKeypadController.getButtonSizePx(owner), 0, MagicVKeypadController.getButtonSizePx(owner), 0);
            MagicVKeypadController.getKeypadContainer(owner).setBackgroundColor(Color.parseColor("#F5F5F5"));
        }
    }
}
