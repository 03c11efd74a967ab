/*
 * Long-click handler for a DefaultKeypad: a long press on any of the three delete key ids calls
 * resetInput(true) on the owner. It returns true for every view, so each long press counts as
 * consumed.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class KeypadLongClickListener implements View.OnLongClickListener {

    private DefaultKeypad owner;

    public KeypadLongClickListener(DefaultKeypad defaultKeypad) {
        this.owner = defaultKeypad;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Each of the three ids is resolved through ResourceIds on every call and compared with
        // the pressed view's id.
        if (view.getId() == DefaultKeypad.getResourceIds(this.owner).getViewId(DefaultKeypad.getResourceIds(this.owner).key_delete) || view.getId() == DefaultKeypad.getResourceIds(this.owner).getViewId(DefaultKeypad.getResourceIds(this.owner).key_row_delete) || view.getId() == DefaultKeypad.getResourceIds(this.owner).getViewId(DefaultKeypad.getResourceIds(this.owner).right_key_row_delete)) {
            this.owner.resetInput(true);
        }
        return true;
    }
}
