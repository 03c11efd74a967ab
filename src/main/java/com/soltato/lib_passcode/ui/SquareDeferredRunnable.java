/*
 * Runnable that calls Passcode_UI_Square.callOnInputComplete for the screen held by the given
 * SquareKeypadClickListener.
 */
package com.soltato.lib_passcode.ui;

final class SquareDeferredRunnable implements Runnable {

    private SquareKeypadClickListener listener;

    public SquareDeferredRunnable(SquareKeypadClickListener list) {
        listener = list;
    }

    @Override
    public final void run() {
        Passcode_UI_Square.callOnInputComplete(listener.ui);
    }

}
