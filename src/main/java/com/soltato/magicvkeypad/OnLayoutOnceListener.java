/*
 * One-shot layout listener registered by ShowKeypadRunnable. After the next global layout it
 * resizes the keypad to the stored screen height, passing false, then removes itself so it runs
 * only once.
 */
package com.soltato.magicvkeypad;

import android.view.ViewTreeObserver;

final class OnLayoutOnceListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private ShowKeypadRunnable owner;

  OnLayoutOnceListener(ShowKeypadRunnable paramShowKeypadRunnable) {
    this.owner = paramShowKeypadRunnable;
  }

  public final void onGlobalLayout() {
    VirtualKeypadController.resizeKeypad(owner.keypad, VirtualKeypadController.getScreenHeight(owner.keypad), false);

    VirtualKeypadController.getBottomBar(this.owner.keypad).getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
