/*
 * Touch listener that returns true for every event, so the view's own touch handling and click
 * handling never run.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;

final class KeypadOverlayTouchListener implements View.OnTouchListener {
  private VirtualKeypadController keypad;

  public KeypadOverlayTouchListener(VirtualKeypadController keypad) {
    this.keypad = keypad;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    return true;
  }
}
