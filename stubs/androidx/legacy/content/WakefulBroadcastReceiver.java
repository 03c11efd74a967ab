// Stand-in for AndroidX's WakefulBroadcastReceiver (Google's repository is not reachable here): starts the
// service while holding a partial wake lock, released after at most a minute.
package androidx.legacy.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        ComponentName comp = context.startService(intent);
        if (comp != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
            wl.setReferenceCounted(false);
            wl.acquire(WAKE_LOCK_TIMEOUT_MS);
        }
        return comp;
    }
}
