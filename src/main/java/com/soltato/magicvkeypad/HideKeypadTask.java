/*
 * Runnable that hides a MagicVKeypadController's keypad container by setting it to GONE; it holds
 * nothing besides the owner reference.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class HideKeypadTask implements Runnable {

    private MagicVKeypadController owner;

    public HideKeypadTask(MagicVKeypadController magicVKeypadController) {
        this.owner = magicVKeypadController;
    }

    @Override
    public final void run() {
        MagicVKeypadController.getKeypadContainer(this.owner).setVisibility(View.GONE);
    }
}
