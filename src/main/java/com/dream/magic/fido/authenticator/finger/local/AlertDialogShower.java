package com.dream.magic.fido.authenticator.finger.local;

/**
 * AlertDialogShower
 */
final class AlertDialogShower implements Runnable {

    /**
     * UserLocalVerificationActivity Class Object
     */
    private UserLocalVerificationActivity activity;

    /**
     * AlertDialog
     */
    private AlertDialogFragment dialog;

    /**
     * Constructor
     *
     * @param activity UserLocalVerificationActivity Class Object
     * @param dialog   AlertDialog
     */
    public AlertDialogShower(UserLocalVerificationActivity activity, AlertDialogFragment dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {
        // Runs when posted. The fixed tag "Auth_LocalAlert" is the key for finding this dialog
        // through the activity's fragment manager.
        dialog.show(activity.getFragmentManager(), "Auth_LocalAlert");
    }
}
