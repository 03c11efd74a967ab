/*
 * Click handler for the delete, OK and replace keys of a MagicVKeypadController, working on the
 * controller's state through its static accessors. Before any key is handled, a non-empty initial
 * data string is copied into the result as the field name. Delete rebuilds the encrypted buffer,
 * trims the mask, stores both in the result, notifies the listener and lowers the key count. OK
 * hands a copy of the encrypted input to the listener with button type 10. Replace reshuffles the
 * key codes and redraws the buttons.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class KeypadClickListener implements View.OnClickListener {

    private MagicVKeypadController owner;

    public KeypadClickListener(MagicVKeypadController magicVKeypadController) {
        this.owner = magicVKeypadController;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // The null test comes first, so equalsIgnoreCase is never called on null;
        // equalsIgnoreCase("") only matches the empty string.
        if (MagicVKeypadController.getInitialData(this.owner) != null && !MagicVKeypadController.getInitialData(this.owner).equalsIgnoreCase("")) {
            MagicVKeypadController.getResult(this.owner).setFieldName(MagicVKeypadController.getInitialData(this.owner));
        }
        if (id == MagicVKeypadController.getResourceIds(this.owner).getViewId(MagicVKeypadController.getResourceIds(this.owner).key_four_lines_delete)) {
            // A key count of 0 means nothing has been entered, so delete does nothing and the mask
            // is never cut below empty.
            if (MagicVKeypadController.getKeyCount(this.owner) > 0) {
                MagicVKeypadController magicVKeypadController = this.owner;
                // The cryptor gets the count from before the delete, because the count is only
                // lowered at the end of this branch; its output replaces the buffer.
                MagicVKeypadController.setE2EEncData(magicVKeypadController, MagicVKeypadController.getCryptor(magicVKeypadController).decryptPrefix(MagicVKeypadController.getE2EEncData(this.owner), MagicVKeypadController.getKeyCount(this.owner)));
                MagicVKeypadController magicVKeypadController2 = this.owner;
                // The mask loses its last character, for example "***" becomes "**".
                MagicVKeypadController.setMaskValue(magicVKeypadController2, MagicVKeypadController.getMaskValue(magicVKeypadController2).substring(0, MagicVKeypadController.getMaskValue(this.owner).length() - 1));
                MagicVKeypadController magicVKeypadController3 = this.owner;
                // The trimmed buffer and mask go into the result before the callback, so the
                // listener sees the values after the delete.
                MagicVKeypadController.storeResult(magicVKeypadController3, MagicVKeypadController.getE2EEncData(magicVKeypadController3), MagicVKeypadController.getMaskValue(this.owner));
                MagicVKeypadController.getClickListener(this.owner).onMagicVKeypadClick(MagicVKeypadController.getResult(this.owner));
                MagicVKeypadController magicVKeypadController4 = this.owner;
                // The count is lowered last, after the listener has run.
                MagicVKeypadController.setKeyCount(magicVKeypadController4, MagicVKeypadController.getKeyCount(magicVKeypadController4) - 1);
            }
        } else if (id == MagicVKeypadController.getResourceIds(this.owner).getViewId(MagicVKeypadController.getResourceIds(this.owner).key_four_lines_ok)) {
            // The result gets a copy of the encrypted input from decryptE2EEncData, and type 10,
            // before the listener is called.
            MagicVKeypadController.getResult(this.owner).setEncryptData(MagicVKeypadController.decryptE2EEncData(this.owner));
            MagicVKeypadController.getResult(this.owner).setButtonType(10);
            MagicVKeypadController.getClickListener(this.owner).onMagicVKeypadClick(MagicVKeypadController.getResult(this.owner));
        } else if (id == MagicVKeypadController.getResourceIds(this.owner).getViewId(MagicVKeypadController.getResourceIds(this.owner).key_four_lines_replace)) {
            // The array returned by encryptInto is passed straight to KeypadManager.clearBytes and
            // is not kept.
            KeypadManager.clearBytes(MagicVKeypadController.getCryptor(this.owner).encryptInto(MagicVKeypadController.getResult(this.owner).getEncryptData(), null));
            MagicVKeypadController magicVKeypadController5 = this.owner;
            // The new shuffled row is stored in the controller first, because the next line reads
            // it back through getKeyCodes to redraw the buttons.
            MagicVKeypadController.setKeyCodes(magicVKeypadController5, MagicVKeypadController.getHelper(magicVKeypadController5).buildShuffledRow());
            MagicVKeypadController.getHelper(this.owner).setDisplayList(MagicVKeypadController.getKeyButtons(this.owner), MagicVKeypadController.getKeyCodes(this.owner));
        }
    }
}
