/*
 * Runnable that sets the passcode screen's explanation text to the string given at construction
 * when it runs.
 */
package com.soltato.lib_passcode.ui;

final class SetTextRunnable implements Runnable {

    private Passcode_UI ui;
    private String resource;

    public SetTextRunnable(Passcode_UI ui, String resource) {
        this.ui = ui;
        this.resource = resource;
    }

    @Override
    public final void run() {
        ui.getExplainText().setText(this.resource);
    }

}
