/*
 * Long-click handler that asks the controller to post a visibility change with true, and consumes
 * the event by returning true.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class KeypadLongClickListener2 implements View.OnLongClickListener {
  private VirtualKeypadController keypad;

  KeypadLongClickListener2(VirtualKeypadController keypad) {
    this.keypad = keypad;
  }

  @Override
  public final boolean onLongClick(View view) {
    VirtualKeypadController.postVisibility(keypad, true);

    return true;
  }
}
