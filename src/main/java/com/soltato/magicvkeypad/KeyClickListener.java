/*
 * Click listener that bindListeners gives the digit buttons when system accessibility is on. At
 * the input limit a click only reports button type 13. Otherwise the pressed key goes into the
 * controller's key data, a random digit goes onto the digits string, the count rises and button
 * type 12 is reported through the shared result and callback.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class KeyClickListener implements View.OnClickListener
{
  private KeypadController2 controller;

  public KeyClickListener(KeypadController2 paramKeypadController2)
  {
    controller = paramKeypadController2;
  }

  public final void onClick(View paramView)
  {
    // maxLength -1 means no limit; otherwise a click at or over the limit adds nothing and only
    // reports type 13.
    if ((controller.getMaxLength(controller) != -1) && (controller.getInputCount(controller) >= controller.getMaxLength(controller)))
    {
      if ((controller.getMaxLength(controller) == -1) || (controller.getInputCount(controller) < controller.getMaxLength(controller))) {
        return;
      }
      KeypadManager.clearBytes(controller.getCipher(controller).encryptInto(controller.getResult(controller).getEncryptData(), null));



      controller.getResult(controller).setButtonType(13);






      controller.getCallback(controller).onMagicVKeypadClick(controller.getResult(controller));


      return;
    }

    int i = -1;
    // The loop has no condition; it ends inside the body once j passes the last button, leaving i
    // as the last matching index or -1.
    for ( int j = 0; ; j++)
    {
      if (j >= controller.getButtons(controller).length)
      {
        if (i != -1) {
          // 128 is AccessibilityEvent.TYPE_VIEW_HOVER_ENTER, sent for the clicked key.
          controller.getButtons(controller)[i].sendAccessibilityEvent(128);
        }
        controller.getStyleHandler(controller).removeMessages(0);
        controller.setKeyData(
                controller,
                controller.getCipher(controller).appendListByte(i, controller.getLayoutHelper(controller).getDisplayValues(), controller.getKeyData(controller))
        );
        // One random digit from 0 to 9 per key keeps the digits length equal to the count; it is
        // unrelated to the key pressed.
        controller.setDigits(controller, controller.getDigits(controller) + String.valueOf((int)(10.0D * Math.random())));
        controller.setInputCount(controller, 1 + controller.getInputCount(controller));
        controller.submitData(controller, controller.getKeyData(controller), controller.getDigits(controller));
        controller.getResult(controller).setFieldName(controller.getText(controller));
        controller.getResult(controller).setButtonType(12);




        controller.getCallback(controller).onMagicVKeypadClick(controller.getResult(controller));
        break;
      }
      if (paramView.getId() == controller.getButtons(controller)[j].getId()) {
        i = j;
      }
    }
  }
}
