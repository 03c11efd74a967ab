/*
 * Runnable that writes the activity's current blank string into both PIN text fields, the row
 * field first and then the other.
 */
package com.soltato.magicvkeypad;

final class ClearPinRunnable implements Runnable {
  private DSCharActivity activity;

  ClearPinRunnable(DSCharActivity paramDSCharActivity) {
    this.activity = paramDSCharActivity;
  }

  public final void run() {
    this.activity.rowCharInsertPin.setText(this.activity.blank);
    this.activity.charInsertPin.setText(this.activity.blank);
  }
}
