/*
 * Handles a click on any number or character key of DSCharActivity. It finds which key array holds
 * the clicked view and at what index, clears that key's pressed state, and hides the enlarged
 * preview button if it is showing. While input is still accepted, it appends the key's value to
 * the encrypted data through cryptoUtil, stores that data in magicVKeypadResult and refreshes the
 * mask. If numberOfShiftClick is 1, the press uses up the shift: the lower-case keypad is shown
 * again and the counter goes back to 0.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class CharKeyClickListener2 implements
		android.view.View.OnClickListener {

	public CharKeyClickListener2(DSCharActivity dscharactivity) {
		activity = dscharactivity;
	}

	public final void onClick(View view) {
		int ai[] = new int[2];
		int j = -1;
		int k = 0;
		// Both arrays are scanned, and the character scan runs second. A view id found in both
		// therefore ends with k = 0 and the character index.
		for (int i = 0; i < activity.keyCpNum.length; i++)
			if (view.getId() == activity.keyCpNum[i].getId()) {
				activity.keyCpNum[i].getLocationOnScreen(ai);
				j = i;
				k = 1;
			}

		for (int i1 = 0; i1 < activity.keyCpChar.length; i1++)
			if (view.getId() == activity.keyCpChar[i1].getId()) {
				activity.keyCpChar[i1].getLocationOnScreen(ai);
				j = i1;
				k = 0;
			}

		if (k != 0)
			activity.keyCpNum[j].setPressed(false);
		else
			activity.keyCpChar[j].setPressed(false);
		if (activity.bigButton != null && activity.bigButton.getVisibility() == View.VISIBLE)
			activity.bigButton.setVisibility(View.GONE);
		// A pinMaxLength of -1 means no limit. With pinMaxLength 6, five masked characters still
		// accept the key, while six send the click to the else branch. That branch only runs the
		// stored encrypted data through encryptInto and clears the returned bytes.
		if (activity.pinMaxLength == -1 || activity.magicVKeypadResult.getMaskingValue().length() < activity.pinMaxLength) {
			activity.mHandler.removeMessages(0);
			if (k != 0) {
				if (!activity.isEnglish)
					activity.encData = activity.cryptoUtil.appendListByte(j, activity.charkeySetting
							.getCurrentValues(), activity.magicVKeypadResult.getEncryptData());
				else
					activity.encData = activity.cryptoUtil.appendListByte(j, activity.charkeySetting
							.getDisplayValues(), activity.magicVKeypadResult.getEncryptData());
				activity.keyCpNum[j].sendAccessibilityEvent(128);
			} else {
				activity.keyCpChar[j].sendAccessibilityEvent(128);
				int i = j;
				// Outside English mode the character index is shifted by 12 before the lookup in
				// getCurrentValues, so character key 3 reads entry 15. Number keys use no offset.
				if (!activity.isEnglish.booleanValue())
					i += 12;
				activity.encData = activity.cryptoUtil.appendListByte(i, activity.charkeySetting
						.getCurrentValues(), activity.magicVKeypadResult.getEncryptData());
			}
			DSCharActivity DSCharactivity = activity;
			Boolean boolean1 = Boolean.valueOf(true);
			DSCharactivity.isCharOrNum = boolean1;
			activity.magicVKeypadResult.setEncryptData(activity.encData);
			activity.maskingValue();
		} else if (activity.pinMaxLength == -1
				|| activity.magicVKeypadResult.getMaskingValue().length() >= activity.pinMaxLength)
			KeypadManager.clearBytes(activity.cryptoUtil.encryptInto(
					activity.magicVKeypadResult.getEncryptData(), null));
		if (activity.numberOfShiftClick == 1) {
			activity.charkeySetting.showLowerKeypad(activity.keyCpNum, activity.keyCpChar);
			DSCharActivity dscharactivity1 = activity;
			Boolean boolean2 = Boolean.valueOf(true);
			dscharactivity1.isSmallLetter = boolean2;
			activity.isEnglish = boolean2;
			activity.numberOfShiftClick = 0;
		}
	}

	private DSCharActivity activity;
}
