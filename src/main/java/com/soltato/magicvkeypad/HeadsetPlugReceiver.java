/*
 * Tracks whether a wired headset is plugged in by listening for ACTION_HEADSET_PLUG broadcasts.
 * The plug state and the skip flag are static, so every instance shares them, while the registered
 * flag and saved context belong to one instance. Call register before reading the state and
 * unregister when done.
 */
package com.soltato.magicvkeypad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * Written by onReceive of whichever registered instance receives a broadcast, and reset to
     * false by a successful unregister.
     */
    private static boolean headsetPlugged = false;
    // While set, register() and unregister() do nothing.
    private static boolean skipRegistration = false;
    private boolean registered = false;
    private final String tag = "B";
    private Context context = null;

    public HeadsetPlugReceiver() {
    }

    public static boolean isHeadsetPlugged() {

        return headsetPlugged;
    }

    public static boolean isSkipRegistration() {
        return skipRegistration;
    }

    public static void setSkipRegistration(boolean _skipRegistration) {
        skipRegistration = _skipRegistration;
    }

    public final void register(Context context) {
        // Saved before the guard, so unregister uses the context from the latest register call
        // even when that call registered nothing.
        this.context = context;
        if (registered || skipRegistration)
            return;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        VKeypadLogger.logDebug("receiver test", "register context : " + this.context.toString());
        // ACTION_HEADSET_PLUG is a sticky broadcast, so onReceive runs with the current plug state
        // soon after registering.
        context.registerReceiver(this, intentFilter);
        registered = true;
    }

    public final void unregister() {
        try {
            if (!registered || skipRegistration) return;
            VKeypadLogger.logDebug("receiver test", "unregister context : " + this.context.toString());
            context.unregisterReceiver(this);
            registered = false;
            // No more broadcasts will update the flag, so it falls back to unplugged.
            headsetPlugged = false;
            skipRegistration = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onReceive(Context context, Intent intent) {

        if (intent.hasExtra("state")) {
            // State 0 means unplugged and 1 means plugged; any other value, or no state extra,
            // leaves the flag unchanged.
            if (intent.getIntExtra("state", 0) == 0) {
                VKeypadLogger.logDebug(tag, "onReceive() state : 0");
                headsetPlugged = false;
            } else if (1 == intent.getIntExtra("state", 0)) {
                VKeypadLogger.logDebug(tag, "onReceive() state : 1");
                headsetPlugged = true;
            }
        }
	}
}
