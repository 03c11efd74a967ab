/*
 * Handles clicks on the non-character keys of the character keypad, such as shift, delete, space,
 * cancel, clear, layout change, reshuffle and confirm. Every branch reads and writes state held
 * directly on the activity: the encrypted input in magicVKeypadResult, the display text in blank,
 * the shift counter and the language and case flags. The clicked view's id is compared in turn
 * with ids resolved through searchResourceID, and the first match decides the action.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class FunctionKeyClickListener implements View.OnClickListener {
  private DSCharActivity activity;

  FunctionKeyClickListener(DSCharActivity paramDSCharActivity) {
    this.activity = paramDSCharActivity;
  }

  public final void onClick(View paramView) {
    // Cleared on every function key; only the space branch sets it back to true, just before
    // maskingValue runs.
    this.activity.isCharOrNum = Boolean.valueOf(false);

    if (paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.key_cp_shift)) {
      // Shift only acts on the English layout; in number mode the click changes nothing.
      if (this.activity.isEnglish.booleanValue()) {
        this.activity.numberOfShiftClick += 1;

        // Shift clicks cycle through three states. Example from lowercase with counter 0: a click
        // gives 1 and the uppercase keys, the next gives 2 and a selected shift key, and the next
        // gives 3, falls to the else branch, resets to 0 and shows lowercase again. A first click
        // while already uppercase also lands in the else branch.
        if ((this.activity.numberOfShiftClick == 1) && (this.activity.isSmallLetter.booleanValue())) {
          this.activity.charkeySetting.showUpperKeypad(this.activity.keyCpNum, this.activity.keyCpChar);
          this.activity.isSmallLetter = Boolean.valueOf(false);
          this.activity.isEnglish = Boolean.valueOf(true);
        } else if (this.activity.numberOfShiftClick == 2) {
          this.activity.keyShift.setSelected(true);
        } else {
          this.activity.numberOfShiftClick = 0;
          this.activity.keyShift.setSelected(false);
          this.activity.charkeySetting.showLowerKeypad(this.activity.keyCpNum, this.activity.keyCpChar);
          this.activity.isSmallLetter = Boolean.valueOf(true);
          this.activity.isEnglish = Boolean.valueOf(true);
        }
      }
    } else if (paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.key_cp_delete)) {
      // Delete acts only when at least one character is masked; with empty input the click does
      // nothing.
      if (this.activity.magicVKeypadResult.getMaskingValue().length() > 0) {
        // decryptPrefix gets the current encrypted input and the masked length, and its result
        // becomes the new encData stored back at the end of this branch.
        this.activity.encData = this.activity.cryptoUtil.decryptPrefix(this.activity.magicVKeypadResult.getEncryptData(),
          this.activity.magicVKeypadResult.getMaskingValue().length());

        // With maskingSetting 0 the display text is rebuilt from the shortened data through
        // encryptInto and Base64Util, or set to "" when the deleted character was the only one.
        // Any other setting drops the last character of the current masked text, e.g. "****"
        // becomes "***".
        if (this.activity.maskingSetting == 0) {
          if (this.activity.magicVKeypadResult.getMaskingValue().length() != 1) {
            this.activity.blank = Base64Util.bytesToString(this.activity.cryptoUtil.encryptInto(this.activity.encData, null));
            KeypadManager.clearBytes(null);
            Base64Util.buffer = "";
          } else {
            this.activity.blank = "";
          }
        } else {
          this.activity.blank = this.activity.magicVKeypadResult.getMaskingValue();
          this.activity.blank = this.activity.blank.substring(0, this.activity.blank.length() - 1);
        }

        this.activity.rowCharInsertPin.setText(this.activity.blank);
        this.activity.charInsertPin.setText(this.activity.blank);

        // The dummy data loses one character as well, keeping it in step with the masked value; it
        // must be non-empty here, or substring throws.
        this.activity.dummyData = this.activity.magicVKeypadResult.getDummyData();
        this.activity.dummyData = this.activity.dummyData.substring(0, this.activity.dummyData.length() - 1);

        this.activity.magicVKeypadResult.setEncryptData(this.activity.encData);
        this.activity.magicVKeypadResult.setMaskingValue(this.activity.blank);
        this.activity.magicVKeypadResult.setDummyData(this.activity.dummyData);

        // Once the last character is gone, both clear buttons are hidden.
        if (this.activity.magicVKeypadResult.getMaskingValue().length() == 0) {
          this.activity.insertBoxDelete.setVisibility(View.GONE);
          this.activity.rowInsertBoxDelete.setVisibility(View.GONE);
        }
      }
    } else if (paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.key_cp_space)) {
      // pinMaxLength -1 means no limit; otherwise space is added only while the masked length is
      // below the limit, so a limit of 8 with 8 characters ignores the key.
      if ((this.activity.pinMaxLength == -1) || (this.activity.magicVKeypadResult.getMaskingValue().length() < this.activity.pinMaxLength)) {
        this.activity.encData = this.activity.cryptoUtil.padWithSpace(this.activity.magicVKeypadResult.getEncryptData());
        this.activity.magicVKeypadResult.setEncryptData(this.activity.encData);
        this.activity.isCharOrNum = Boolean.valueOf(true);
        this.activity.maskingValue();
      }
    } else if (paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.char_key_cancel)) {
      this.activity.clickCancelButton();
    } else {
      // Both clear buttons reset the whole PIN and return at once, skipping the remaining checks.
      if ((paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.insert_box_delete)) ||
        (paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.char_insert_box_delete))) {
        this.activity.setPinReset();

        return;
      }

      if (paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.key_cp_change)) {
        // A layout change always deselects the shift key. English goes to numbers with button type
        // 204; otherwise the keypad returns to lowercase English with type 201.
        this.activity.keyShift.setSelected(false);

        if (this.activity.isEnglish.booleanValue()) {
          this.activity.charkeySetting.showNumberKeypad(this.activity.keyCpNum, this.activity.keyCpChar);
          this.activity.magicVKeypadResult.setButtonType(204);
          this.activity.isEnglish = Boolean.valueOf(false);
        } else {
          this.activity.charkeySetting.showLowerKeypad(this.activity.keyCpNum, this.activity.keyCpChar);
          this.activity.magicVKeypadResult.setButtonType(201);
          this.activity.isEnglish = Boolean.valueOf(true);
          this.activity.isSmallLetter = Boolean.valueOf(true);
        }
      } else if (paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.key_cp_replace)) {
        // Reshuffle runs the encrypted input through encryptInto and clears the returned bytes. It
        // then redraws the keys by type and stores the new random values in the result.
        KeypadManager.clearBytes(this.activity.cryptoUtil.encryptInto(this.activity.magicVKeypadResult.getEncryptData(), null));
        this.activity.charkeySetting.showKeypadByType(this.activity.keyCpNum, this.activity.keyCpChar);
        this.activity.magicVKeypadResult.setCharRadomValue(this.activity.getAllRandomValue());
      } else if ((paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.char_key_ok)) ||
        (paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.key_cp_close))) {
        // Both the keypad OK key and the close key confirm the input.
        this.activity.clickConfirmButton();
      }
    }
  }
}
