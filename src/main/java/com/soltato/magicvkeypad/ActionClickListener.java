/*
 * Handles taps on the action keys of the DSNumActivity keypad screen by comparing the tapped
 * view's id with ids resolved through searchResourceID. The delete keys remove the last entered
 * character from the encrypted data and from the mask and dummy strings. The input-box delete
 * buttons clear the whole entry. OK and cancel report to mActivityOnClickInterface and close the
 * activity, and replace redraws the keys with a new random value. All state lives in fields of the
 * activity, which this listener reads and writes directly, so those fields must be set up before a
 * tap arrives.
 */
package com.soltato.magicvkeypad;

import android.view.View;

/**
 * One instance can serve every action button, because it tells them apart by view id rather than
 * by which button it was attached to.
 */
final class ActionClickListener implements View.OnClickListener {
    private DSNumActivity activity;

    public ActionClickListener(DSNumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View widget) {
        // Ids are looked up on each tap and not cached, so every comparison uses what
        // searchResourceID returns at that moment.
        int viewId = widget.getId();

        int keyDeleteId = activity.searchResourceID.getViewId(activity.searchResourceID.key_delete);
        int keyRowDeleteId = activity.searchResourceID.getViewId(activity.searchResourceID.key_row_delete);

        // The two delete keys (portrait and row layouts) are excluded here and handled in the
        // final else branch; every other id goes through the chain below.
        if (viewId != keyDeleteId && viewId != keyRowDeleteId) {
            int rowBoxDeleteId = activity.searchResourceID.getViewId(activity.searchResourceID.row_insert_box_delete);
            int insertBoxDeleteId = activity.searchResourceID.getViewId(activity.searchResourceID.insert_box_delete);

            if (viewId == rowBoxDeleteId || viewId == insertBoxDeleteId) {
                // The delete buttons inside the input boxes clear the whole entry rather than one
                // character, and unlike the other paths this one leaves isCharOrNum unchanged.
                activity.setPinReset();
            } else {
                int numRowkeyOkId = activity.searchResourceID.getViewId(activity.searchResourceID.num_rowkey_ok);
                if (viewId == numRowkeyOkId) {
                    activity.isCharOrNum = false;
                    // setE2EEncDataIsExistPubKey runs before the button type is set and the
                    // callback fires, so whatever it stores is in place when the callback reads
                    // magicVKeypadResult.
                    activity.setE2EEncDataIsExistPubKey();
                    activity.magicVKeypadResult.setButtonType(10);
                    activity.mActivityOnClickInterface.onMagicVKeypadClick(activity.magicVKeypadResult);
                    // The activity is finished only after the callback has returned.
                    activity.finish();
                } else {
                    int numRowkeyCancelId = activity.searchResourceID.getViewId(activity.searchResourceID.num_rowkey_cancel);
                    if (viewId == numRowkeyCancelId) {
                        // clearData stays null when there is no stored data, so clearBytes is then
                        // called with null.
                        byte[] clearData = null;
                        if (activity.magicVKeypadResult.getEncryptData() != null) {
                            clearData = activity.cryptoUtil.encryptInto(activity.magicVKeypadResult.getEncryptData(), null);
                        }
                        KeypadManager.clearBytes(clearData);

                        activity.isCharOrNum = false;
                        // The result is emptied before the callback: no encrypted data, an empty
                        // dummy string and button type 11, so the cancel callback never receives
                        // the typed input.
                        activity.magicVKeypadResult.setEncryptData(null);
                        activity.magicVKeypadResult.setDummyData("");
                        activity.magicVKeypadResult.setButtonType(11);
                        activity.mActivityOnClickInterface.onMagicVKeypadClick(activity.magicVKeypadResult);
                        activity.finish();
                    } else {
                        int keyReplaceId = activity.searchResourceID.getViewId(activity.searchResourceID.key_replace);
                        int keyRowReplaceId = activity.searchResourceID.getViewId(activity.searchResourceID.key_row_replace);

                        if (viewId == keyReplaceId || viewId == keyRowReplaceId) {
                            // With useReplace off, the replace buttons do nothing except being
                            // drawn transparent in both layouts.
                            if (activity.useReplace) {
                                byte[] clearData = activity.cryptoUtil.encryptInto(activity.magicVKeypadResult.getEncryptData(), null);
                                KeypadManager.clearBytes(clearData);

                                // The new random value is stored on the result and then passed to
                                // showKeypad, which redraws both key arrays (numKey and rowNumKey)
                                // from it.
                                activity.magicVKeypadResult.setRandomValue(KeypadController.randomDigits());
                                activity.numkeySetting.showKeypad(activity.numKey, activity.rowNumKey,
                                        Boolean.valueOf(activity.useReplace),
                                        activity.magicVKeypadResult.getRandomValue());
                                // Runs after showKeypad so it acts on the redrawn keys.
                                activity.settingContentDescription();
                            } else {
                                activity.key_replace.setImageResource(activity.searchResourceID.getColorId("transparent"));
                                activity.rowKey_replace.setImageResource(activity.searchResourceID.getColorId("transparent"));
                            }
                            activity.isCharOrNum = false;
                        }
                    }
                }
            }
        } else {
            activity.isCharOrNum = false;

            // With an empty mask, delete only clears isCharOrNum and changes nothing else.
            if (activity.magicVKeypadResult.getMaskingValue().length() > 0) {
                // The new encrypted data comes from decryptPrefix, which is given the current data
                // and the mask length before the mask is trimmed.
                activity.encData = activity.cryptoUtil.decryptPrefix(
                        activity.magicVKeypadResult.getEncryptData(),
                        activity.magicVKeypadResult.getMaskingValue().length());

                activity.blank = activity.magicVKeypadResult.getMaskingValue();
                // Drops the last character, e.g. a four-character mask becomes three characters
                // long.
                activity.blank = activity.blank.substring(0, activity.blank.length() - 1);

                activity.dummyData = activity.magicVKeypadResult.getDummyData();
                // Trimmed in step with the mask; this expects the dummy string to be non-empty
                // whenever the mask is, because substring(0, -1) would throw.
                activity.dummyData = activity.dummyData.substring(0, activity.dummyData.length() - 1);

                // Both the portrait and row text fields are updated, so they stay the same
                // whichever orientation is shown.
                activity.rowInsertPin.setText(activity.blank);
                activity.insertPin.setText(activity.blank);

                activity.magicVKeypadResult.setDummyData(activity.dummyData);
                activity.magicVKeypadResult.setMaskingValue(activity.blank);
                activity.magicVKeypadResult.setEncryptData(activity.encData);

                // Once the last character is removed, both box delete buttons are hidden.
                if (activity.magicVKeypadResult.getMaskingValue().length() == 0) {
                    activity.insertBoxDelete.setVisibility(View.GONE);
                    activity.rowInsertBoxDelete.setVisibility(View.GONE);
                }
            }
        }
    }
}
