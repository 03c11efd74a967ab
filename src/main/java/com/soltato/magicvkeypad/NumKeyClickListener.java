/*
 * Handles a digit-key tap on DSNumActivity. While the entry is shorter than pinMaxLength, it finds
 * which key was tapped, folds that key's display value into the encrypted data, adds a random
 * dummy digit and refreshes the mask. Once the limit is reached it reports button type 13 to the
 * callback instead.
 */
package com.soltato.magicvkeypad;

import android.content.res.Configuration;
import android.view.View;

final class NumKeyClickListener implements View.OnClickListener {
    private DSNumActivity activity;

    public NumKeyClickListener(DSNumActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View widget) {
        // -1 means no limit. With a limit of 6, a mask of length 5 accepts the key, while length 6
        // goes to the else branch.
        if (activity.pinMaxLength == -1 || activity.magicVKeypadResult.getMaskingValue().length() < activity.pinMaxLength) {
            int index = -1;

            // The orientation decides which key array is searched: numKey in portrait, rowNumKey
            // otherwise.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                for (int i = 0; i < activity.numKey.length; i++) {
                    if (widget.getId() == activity.numKey[i].getId()) {
                        index = i;
                    }
                }
                if (index >= 0) {
                    // Sends accessibility event type 128 from the matched key.
                    activity.numKey[index].sendAccessibilityEvent(128);
                }
            } else {
                for (int i = 0; i < activity.rowNumKey.length; i++) {
                    if (widget.getId() == activity.rowNumKey[i].getId()) {
                        index = i;
                    }
                }
                if (index >= 0) {
                    activity.rowNumKey[index].sendAccessibilityEvent(128);
                }
            }

            // Cancels pending messages with what 0 on the activity's handler before the entry
            // changes.
            activity.mHandler.removeMessages(0);
            activity.encData = activity.cryptoUtil.appendListByte(
                    index,
                    activity.numkeySetting.getDisplayValues(),
                    activity.magicVKeypadResult.getEncryptData());

            new RandomBase64Generator();
            // A digit from 0 to 9 (e.g. 0.73 × 10 truncates to 7), one per accepted key, so
            // dummyData grows in step with the mask that the delete key trims.
            activity.dummyData += String.valueOf((int)(Math.random() * 10.0D));
            activity.magicVKeypadResult.setEncryptData(activity.encData);
            activity.isCharOrNum = true;
            // Runs last, after the encrypted data has been stored on the result.
            activity.masking();
        } else {
            if (activity.pinMaxLength == -1 || activity.magicVKeypadResult.getMaskingValue().length() >= activity.pinMaxLength) {
                byte[] encInput = activity.cryptoUtil.encryptInto(activity.magicVKeypadResult.getEncryptData(), null);

                KeypadManager.clearBytes(encInput);
                activity.magicVKeypadResult.setButtonType(13);
                activity.mActivityOnClickInterface.onMagicVKeypadClick(activity.magicVKeypadResult);
            }
        }
    }
}
