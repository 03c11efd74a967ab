/*
 * Builds the keys on the controller's key renderer and copies the results into the controller. The
 * type is set to 2 before createKeys, so the keys are built for that type. The two button arrays
 * and both layout params are then read back, and bindButtons runs last, after every array is
 * stored.
 */
package com.soltato.magicvkeypad;

final class InitKeypadRunnable implements Runnable {
  private VirtualKeypadController keypad;

  public InitKeypadRunnable(VirtualKeypadController keypad) {
    this.keypad = keypad;
  }

  @Override
  public final void run() {
    VirtualKeypadController.getKeyRenderer(this.keypad).setKeypadType(2);
    VirtualKeypadController.getKeyRenderer(this.keypad).createKeys();
    VirtualKeypadController.setLetterButtons(this.keypad, VirtualKeypadController.getKeyRenderer(this.keypad).createButtonArray());
    VirtualKeypadController.setDigitButtons(this.keypad, VirtualKeypadController.getKeyRenderer(this.keypad).collectAllButtons());
    VirtualKeypadController.setKeypadParams(this.keypad, VirtualKeypadController.getKeyRenderer(this.keypad).getKeypadParams());
    VirtualKeypadController.setBottomParams(this.keypad, VirtualKeypadController.getKeyRenderer(this.keypad).getBottomParams());
    VirtualKeypadController.bindButtons(this.keypad);
  }
}
