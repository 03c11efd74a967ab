/*
 * Handles the num_ok and num_cancel buttons of DSNumActivity. OK sets button type 10, reports the
 * result and finishes the activity. Cancel disposes of the stored data, sets button type 11 with
 * no data and an empty dummy string, reports the result and finishes. Any other id is ignored.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    private DSNumActivity activity;

    public FinishClickListener(DSNumActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View widget) {
        int viewId = widget.getId();

        if (viewId == activity.searchResourceID.getViewId(activity.searchResourceID.num_ok)) {
            activity.isCharOrNum = false;
            activity.setE2EEncDataIsExistPubKey();
            activity.magicVKeypadResult.setButtonType(10);
            activity.mActivityOnClickInterface.onMagicVKeypadClick(activity.magicVKeypadResult);
            activity.finish();
        } else if (viewId == activity.searchResourceID.getViewId("num_cancel")) {
            activity.isCharOrNum = false;

            byte[] clearData = null;
            // With no stored data, clearData stays null and clearBytes receives null.
            if (activity.magicVKeypadResult.getEncryptData() != null) {
                clearData = activity.cryptoUtil.encryptInto(activity.magicVKeypadResult.getEncryptData(), null);
            }

            KeypadManager.clearBytes(clearData);

            // The callback on cancel never sees the entered data, because it is removed from the
            // result first.
            activity.magicVKeypadResult.setEncryptData(null);
            activity.magicVKeypadResult.setDummyData("");
            activity.magicVKeypadResult.setButtonType(11);
            activity.mActivityOnClickInterface.onMagicVKeypadClick(activity.magicVKeypadResult);
            activity.finish();
        }
    }
}
