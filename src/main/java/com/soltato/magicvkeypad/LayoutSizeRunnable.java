/*
 * Pins the root layout to the parent's bottom edge and sizes the keypad layout to full width, with
 * a height derived from the stored screen height.
 */
package com.soltato.magicvkeypad;

import android.widget.RelativeLayout;

final class LayoutSizeRunnable implements Runnable {
  private VirtualKeypadController keypad;

  public LayoutSizeRunnable(VirtualKeypadController keypad) {
    this.keypad = keypad;
  }

  @Override
  public final void run() {
    // Rule 12 is RelativeLayout.ALIGN_PARENT_BOTTOM.
    VirtualKeypadController.getRootParams(this.keypad).addRule(12);
    VirtualKeypadController.getRootLayout(this.keypad).setLayoutParams(VirtualKeypadController.getRootParams(this.keypad));

    // Phones use a twelfth of the screen height up to 2048 px and a fifteenth above it. Tablets
    // use a fifteenth up to 2048 px and a twentieth above it. Example: a phone at 1920 gives 160,
    // and a tablet at 2560 gives 128.
    if (!VirtualKeypadController.getOrientationChecker(this.keypad).isTablet()) {
      if (VirtualKeypadController.getScreenHeight(this.keypad) <= 2048)
        VirtualKeypadController.setBottomBarHeight(this.keypad, VirtualKeypadController.getScreenHeight(this.keypad) / 12);
      else
        VirtualKeypadController.setBottomBarHeight(this.keypad, VirtualKeypadController.getScreenHeight(this.keypad) / 15);
    } else {
      if (VirtualKeypadController.getScreenHeight(this.keypad) > 2048) {
        VirtualKeypadController.setBottomBarHeight(this.keypad, VirtualKeypadController.getScreenHeight(this.keypad) / 20);
      } else {
        VirtualKeypadController.setBottomBarHeight(this.keypad, VirtualKeypadController.getScreenHeight(this.keypad) / 15);
      }
    }

    // -1 is MATCH_PARENT, so the keypad spans the full width and takes the computed height.
    VirtualKeypadController.setKeypadParams(this.keypad, new RelativeLayout.LayoutParams(-1, VirtualKeypadController.getBottomBarHeight(this.keypad)));
    VirtualKeypadController.getKeypadLayout(this.keypad).setLayoutParams(VirtualKeypadController.getKeypadParams(this.keypad));
  }
}
