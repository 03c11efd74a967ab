/*
 * Click handler for the confirm and cancel buttons of the character keypad activity. It first
 * drops any pending message 0 from the activity's handler, then routes the click by comparing the
 * view id with the ids resolved through searchResourceID.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ConfirmCancelClickListener implements View.OnClickListener {
  private DSCharActivity activity;
  
  public ConfirmCancelClickListener(DSCharActivity paramDSCharActivity) {
    this.activity = paramDSCharActivity;
  }

  public final void onClick(View paramView) {
    this.activity.mHandler.removeMessages(0);

    // A view matching neither id only has the pending message removed.
    if (paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.char_ok)) {
      this.activity.clickConfirmButton();
    } else if (paramView.getId() == this.activity.searchResourceID.getViewId(this.activity.searchResourceID.char_cancel)) {
      this.activity.clickCancelButton();
    }
  }
}
