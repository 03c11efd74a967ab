/*
 * Runs on the main thread through resetInput to clear entered input. The key bytes are zeroed in
 * place before the reference is dropped, then the count, buffer and digits are reset. When built
 * with notify true, it also publishes the empty state (null data, empty digits, button type 12) to
 * the callback.
 */
package com.soltato.magicvkeypad;

final class ResetInputTask implements Runnable
{
  private KeypadController2 controller;
  private boolean notify;

  public ResetInputTask(KeypadController2 paramKeypadController2, boolean paramBoolean)
  {
    controller = paramKeypadController2;
    notify = paramBoolean;
  }

  public final void run()
  {
    if ((controller.getKeyData(controller) != null) && (controller.getKeyData(controller).length > 0))
    {
      for (int i=0;i< controller.getKeyData(controller).length;i++) {
        // 0으로 채운다.
        controller.getKeyData(controller)[i] = 0;
      }



    }

    controller.setKeyData(controller,null);
    controller.setInputCount(controller,0);
    controller.setInputBuffer(controller,"");
    controller.setDigits(controller,"");


    KeypadManager.clearBytes(null);
    if (notify)
    {

      controller.submitData(controller, controller.getKeyData(controller), controller.getDigits(controller));

      controller.getCallback(controller).onMagicVKeypadClick(controller.getResult(controller));
    }



    return;
  }
}
