/*
 * Runnable that writes activity.blank into both PIN text fields, the portrait one and the row one.
 */
package com.soltato.magicvkeypad;

final class MaskDisplayUpdater implements Runnable {
    private DSNumActivity activity;

    public MaskDisplayUpdater(DSNumActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.rowInsertPin.setText(activity.blank);
        activity.insertPin.setText(activity.blank);
    }
}
