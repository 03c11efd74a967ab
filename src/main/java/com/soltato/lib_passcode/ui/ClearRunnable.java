/*
 * Runnable that, when run, ends the passcode screen by calling finishFromUi on the Passcode_UI it
 * was built with.
 */
package com.soltato.lib_passcode.ui;

final class ClearRunnable implements Runnable {

    private Passcode_UI ui;

    public ClearRunnable(Passcode_UI ui) {
        this.ui = ui;
    }

    @Override
    public final void run() {
        ui.finishFromUi();
    }

}
