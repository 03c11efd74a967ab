/*
 * Clears all keypad input held by the controller, empties the display and hides the submit button.
 * When built with true, it then reports the reset to the click listener.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ResetInputRunnable implements Runnable {
  private VirtualKeypadController keypad;
  private boolean notifyAfterReset;

  public ResetInputRunnable(VirtualKeypadController paramVirtualKeypadController, boolean paramBoolean) {
    this.keypad = paramVirtualKeypadController;
    this.notifyAfterReset = paramBoolean;
  }

  @Override
  public final void run() {
    // The encrypted bytes are overwritten with zeros before the reference is dropped, so the old
    // input does not linger in that array.
    if ((VirtualKeypadController.getEncryptedInput(this.keypad) != null) && (VirtualKeypadController.getEncryptedInput(this.keypad).length > 0)) {
      int i = 0;

      for (int j = VirtualKeypadController.getEncryptedInput(this.keypad).length; i < j; ++i)
        VirtualKeypadController.getEncryptedInput(this.keypad)[i] = 0;
    }
    VirtualKeypadController.setEncryptedInput(this.keypad, null);
    VirtualKeypadController.setMaskedText(this.keypad, "");
    VirtualKeypadController.setInputSnapshot(this.keypad, "");
    VirtualKeypadController.setKeyOffset(this.keypad, 0);
    VirtualKeypadController.getDisplayView(this.keypad).setText("");
    VirtualKeypadController.getSubmitButton(this.keypad).setVisibility(View.GONE);

    // The result is sent after the reset, so it carries the null input and the empty snapshot,
    // with button type 12.
    if (this.notifyAfterReset) {
      VirtualKeypadController.getResultHolder(this.keypad).setButtonType(12);
      VirtualKeypadController.sendResult(this.keypad, VirtualKeypadController.getEncryptedInput(this.keypad), VirtualKeypadController.getInputSnapshot(this.keypad));
      // The listener receives the same result holder object that was just updated.
      VirtualKeypadController.getClickListener(this.keypad).onMagicVKeypadClick(VirtualKeypadController.getResultHolder(this.keypad));
    }
  }
}
