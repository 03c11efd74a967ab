/*
 * Posted by show(), it makes the keypad layout visible and redraws it. On the first show after
 * setup, or while rotationPending is set, it attaches an OrientationLayoutListener2 to the first
 * button. needsSetup is then cleared; the controller field is public so that listener can reach
 * it.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ShowKeypadTask2 implements Runnable
{
  public final KeypadController2 controller;
  public ShowKeypadTask2(KeypadController2 paramKeypadController2)
  {
    controller = paramKeypadController2;
  }

  public final void run()
  {


    controller.getKeypadLayout(controller).setVisibility(View.VISIBLE);
    controller.getKeypadLayout(controller).invalidate();
    if (((controller.getNeedsSetup(controller).booleanValue() != false) || (controller.getRotationPending(controller).booleanValue() != false)))
    {
      controller.getButtons(controller)[0].getViewTreeObserver().addOnGlobalLayoutListener(new OrientationLayoutListener2(this));
    }
    controller.setNeedsSetup(controller, Boolean.valueOf(false));


  }
}
