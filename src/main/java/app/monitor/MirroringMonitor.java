/*
 * Turns display-connection broadcasts into two codes: 1021 when the broadcast's extra reports the
 * link as on (1 or true), and 1022 otherwise. Each code is stored in displayState and posted to
 * handler. Four actions are handled, plus battery changes on devices where
 * ASMSessionRegistry.isUsbMirroringDevice returns true. context and handler are assigned outside
 * this class, and handler must be set before broadcasts arrive.
 */
package app.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public final class MirroringMonitor extends BroadcastReceiver {
    public Context context = null;
    public Handler handler = null;
    /**
     * Last USB state seen from battery broadcasts; lets the battery branch post only on changes.
     */
    public boolean pluggedIn = false;
    public int displayState = 1022;
    public boolean registered = false;

    /**
     * On failure, registered stays true and context is kept for the log call.
     */
    public final void close() {
        try {
            context.unregisterReceiver(this);
            context = null;
            handler = null;
            registered = false;
        } catch (IllegalArgumentException e) {
            e.getMessage();
            AppGuard.writeLog(context.getPackageName(), "MonitorMIRRORING:close IllegalArgumentException:" + e.getMessage());
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extra = intent.getExtras();
        if (action.equals("com.motorola.intent.action.externaldisplaystate")) {
            if (1 == extra.getInt("hdmi")) {
                this.displayState = 1021;
                AppGuard.sendMessage(this.handler, 1021, null);
            } else {
                this.displayState = 1022;
                AppGuard.sendMessage(this.handler, 1022, null);
            }
            extra.getInt("EXTRA_HDCP");
        }
        if (action.equals("android.intent.action.HDMI_PLUG")) {
            // The extra defaults to -1, so a missing state yields 1022.
            if (1 == intent.getIntExtra("state", -1)) {
                this.displayState = 1021;
                AppGuard.sendMessage(this.handler, 1021, null);
            } else {
                this.displayState = 1022;
                AppGuard.sendMessage(this.handler, 1022, null);
            }
        }
        if (action.equals("android.intent.action.HDMI_PLUGGED")) {
            if (extra.getBoolean("state")) {
                this.displayState = 1021;
                AppGuard.sendMessage(this.handler, 1021, null);
            } else {
                this.displayState = 1022;
                AppGuard.sendMessage(this.handler, 1022, null);
            }
        }
        if (action.equals("com.lge.bridge.MIRRORING_STATUS")) {
            if (1 == extra.getInt("status")) {
                this.displayState = 1021;
                AppGuard.sendMessage(this.handler, 1021, null);
            } else {
                this.displayState = 1022;
                AppGuard.sendMessage(this.handler, 1022, null);
            }
        }
        // On such devices a USB connection (plugged == 2) is reported as a mirroring connection
        if (ASMSessionRegistry.isUsbMirroringDevice() && intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
            boolean wasPlrugged = this.pluggedIn;
            // Plug types other than 0, 1 or 2 leave pluggedIn unchanged. Going from 0 to 2 posts
            // 1021 once; a second broadcast with 2 posts nothing.
            int plugType = intent.getIntExtra("plugged", 0);
            if (2 == plugType) {
                this.pluggedIn = true;
            } else if (1 == plugType || plugType == 0) {
                this.pluggedIn = false;
            }

            if (wasPlrugged != this.pluggedIn) {
                if (this.pluggedIn) {
                    this.displayState = 1021;
                    AppGuard.sendMessage(this.handler, 1021, null);
                } else {
                    this.displayState = 1022;
                    AppGuard.sendMessage(this.handler, 1022, null);
                }
            }
        }
    }
}
