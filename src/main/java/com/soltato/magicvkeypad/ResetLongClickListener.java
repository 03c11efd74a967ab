/*
 * A long press on either delete key (portrait or row layout) clears the whole PIN through
 * setPinReset. It returns true for every view, so the long press is consumed.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ResetLongClickListener implements View.OnLongClickListener {
    private DSNumActivity activity;

    public ResetLongClickListener(DSNumActivity activity) {
        this.activity = activity;
    }

    public final boolean onLongClick(View widget) {
        if (widget.getId() == activity.searchResourceID.getViewId(activity.searchResourceID.key_delete) ||
                widget.getId() == activity.searchResourceID.getViewId(activity.searchResourceID.key_row_delete)) {
            activity.setPinReset();
        }
        return true;
    }
}
