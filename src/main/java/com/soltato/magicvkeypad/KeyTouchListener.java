/*
 * Default touch listener for the digit buttons when accessibility is off and shuffle mode is not
 * chosen. A down event clears the controller's touchActive flag, and a move while the view is no
 * longer pressed sets it, so a release after sliding off the key enters nothing. A release either
 * reports the input limit with button type 13 or enters the key in the same order as
 * KeyClickListener does. It always returns false, so the button's own touch handling still runs.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;

final class KeyTouchListener implements View.OnTouchListener
{
  private KeypadController2 controller;

  public KeyTouchListener(KeypadController2 paramKeypadController2)
  {
    controller = paramKeypadController2;
  }

  public final boolean onTouch(View view, MotionEvent motionEvent)
  {
    switch (motionEvent.getAction())
    {

      case MotionEvent.ACTION_DOWN:
        controller.setTouchActive(controller, false);
        break;
      case MotionEvent.ACTION_MOVE:
        if (!view.isPressed())
        {
          controller.setTouchActive(controller, true);
        }
        break;
      case MotionEvent.ACTION_UP:
        // At the limit (maxLength not -1 and the count reached), the release only reports type 13
        // and returns.
        if ((controller.getMaxLength(controller) != -1) && (controller.getInputCount(controller) >= controller.getMaxLength(controller)))
        {
          if ((controller.getMaxLength(controller) == -1) || (controller.getInputCount(controller) < controller.getMaxLength(controller))) {
            return false;
          }
          KeypadManager.clearBytes(controller.getCipher(controller).encryptInto(controller.getResult(controller).getEncryptData(), null));

          controller.getResult(controller).setButtonType(13);




          controller.getCallback(controller).onMagicVKeypadClick(controller.getResult(controller));


          return false;
        }

        int i = -1;
        for (int j = 0; j < controller.getButtons(controller).length; j++)
        {
          if (view.getId() == controller.getButtons(controller)[j].getId()) {
            // Restores the selector background on the released key before the slide-off check, so
            // it is reset even when no key is entered.
            controller.getButtons(controller)[j].setBackgroundResource(controller.getIdLookup(controller).getDrawableId(controller.getIdLookup(controller).ds_widget_bg_selector));
            i = j;
          }
        }
        if (i != -1) {
          controller.getButtons(controller)[i].sendAccessibilityEvent(128);
        }

        if (controller.isTouchActive(controller)) {
          return false;
        }
        controller.getStyleHandler(controller).removeMessages(0);


        // Passes the pressed index, the shuffled display values and the current key data to the
        // cipher, and stores what it returns as the new key data.
        controller.setKeyData(controller,controller.getCipher(controller).appendListByte(i, controller.getLayoutHelper(controller).getDisplayValues(), controller.getKeyData(controller)));



        controller.setDigits(controller,controller.getDigits(controller) + String.valueOf((int)(10.0D * Math.random())));
        controller.setInputCount(controller,1 + controller.getInputCount(controller));
        controller.submitData(controller,controller.getKeyData(controller), controller.getDigits(controller));
        controller.getResult(controller).setFieldName(controller.getText(controller));
        controller.getResult(controller).setButtonType(12);

        controller.getCallback(controller).onMagicVKeypadClick(controller.getResult(controller));
        break;
    }
    return false;
  }
}
