/*
 * Watches Wi-Fi state broadcasts and asks WifiManager to turn Wi-Fi off whenever a connection
 * completes, unless the SSID is null or in ssidBlacklist. Results go to handler: 1002 when the
 * disable request was accepted, 1001 when it was refused, skipped or failed, and 1003 when a
 * disconnect or an ignored connection arrives after such a failure. context, handler and
 * wifiManager are assigned outside this class and must be set before broadcasts arrive.
 */
package app.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Objects;

public final class WifiMonitor extends BroadcastReceiver {
    public ArrayList<String> ssidBlacklist;
    public Context context = null;
    public Handler handler = null;
    public WifiManager wifiManager = null;
    /**
     * Outcome of the last disable attempt: true only when setWifiEnabled(false) returned true.
     */
    public boolean wifiEnabled = true;
    public NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
    public boolean registered = false;
    /**
     * Lazily built table from NetworkInfo.State ordinal to the case numbers used in onReceive.
     */
    public static int[] connectionStateIndex = null;

    /**
     * A null list is replaced by an empty one, so contains calls never see null.
     */
    public WifiMonitor(ArrayList<String> strArr) {
        this.ssidBlacklist = strArr;
        if (this.ssidBlacklist == null) {
            this.ssidBlacklist = new ArrayList<>();
        }
    }

    public final void close() {
        try {
            context.unregisterReceiver(this);
            context = null;
            handler = null;
            registered = false;
        } catch (IllegalArgumentException e) {
            e.getMessage();
            AppGuard.writeLog(context.getPackageName(), "MonitorWifi:close IllegalArgumentException:" + e.getMessage());
        }
    }

    public final void disableWifi() {
        // On an ignored network nothing is disabled; 1003 is posted only if an earlier attempt
        // left wifiEnabled false.
        if (isIgnoredNetwork() ) {
            if(!this.wifiEnabled) {
                AppGuard.sendMessage(this.handler, 1003, null);
            }
        } else {
            try {
                try {
                    // When toggling is restricted, setWifiEnabled is not called and the attempt
                    // counts as failed.
                    if (ASMSessionRegistry.isWifiToggleRestricted()) {
                        this.wifiEnabled = false;
                    } else {
                        this.wifiEnabled = this.wifiManager.setWifiEnabled(false);
                    }
                } catch (SecurityException e) {
                    this.wifiEnabled = false;
                    e.getMessage();
                    AppGuard.writeLog(this.context.getPackageName(), "MonitorWifi:performDisablingWifi SecurityException:" + e.getMessage());
                } catch (Exception exc) {
                    this.wifiEnabled = false;
                    exc.getMessage();
                    AppGuard.writeLog(this.context.getPackageName(), "MonitorWifi:performDisablingWifi EXCEPTION:" + exc.getMessage());
                }
            } finally {
                // Runs after every outcome of this branch, including caught exceptions.
                if (this.wifiEnabled) {
                    this.state = NetworkInfo.State.DISCONNECTED;
                    AppGuard.sendMessage(this.handler, 1002, null);
                } else {
                    AppGuard.sendMessage(this.handler, 1001, null);
                }
            }
        }
    }
    /**
     * Compares the exact string from getSSID, which the platform wraps in double quotes for UTF-8
     * names, so list entries must use that form.
     */
    public final boolean isIgnoredNetwork() {
        String ssid = this.wifiManager.getConnectionInfo().getSSID();
        if(ssid == null || this.ssidBlacklist.contains(ssid)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onReceive(Context context2, Intent intent) {
        if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            // 1 == ConnectivityManager.TYPE_WIFI
            if (networkInfo.getType() == 1) {
                NetworkInfo.State newState = networkInfo.getState();
                NetworkInfo.DetailedState detailedstate = networkInfo.getDetailedState();
                Objects.toString(newState); Objects.toString(detailedstate);
                this.state = newState;
                // CONNECTED maps to 1 and DISCONNECTED to 3; every other state, including any left
                // at 0 in the table, does nothing.
                switch (connectionStateIndex()[newState.ordinal()]) {
                    case 1:
                        disableWifi();
                        break;
                    case 3:
                        if (!this.wifiEnabled) {
                            AppGuard.sendMessage(this.handler, 1003, null);
                            break;
                        }
                        break;
                }
            }
        }
    }
    /**
     * Each entry is guarded by NoSuchFieldError, so a runtime enum lacking a constant just leaves
     * that slot 0.
     */
    private static int[] connectionStateIndex() {
        int[] iArr = connectionStateIndex;
        if (iArr != null) {
            return iArr;
        }
        int[] iArr2 = new int[NetworkInfo.State.values().length];
        try {
            iArr2[NetworkInfo.State.CONNECTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr2[NetworkInfo.State.CONNECTING.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            iArr2[NetworkInfo.State.DISCONNECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            iArr2[NetworkInfo.State.DISCONNECTING.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            iArr2[NetworkInfo.State.SUSPENDED.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            iArr2[NetworkInfo.State.UNKNOWN.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        connectionStateIndex = iArr2;
        return iArr2;
    }
}
