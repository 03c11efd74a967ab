/*
 * Touch listener used when clickMode is true and accessibility is off. On press it highlights the
 * touched key plus three decoy keys chosen by pickRandomDigits. A move while the view is no longer
 * pressed sets touchActive and resets every shape. A release resets all shapes and, unless
 * touchActive is set, enters the key as the other key listeners do and reports button type 12. At
 * the limit it reports type 13 instead. It always returns false.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;

final class ShuffleTouchListener implements View.OnTouchListener
{
  private KeypadController2 controller;

  public ShuffleTouchListener(KeypadController2 paramKeypadController2)
  {
    controller = paramKeypadController2;
  }

  public final boolean onTouch(View view, MotionEvent motionEvent)
  {
    int[] arrayOfInt = new int[3];

    switch (motionEvent.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        controller.setTouchActive(controller, false);
        // Keys are highlighted only while under the limit; at the limit a press highlights
        // nothing.
        if ((controller.getMaxLength(controller) == -1) || (controller.getInputCount(controller) < controller.getMaxLength(controller)))
        {
          // Highlight the pressed key together with three decoy keys
          for (int n = 0; n < controller.getButtons(controller).length; n++)
          {
            if (view.getId() == controller.getButtons(controller)[n].getId())
            {
              controller.getButtons(controller)[n].setBackgroundResource(
                      controller.getIdLookup(controller).getDrawableId(controller.getIdLookup(controller).ds_widget_btn_pressed_shape));
              // If the view matches no button, the array stays {0, 0, 0} and button 0 is
              // highlighted three times.
              arrayOfInt = controller.pickRandomDigits(controller,n);
            }
          }
          // pickRandomDigits returns indices 0 to 9, so only the first ten buttons can be decoys.
          for (int i1 = 0; i1 < 3; i1++) {
            controller.getButtons(controller)[arrayOfInt[i1]].setBackgroundResource(
                    controller.getIdLookup(controller).getDrawableId(controller.getIdLookup(controller).ds_widget_btn_pressed_shape));
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // A move while the view is not pressed marks the touch as abandoned and clears all
        // highlights.
        if (!view.isPressed())
        {
          controller.setTouchActive(controller,true);

          for (int j = 0; j < controller.getButtons(controller).length; j++)
          {
            controller.getButtons(controller)[j].setBackgroundResource(
                    controller.getIdLookup(controller).getDrawableId(controller.getIdLookup(controller).ds_widget_btn_normal_shape));
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        // At the limit, the release reports type 13 through the callback and clears the
        // highlights, entering nothing.
        if ((controller.getMaxLength(controller) != -1) && (controller.getInputCount(controller) >= controller.getMaxLength(controller)))
        {
          if ((controller.getMaxLength(controller) == -1) || (controller.getInputCount(controller) >= controller.getMaxLength(controller)))
          {
            KeypadManager.clearBytes(controller.getCipher(controller).encryptInto(controller.getResult(controller).getEncryptData(), null));
            controller.getResult(controller).setButtonType(13);
            controller.getCallback(controller).onMagicVKeypadClick(controller.getResult(controller));
            for (int m = 0; m < controller.getButtons(controller).length; m++)
            {
              controller.getButtons(controller)[m].setBackgroundResource(
                      controller.getIdLookup(controller).getDrawableId(controller.getIdLookup(controller).ds_widget_btn_normal_shape));
            }
          }
          break;
        }

        int ki = -1;
        for (int i = 0; i < controller.getButtons(controller).length; i++) {
          if (view.getId() == controller.getButtons(controller)[i].getId()) {
            ki = i;
          }
        }

        // 128 is TYPE_VIEW_HOVER_ENTER, sent for the released key.
        if (ki != -1) {
          controller.getButtons(controller)[ki].sendAccessibilityEvent(128);
        }

        // Highlights are cleared before the slide-off check, so they reset even when nothing is
        // entered.
        for (int i = 0; i < controller.getButtons(controller).length; i++) {
          controller.getButtons(controller)[i].setBackgroundResource(
                  controller.getIdLookup(controller).getDrawableId(controller.getIdLookup(controller).ds_widget_btn_normal_shape));
        }

        if (controller.isTouchActive(controller)) {
          break;
        }

        controller.getStyleHandler(controller).removeMessages(0);

        // ki is the released key's index, or -1 if no button matched, and is passed on as it is.
        controller.setKeyData(controller, controller.getCipher(controller).appendListByte(ki, controller.getLayoutHelper(controller).getDisplayValues(), controller.getKeyData(controller)));
        // One random digit per key keeps the digits length equal to the count.
        controller.setDigits(controller, controller.getDigits(controller) + String.valueOf((int)(10.0D * Math.random())));
        controller.setInputCount(controller, 1 + controller.getInputCount(controller));
        controller.submitData(controller, controller.getKeyData(controller), controller.getDigits(controller));
        controller.getResult(controller).setFieldName(controller.getText(controller));
        controller.getResult(controller).setButtonType(12);


        controller.getCallback(controller).onMagicVKeypadClick(controller.getResult(controller));
        break;
    }
    return false;
  }


}
