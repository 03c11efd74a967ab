/*
 * Handles a click on a number key, reading and writing all state through the controller's static
 * accessors. Below the length limit it finds the clicked key's index and appends that key's
 * encrypted value to the controller's accumulated data. It then grows the random mask string,
 * increments the count and reports the stored result to the client callback as a character/number
 * button. At the limit it reports OverClick instead.
 */
package com.soltato.magicvkeypad;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

final class ButtonClickListener implements View.OnClickListener {
    private MagicVKeypadController owner;

    public ButtonClickListener(MagicVKeypadController controller) {
        owner = controller;
    }

    @Override
    public final void onClick(View v) {
        // A max length of -1 means no limit. With a limit of 6 and 6 keys already counted, the
        // press goes to the OverClick branch.
        if (MagicVKeypadController.getMaxLength(owner) == -1
                || MagicVKeypadController.getKeyCount(owner) < MagicVKeypadController.getMaxLength(owner)) {
            int button_id = -1;
            // The loop does not break, so the last matching button wins. When none matches,
            // button_id stays -1 and is still passed to appendListByte.
            for (int i = 0; i < MagicVKeypadController.getKeyButtons(owner).length; i++) {
                if (v.getId() == MagicVKeypadController.getKeyButtons(owner)[i].getId()) {
                    button_id = i;
                }
            }

            if (button_id != -1)
                MagicVKeypadController.getKeyButtons(owner)[button_id].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            MagicVKeypadController.getUiHandler(owner).removeMessages(0);

            MagicVKeypadController.setE2EEncData(
                    owner,
                    MagicVKeypadController.getCryptor(owner).appendListByte(
                            button_id,
                            MagicVKeypadController.getHelper(owner).getDisplayValues(),
                            MagicVKeypadController.getE2EEncData(owner)
                    )
            );

            // Each press adds one random digit from 0 to 9, so after three presses the mask is
            // three random digits unrelated to the keys pressed.
            MagicVKeypadController.setMaskValue(owner,
                    MagicVKeypadController.getMaskValue(owner)
                            + String.valueOf((int) (Math.random() * 10)));

            MagicVKeypadController.setKeyCount(owner, MagicVKeypadController.getKeyCount(owner) + 1);
            MagicVKeypadController.storeResult(owner, MagicVKeypadController.getE2EEncData(owner), MagicVKeypadController.getMaskValue(owner));
            MagicVKeypadController.getResult(owner).setFieldName(MagicVKeypadController.getInitialData(owner));
            MagicVKeypadController.getResult(owner).setButtonType(MagicVKeypadType.MAGICVKEYPAD_TYPE_CHAR_NUM_BUTTON);
            MagicVKeypadController.getClickListener(owner).onMagicVKeypadClick(MagicVKeypadController.getResult(owner));
        } else if (MagicVKeypadController.getMaxLength(owner) == -1
                || MagicVKeypadController.getKeyCount(owner) >=  MagicVKeypadController.getMaxLength(owner)) {
            // This branch is reached whenever the first test fails, because that means a limit is
            // set and the count has met it. getEncryptData hands encryptInto a copy of the
            // result's bytes, and whatever encryptInto returns goes straight to clearBytes.
            KeypadManager.clearBytes(MagicVKeypadController.getCryptor(owner).encryptInto(MagicVKeypadController.getResult(owner).getEncryptData(), null));

            MagicVKeypadController.getResult(owner).setButtonType(MagicVKeypadType.OverClick);
            MagicVKeypadController.getClickListener(owner).onMagicVKeypadClick(MagicVKeypadController.getResult(owner));
        }

    }
}
