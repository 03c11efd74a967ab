/*
 * Runnable that runs MagicVKeypadController2.applyContainerLayout on its owner; init posts it to
 * the main looper only when the layout is not fixed.
 */
package com.soltato.magicvkeypad;

final class LayoutKeypadTask implements Runnable {

    private MagicVKeypadController2 owner;

    public LayoutKeypadTask(MagicVKeypadController2 magicVKeypadController2) {
        this.owner = magicVKeypadController2;
    }

    @Override
    public final void run() {
        MagicVKeypadController2.applyContainerLayout(this.owner);
    }
}
