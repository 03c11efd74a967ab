/*
 * Hides the virtual keypad by setting the overlay, keypad layout and root layout to GONE and then
 * redrawing the root. In landscape (orientation 2) the bottom bar height goes back to WRAP_CONTENT
 * (-2). This undoes the fixed half-display height that ShowKeypadRunnable gives it in landscape.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.widget.RelativeLayout;

final class HideKeypadRunnable2 implements Runnable {
  private VirtualKeypadController keypad;

  public HideKeypadRunnable2(VirtualKeypadController keypad) {
    this.keypad = keypad;
  }

  public final void run() {
    VirtualKeypadController.getOverlayLayout(this.keypad).setVisibility(View.GONE);
    VirtualKeypadController.getKeypadLayout(this.keypad).setVisibility(View.GONE);
    VirtualKeypadController.getRootLayout(this.keypad).setVisibility(View.GONE);
    VirtualKeypadController.getRootLayout(this.keypad).invalidate();

    if (VirtualKeypadController.getContext(this.keypad).getResources().getConfiguration().orientation == 2) {
      RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)VirtualKeypadController.getBottomBar(this.keypad).getLayoutParams();
      localLayoutParams.height = -2;
      VirtualKeypadController.getBottomBar(this.keypad).setLayoutParams(localLayoutParams);
      VirtualKeypadController.getBottomBar(this.keypad).invalidate();
    }
  }
}
