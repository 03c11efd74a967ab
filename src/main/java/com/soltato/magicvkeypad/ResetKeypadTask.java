/*
 * Clears a MagicVKeypadController's input: it zeroes and drops the encrypted buffer, resets the
 * key count to 0 and the mask to "", and, if notifyClick is set, reports the empty state to the
 * listener.
 */
package com.soltato.magicvkeypad;

final class ResetKeypadTask implements Runnable {

    private MagicVKeypadController owner;

    private boolean notifyClick;

    public ResetKeypadTask(MagicVKeypadController magicVKeypadController, boolean z) {
        this.owner = magicVKeypadController;
        this.notifyClick = z;
    }

    @Override
    public final void run() {
        // The bytes are zeroed in place before the reference is dropped, so any other holder of
        // this array sees zeros.
        if (MagicVKeypadController.getE2EEncData(this.owner) != null && MagicVKeypadController.getE2EEncData(this.owner).length > 0) {
            for (int i = 0; i < MagicVKeypadController.getE2EEncData(this.owner).length; i++) {
                MagicVKeypadController.getE2EEncData(this.owner)[i] = 0;
            }
        }
        MagicVKeypadController.setE2EEncData(this.owner, null);
        MagicVKeypadController.setKeyCount(this.owner, 0);
        MagicVKeypadController.setMaskValue(this.owner, "");
        KeypadManager.clearBytes(null);
        if (this.notifyClick) {
            MagicVKeypadController magicVKeypadController = this.owner;
            // The buffer has already been reset, so the result gets null data and an empty mask
            // before the listener is called.
            MagicVKeypadController.storeResult(magicVKeypadController, MagicVKeypadController.getE2EEncData(magicVKeypadController), MagicVKeypadController.getMaskValue(this.owner));
            MagicVKeypadController.getClickListener(this.owner).onMagicVKeypadClick(MagicVKeypadController.getResult(this.owner));
        }
    }
}
