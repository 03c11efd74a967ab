/*
 * Runnable that sets the square screen's explanation text to the string given at construction when
 * it runs.
 */
package com.soltato.lib_passcode.ui;

final class SquareTextRunnable implements Runnable {

    private Passcode_UI_Square ui;
    private String text;

    public SquareTextRunnable(Passcode_UI_Square ui, String str) {
        this.ui = ui;
        text = str;
    }

    @Override
    public final void run() {
        Passcode_UI_Square.getExplainText(ui).setText(text);
    }

}
