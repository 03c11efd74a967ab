/*
 * Posted by hide() on the controller's hide handler, it sets the keypad layout to GONE on the main
 * thread.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class HideKeypadTask2 implements Runnable
{
  private KeypadController2 controller;

  public HideKeypadTask2(KeypadController2 paramKeypadController2)
  {
    controller = paramKeypadController2;
  }

  public final void run()
  {

    controller.getKeypadLayout(controller).setVisibility(View.GONE);
  }
}
