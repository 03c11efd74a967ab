/*
 * Maps battery broadcasts to 1011 when the plugged extra is 2 and to 1012 when it is 0 or 1. It
 * posts the code on every battery broadcast, not just on changes.
 */
package app.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public final class UsbMonitor extends BroadcastReceiver {
    public Context context = null;
    public Handler handler = null;
    public boolean pluggedIn = false;
    public int state = 1012;
    public boolean registered = false;

    /**
     * If unregistering throws, registered stays true and the error is logged through the still-set
     * context.
     */
    public final void close() {
        try {
            context.unregisterReceiver(this);
            context = null;
            handler = null;
            registered = false;
        } catch (IllegalArgumentException e) {
            e.getMessage();
            AppGuard.writeLog(context.getPackageName(), "MonitorUsb:close IllegalArgumentException:" + e.getMessage());
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
            int plugType = intent.getIntExtra("plugged", 0);
            // Other plug values keep the previous pluggedIn, so the last code is repeated.
            if (1 == plugType || plugType == 0) {
                this.pluggedIn = false;
            } else if (2 == plugType) {
                this.pluggedIn = true;
            }
            if (this.pluggedIn) {
                this.state = 1011;
            } else {
                this.state = 1012;
            }

            AppGuard.sendMessage(handler, this.state, null);
        }
    }
}
