/*
 * Handles taps on the delete and OK keys, working through KeypadController2's state, shared result
 * and callback. A non-empty controller text is first copied into the result's field name. Delete,
 * when keys have been entered, shortens the key data and the digits string by one, republishes
 * them and notifies. OK stores the encrypted data with button type 10 and notifies.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ActionClickListener2 implements View.OnClickListener
{
  private KeypadController2 controller;

  public ActionClickListener2(KeypadController2 paramKeypadController2)
  {
    controller = paramKeypadController2;
  }

  public final void onClick(View view)
  {
    int i = view.getId();

    if ((controller.getText(controller) != null) && (!controller.getText(controller).equalsIgnoreCase(""))) {
      controller.getResult(controller).setFieldName(controller.getText(controller));
    }

    if (i == controller.getIdLookup(controller).getViewId(controller.getIdLookup(controller).key_widget_delete)) {
      if (controller.getInputCount(controller) > 0) {

        // decryptPrefix receives the count from before this delete; the count drops only after the
        // callback has run.
        controller.setKeyData(controller, controller.getCipher(controller).decryptPrefix(controller.getKeyData(controller), controller.getInputCount(controller)));



        // digits holds one character per entered key, so dropping its last character keeps it in
        // step with the count.
        controller.setDigits(controller, controller.getDigits(controller).substring(0, -1 + controller.getDigits(controller).length()));
        controller.submitData(controller, controller.getKeyData(controller), controller.getDigits(controller));



        controller.getCallback(controller).onMagicVKeypadClick(controller.getResult(controller));

        controller.setInputCount(controller,controller.getInputCount(controller)-1);

      }


    }
    else if (i == controller.getIdLookup(controller).getViewId(controller.getIdLookup(controller).num_widget_key_ok)) {


      controller.getResult(controller).setEncryptData(controller.fetchEncryptedData(controller));


      controller.getResult(controller).setButtonType(10);


      controller.getCallback(controller).onMagicVKeypadClick(controller.getResult(controller));


    }


  }
}
