package com.dream.magic.fido.authenticator.finger.local;

/**
 * Clear token Runnable
 */
final class ClearTokenRunnable implements Runnable {

    /**
     * UserLocal_Normal_Activity Class Object
     */
    private UserLocal_Normal_Activity activity;

    /**
     * Constructor
     *
     * @param activity UserLocal_Normal_Activity Class Object
     */
    public ClearTokenRunnable(UserLocal_Normal_Activity activity) {
        this.activity = activity;
    }

    /**
     * @see Runnable#run()
     */
    @Override
    public final void run() {
        // Sets the UV token to null, the same value the callbacks pass when no keypad data
        // applies.
        activity.setUVToken(null);
    }
}
