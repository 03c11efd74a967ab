package com.soltato.magicvkeypad;

import android.view.View;

/**
 * Click handler for shift, delete, fixed key, cancel, reset, mode switch, rearrange, confirm and
 * enter.
 */
final class FunctionKeyClickListener implements View.OnClickListener {
  private DSCharActivity activity;

  FunctionKeyClickListener(DSCharActivity paramDSCharActivity) {
    this.activity = paramDSCharActivity;
  }

  public final void onClick(View paramView) {
    // Marks the last action as not a key entry. Branches that add a key set it back to true.
    this.activity.isCharOrNum = Boolean.valueOf(false);

    if (paramView.getId() == this.activity.searchResourceID.findViewId(this.activity.searchResourceID.shiftKey)) {
      if (this.activity.isEnglish.booleanValue()) {
        // Shift counts only in English mode. Press 1 shows upper case, press 2 selects the shift
        // key, press 3 resets to 0 and lower case. A count of 1 while already upper case also
        // falls into the reset branch.
        this.activity.numberOfShiftClick += 1;

        if ((this.activity.numberOfShiftClick == 1) && (this.activity.isSmallLetter.booleanValue())) {
          this.activity.charkeySetting.showUpperCaseKeys(this.activity.keyCpNum, this.activity.keyCpChar);
          this.activity.isSmallLetter = Boolean.valueOf(false);
          this.activity.isEnglish = Boolean.valueOf(true);
        } else if (this.activity.numberOfShiftClick == 2) {
          this.activity.keyShift.setSelected(true);
        } else {
          this.activity.numberOfShiftClick = 0;
          this.activity.keyShift.setSelected(false);
          this.activity.charkeySetting.showLowerCaseKeys(this.activity.keyCpNum, this.activity.keyCpChar);
          this.activity.isSmallLetter = Boolean.valueOf(true);
          this.activity.isEnglish = Boolean.valueOf(true);
        }
      }
    } else if (paramView.getId() == this.activity.searchResourceID.findViewId(this.activity.searchResourceID.deleteKey)) {
      // Nothing happens when the input is empty.
      if (this.activity.magicVKeypadResult.getMaskingValue().length() > 0) {
        // The current masked length is passed as the number of stored keys.
        this.activity.encData = this.activity.cryptoUtil.removeLastKey(this.activity.magicVKeypadResult.getEncryptData(),
          this.activity.magicVKeypadResult.getMaskingValue().length());

        // With maskingSetting 0 the shown text is rebuilt by decrypting the shortened data, but
        // deleting the only character just shows an empty string. Any other setting drops the last
        // mask character.
        if (this.activity.maskingSetting == 0) {
          if (this.activity.magicVKeypadResult.getMaskingValue().length() != 1) {
            this.activity.blank = Base64Util.bytesToString(this.activity.cryptoUtil.decrypt(this.activity.encData, null));
            KeypadManager.clearBytes(null);
            // The shared static buffer is emptied once the text has been built from it.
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

        // The dummy data loses one character per delete, in step with the masked value.
        this.activity.dummyData = this.activity.magicVKeypadResult.getDummyData();
        this.activity.dummyData = this.activity.dummyData.substring(0, this.activity.dummyData.length() - 1);

        this.activity.magicVKeypadResult.updateEncryptData(this.activity.encData);
        this.activity.magicVKeypadResult.setMaskingValue(this.activity.blank);
        this.activity.magicVKeypadResult.updateDummyData(this.activity.dummyData);

        // The delete buttons are hidden once the input becomes empty.
        if (this.activity.magicVKeypadResult.getMaskingValue().length() == 0) {
          this.activity.insertBoxDelete.setVisibility(View.GONE);
          this.activity.rowInsertBoxDelete.setVisibility(View.GONE);
        }
      }
    } else if (paramView.getId() == this.activity.searchResourceID.findViewId(this.activity.searchResourceID.fixedKey)) {
      // Same length rule as for key input: -1 means unlimited.
      if ((this.activity.pinMaxLength == -1) || (this.activity.magicVKeypadResult.getMaskingValue().length() < this.activity.pinMaxLength)) {
        this.activity.encData = this.activity.cryptoUtil.appendFixedKey(this.activity.magicVKeypadResult.getEncryptData());
        this.activity.magicVKeypadResult.updateEncryptData(this.activity.encData);
        this.activity.isCharOrNum = Boolean.valueOf(true);
        this.activity.maskingValue();
      }
    } else if (paramView.getId() == this.activity.searchResourceID.findViewId(this.activity.searchResourceID.cancelKey)) {
      this.activity.clickCancelButton();
    } else {
      if ((paramView.getId() == this.activity.searchResourceID.findViewId(this.activity.searchResourceID.resetButton)) ||
        (paramView.getId() == this.activity.searchResourceID.findViewId(this.activity.searchResourceID.resetKey))) {
        // Reset returns here, so it never reaches the mode, rearrange or confirm checks.
        this.activity.setPinReset();

        return;
      }

      if (paramView.getId() == this.activity.searchResourceID.findViewId(this.activity.searchResourceID.modeKey)) {
        this.activity.keyShift.setSelected(false);

        if (this.activity.isEnglish.booleanValue()) {
          this.activity.charkeySetting.showNonEnglishKeys(this.activity.keyCpNum, this.activity.keyCpChar);
          // Action code 204 is set when leaving English mode and 201 when returning. Returning
          // always starts in lower case.
          this.activity.magicVKeypadResult.setActionCode(204);
          this.activity.isEnglish = Boolean.valueOf(false);
        } else {
          this.activity.charkeySetting.showLowerCaseKeys(this.activity.keyCpNum, this.activity.keyCpChar);
          this.activity.magicVKeypadResult.setActionCode(201);
          this.activity.isEnglish = Boolean.valueOf(true);
          this.activity.isSmallLetter = Boolean.valueOf(true);
        }
      } else if (paramView.getId() == this.activity.searchResourceID.findViewId(this.activity.searchResourceID.rearrangeKey)) {
        // The input is decrypted and its plain bytes cleared before the keys move. The stored
        // encrypted data is left unchanged, and the new layout's random values go into the result.
        KeypadManager.clearBytes(this.activity.cryptoUtil.decrypt(this.activity.magicVKeypadResult.getEncryptData(), null));
        this.activity.charkeySetting.shuffleKeys(this.activity.keyCpNum, this.activity.keyCpChar);
        this.activity.magicVKeypadResult.setCharRadomValue(this.activity.getAllRandomValue());
      } else if ((paramView.getId() == this.activity.searchResourceID.findViewId(this.activity.searchResourceID.confirmKey)) ||
        (paramView.getId() == this.activity.searchResourceID.findViewId(this.activity.searchResourceID.enterKey))) {
        this.activity.clickConfirmButton();
      }
    }
  }
}
