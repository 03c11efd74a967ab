/*
 * Handles presses on the number and character keys of the character keypad. On ACTION_DOWN it
 * shows the enlarged preview over the touched key. On ACTION_UP it hides the preview and, while
 * the PIN limit allows, appends the key's value to the encrypted input through cryptoUtil and
 * refreshes the masking. The touched key is found by scanning both key arrays for a matching view
 * id, which fixes its index and whether it is a number key.
 */
package com.soltato.magicvkeypad;

import android.view.MotionEvent;
import android.view.View;

final class KeyCpTouchListener implements View.OnTouchListener {
  private DSCharActivity activity;

  KeyCpTouchListener(DSCharActivity paramDSCharActivity) {
    this.activity = paramDSCharActivity;
  }

  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
    // Receives the screen position of the matched key, which is used to place the preview.
    int[] arrayOfInt = new int[2];
    // 1 when the touched key is a number key, 0 when it is a character key
    int i = 0;
    // Index of the touched key within its array; it stays -1 when no key matches.
    int j = -1;
    int m;

    for (m = 0; m < this.activity.keyCpNum.length; ++m) {
      if (paramView.getId() == this.activity.keyCpNum[m].getId()) {
        this.activity.keyCpNum[m].getLocationOnScreen(arrayOfInt);
        i = 1;
        j = m;
      }
    }

    // The character array is scanned second, so if an id appears in both arrays the character key
    // wins.
    for (m = 0; m < this.activity.keyCpChar.length; ++m) {
      if (paramView.getId() == this.activity.keyCpChar[m].getId()) {
        this.activity.keyCpChar[m].getLocationOnScreen(arrayOfInt);
        i = 0;
        j = m;
      }
    }

    switch (paramMotionEvent.getAction()) {
      case 0:
        // Hides a preview left from an earlier touch before showing the new one.
        if (!this.activity.isFirstTouch) {
          this.activity.bigButton.setVisibility(View.GONE);
        }

        if (i != 0) {
          this.activity.keyCpNum[j].setPressed(true);
          this.activity.setBigButton(arrayOfInt[0], arrayOfInt[1], this.activity.keyCpNum[j], true, j);
        } else {
          this.activity.keyCpChar[j].setPressed(true);
          this.activity.setBigButton(arrayOfInt[0], arrayOfInt[1], this.activity.keyCpChar[j], false, j);
        }


        this.activity.bigButton.setVisibility(View.VISIBLE);
        this.activity.isFirstTouch = false;
        break;
      case 1:
        if (i != 0)
          this.activity.keyCpNum[j].setPressed(false);
        else {
          this.activity.keyCpChar[j].setPressed(false);
        }
        if ((this.activity.bigButton != null) && (this.activity.bigButton.getVisibility() == 0)) {
          this.activity.bigButton.setVisibility(View.GONE);
        }

        // Same limit rule as the function keys: -1 means unlimited, otherwise the masked length
        // must be below pinMaxLength.
        if ((this.activity.pinMaxLength == -1) || (this.activity.magicVKeypadResult.getMaskingValue().length() < this.activity.pinMaxLength)) {
          this.activity.mHandler.removeMessages(0);

          if (i != 0) {
            // Number keys read their value from getCurrentValues outside English mode and from
            // getDisplayValues in English mode.
            if (!this.activity.isEnglish.booleanValue()) {
              this.activity.encData = this.activity.cryptoUtil.appendListByte(j, this.activity.charkeySetting.getCurrentValues(), this.activity.magicVKeypadResult.getEncryptData());
            } else {
              this.activity.encData = this.activity.cryptoUtil.appendListByte(j, this.activity.charkeySetting.getDisplayValues(), this.activity.magicVKeypadResult.getEncryptData());
            }
            // Event type 128 is AccessibilityEvent.TYPE_VIEW_HOVER_ENTER.
            this.activity.keyCpNum[j].sendAccessibilityEvent(128);
          } else {
            this.activity.keyCpChar[j].sendAccessibilityEvent(128);
            m = j;

            if (!this.activity.isEnglish.booleanValue()) {
              // Outside English mode the character index is shifted by 12 into the value list,
              // e.g. key 3 reads entry 15.
              m = j + 12;
            }

            this.activity.encData = this.activity.cryptoUtil.appendListByte(m, this.activity.charkeySetting.getCurrentValues(), this.activity.magicVKeypadResult.getEncryptData());
          }

          this.activity.isCharOrNum = Boolean.valueOf(true);
          this.activity.magicVKeypadResult.setEncryptData(this.activity.encData);
          this.activity.maskingValue();
        } else {
          // At the limit nothing is appended, and the bytes returned by encryptInto are cleared.
          byte[] arrayOfByte = this.activity.cryptoUtil.encryptInto(this.activity.magicVKeypadResult.getEncryptData(), null);
          KeypadManager.clearBytes(arrayOfByte);
        }

        // A single shift press covers one key only: afterwards the keypad returns to lowercase
        // with the counter at 0. A held shift (count 2) stays.
        if (this.activity.numberOfShiftClick == 1) {
          this.activity.charkeySetting.showLowerKeypad(this.activity.keyCpNum, this.activity.keyCpChar);
          this.activity.isSmallLetter = Boolean.valueOf(true);
          this.activity.isEnglish = Boolean.valueOf(true);
          this.activity.numberOfShiftClick = 0;
        }
        break;
      // Any other action, such as a move, is consumed without effect.
      default:
        return true;

    }
    return true;
  }
}
