/*
 * A long press on the four-line keypad's delete key calls updateDisplay(true) on the controller.
 * Returning true for every long press consumes it, so Android performs no click on release.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class ButtonLongClickListener implements View.OnLongClickListener {
    private MagicVKeypadController owner;

    public ButtonLongClickListener(MagicVKeypadController controller) {
        owner = controller;
    }

    @Override
    public final boolean onLongClick(View v) {
        if (v.getId() == MagicVKeypadController.getResourceIds(owner).getViewId(MagicVKeypadController.getResourceIds(owner).key_four_lines_delete))
            owner.updateDisplay(true);

        return true;
    }
}
