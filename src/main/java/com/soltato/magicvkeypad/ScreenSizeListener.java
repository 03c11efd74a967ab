/*
 * Global layout listener that measures the anchor bottom on each layout pass. When that value
 * differs from the stored full height and the layout is ready, it resizes the keypad to the new
 * value and passes the dirty flag.
 */
package com.soltato.magicvkeypad;

import android.view.ViewTreeObserver;

final class ScreenSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private VirtualKeypadController keypad;

  ScreenSizeListener(VirtualKeypadController vk) {
    this.keypad = vk;
  }

  public final void onGlobalLayout() {
    int i = VirtualKeypadController.measureAnchorBottom(this.keypad);

    if (VirtualKeypadController.getFullHeight(this.keypad) != i) {
      if (VirtualKeypadController.isLayoutReady(this.keypad)) {
        VirtualKeypadController.resizeKeypad(this.keypad, i, VirtualKeypadController.isLayoutDirty(this.keypad));
      }
    }
  }
}
