/*
 * One-shot global layout listener that ShowKeypadTask2 adds to the first button. On the next
 * layout it clears rotationPending if the screen is in portrait (orientation 1,
 * Configuration.ORIENTATION_PORTRAIT), then unregisters itself, so it runs once per registration.
 */
package com.soltato.magicvkeypad;

import android.view.ViewTreeObserver;

final class OrientationLayoutListener2 implements ViewTreeObserver.OnGlobalLayoutListener {
  private ShowKeypadTask2 showTask;

  public OrientationLayoutListener2(ShowKeypadTask2 showKeypadTask) {
    showTask = showKeypadTask;
  }

  public final void onGlobalLayout() {
    if ((showTask.controller.getRotationPending(showTask.controller)) &&
            (showTask.controller.getContext(showTask.controller).getResources().getConfiguration().orientation == 1)) {
      showTask.controller.setRotationPending(showTask.controller,false);
    }

    KeypadController2.getButtons(showTask.controller)[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
  }
}
