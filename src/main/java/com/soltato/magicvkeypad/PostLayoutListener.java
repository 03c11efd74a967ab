/*
 * One-shot layout listener that ShowKeypadRunnable adds on the first show. After the next layout
 * pass it creates the overlay and the popup button, then unregisters itself so it runs only once.
 */
package com.soltato.magicvkeypad;

import android.view.ViewTreeObserver;

final class PostLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  private ShowKeypadRunnable owner;

  PostLayoutListener(ShowKeypadRunnable paramShowKeypadRunnable) {
    this.owner = paramShowKeypadRunnable;
  }

  public final void onGlobalLayout() {
    VirtualKeypadController.createOverlay(owner.keypad);
    VirtualKeypadController.createPopupButton(owner.keypad);

    VirtualKeypadController.getBottomBar(this.owner.keypad).getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
