package com.quarira.transkey;

/**
 * Masks the last typed character once the show delay has passed.
 */
class HideTimerTask implements Runnable {
    private final TransKeyDialog dialog;

    HideTimerTask(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        TransKeyDialog.replaceLastDotOf(dialog);
    }
}
