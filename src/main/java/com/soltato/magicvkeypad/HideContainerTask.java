/*
 * Runnable that MagicVKeypadController2.reset posts to a main-looper handler; when it runs, it
 * hides the owner's keypad container by setting it to GONE.
 */
package com.soltato.magicvkeypad;

import android.view.View;

final class HideContainerTask implements Runnable {

    private MagicVKeypadController2 owner;

    public HideContainerTask(MagicVKeypadController2 magicVKeypadController2) {
        this.owner = magicVKeypadController2;
    }

    @Override
    public final void run() {
        MagicVKeypadController2.getKeypadContainer(this.owner).setVisibility(View.GONE);
    }
}
