/*
 * Touch listener that returns true for every event, so the view's own touch handling and click
 * handling never run.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;

final class CharActivityNoOpTouchListener implements View.OnTouchListener {
  private DSCharActivity activity;

  public CharActivityNoOpTouchListener(DSCharActivity activity) {
    this.activity = activity;
  }

  public final boolean onTouch(View view, MotionEvent event) {
    return true;
  }
}
