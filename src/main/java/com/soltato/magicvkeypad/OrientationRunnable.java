/*
 * In portrait (orientation 1) it resizes the keypad to the screen height, passing true, unless the
 * controller flag is already set, and then sets that flag. Later runs skip the resize while the
 * flag stays set; other orientations do nothing.
 */
package com.soltato.magicvkeypad;

final class OrientationRunnable implements Runnable {
  private VirtualKeypadController keypad;

  public OrientationRunnable(VirtualKeypadController keypad) {
    this.keypad = keypad;
  }

  @Override
  public final void run() {
    if (VirtualKeypadController.getContext(this.keypad).getResources().getConfiguration().orientation == 1) {
      if (!VirtualKeypadController.getLandscapeFlag(this.keypad)) {
        VirtualKeypadController.resizeKeypad(keypad, VirtualKeypadController.getScreenHeight(this.keypad), true);
      }
      VirtualKeypadController.setLandscapeFlag(keypad, true);
    }
  }
}
