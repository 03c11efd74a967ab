/*
 * Acts as a one-shot layout listener: on the first global layout pass it asks
 * UserLocalVerificationActivity to update its scroll height using the stored flag. It then removes
 * itself from the layout's tree observer so it runs only once.
 */
package com.dream.magic.fido.authenticator.finger.local;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

final class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private LinearLayout layout = null;
    private UserLocalVerificationActivity activity = null;
    private boolean notifyFlag = false;

    public ContentLayoutListener(UserLocalVerificationActivity activity, boolean notifyFlag, LinearLayout l) {
        this.activity = activity;
        this.notifyFlag = notifyFlag;
        this.layout = l;
    }

    @Override
    public final void onGlobalLayout() {
        UserLocalVerificationActivity.updateScrollHeight(this.activity, this.notifyFlag);

        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
