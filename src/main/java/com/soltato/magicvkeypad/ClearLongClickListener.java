/*
 * Long-pressing the delete key clears all entered input through resetInput(true), which also
 * notifies the callback; returning true consumes the long press so no ordinary click follows.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ClearLongClickListener implements View.OnLongClickListener
{
  private KeypadController2 controller;

  public ClearLongClickListener(KeypadController2 paramKeypadController2)
  {
    controller = paramKeypadController2;
  }

  public final boolean onLongClick(View view)
  {
    if (view.getId() == controller.getIdLookup(controller).getViewId(controller.getIdLookup(controller).key_widget_delete)) {
      controller.resetInput(true);
    }
    return true;
  }
}
