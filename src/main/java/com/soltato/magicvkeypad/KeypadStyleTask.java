/*
 * Posted by applyKeypadStyle on the style handler. On tablets it pads the keypad layout left and
 * right by the controller's 80 dp padding and sets a light grey background; on phones it changes
 * nothing.
 */
package com.soltato.magicvkeypad;

import android.graphics.Color;

final class KeypadStyleTask implements Runnable
{
  private KeypadController2 controller;

  public KeypadStyleTask(KeypadController2 paramKeypadController2)
  {
    controller = paramKeypadController2;
  }

  public final void run()
  {
    if (controller.getDeviceChecker(controller).isTablet().equals(true))
    {
      controller.getKeypadLayout(controller).setPadding(controller.getPadding(controller), 0, controller.getPadding(controller), 0);
      controller.getKeypadLayout(controller).setBackgroundColor(Color.parseColor("#F5F5F5"));
    }

  }
}
