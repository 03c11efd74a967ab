/*
 * Turns system broadcasts (boot, package replaced, screen on/off, user present) and the app's
 * package-prefixed START, STOP and RESTART_PUSHSERVICE actions into starting or stopping the UPNS
 * worker and job service. A persisted "UPNS_STOP" flag carries the stop decision from one
 * broadcast to the next: STOP sets it, explicit START clears it, and boot, screen and restart
 * events obey it. When the config has no push type or the type is "GCM", the flag is forced on and
 * the worker stopped before the action is looked at.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushUtils;
import m.client.push.library.utils.WorkUtil;

/**
 * Starts, stops and restarts the UPNS push worker on system and app broadcasts.
 */
public class ServiceHandleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // May be null; the branch below and the try around the interval parse both depend on that.
        PushConfigInfo info = PushHandler.getInstance().getPushConfigInfo(context);
        // Read before the GCM check, so that check must also update this local copy for the later
        // branches to see the stop.
        boolean isUpnsStop = PushUtils.getBoolFromStorage("UPNS_STOP", context, false);

        String localStatus = intent.getStringExtra("LOCAL_BROADCAST");
        Logger.v(localStatus);

        try {
            Logger.i(intent.getAction());
        } catch(Exception e) {/* ignore */}

        // No usable config, or push type "GCM", stops UPNS. Setting isUpnsStop makes the boot,
        // screen and restart branches bail out afterward, but the START_PUSHSERVICE branch still
        // runs and clears the flag.
        if(info == null || TextUtils.isEmpty(info.getPushType()) || info.getPushType().equals("GCM")) {
            try {
                Logger.i(info == null ? "info null" : "info : not null");
                Logger.i(info == null ? "" : info.getPushType());
                PushUtils.setBoolToStorage("UPNS_STOP", true, context);
                isUpnsStop = true;
                WorkUtil.stopWorker(context);
            } catch (Exception e) {/* ignore */}

            // A STOP action returns here; any other action falls through to the normal dispatch
            // below.
            if (intent.getAction().equals(context.getPackageName() + ".STOP_PUSHSERVICE")) { // 종료
                Logger.i("[ServiceHandleReceiver] Stop Intent received!");
                WorkUtil.stopWorker(context);
                PushUtils.setBoolToStorage("UPNS_STOP", true, context);
                return;
            }
        }

        final int defaultreStart = PushConstants.KEEP_ALIVE_INTERVAL;
        int duration = defaultreStart;
        int maxRestartInterval = 0;
        try {
            // A null info or a non-numeric interval throws and falls back to KEEP_ALIVE_INTERVAL.
            duration = Integer.parseInt(info.getUpnsRestartInterval());
        } catch(Exception e) {
            duration = defaultreStart;
        }

        // Example: interval "300" gives duration 300 and maxRestartInterval 360; both values are
        // only logged in this method.
        maxRestartInterval = duration + 60;

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            PushLog.i(ServiceHandleReceiver.class.getSimpleName(), "[ServiceHandleReceiver] BOOT_COMPLETED Intent received!");

            // The persisted stop flag wins over boot, so a user-stopped service stays stopped
            // after reboot or app update.
            if (isUpnsStop){
                WorkUtil.stopWorker(context);
                return;
            }

            UPNSJobService.getInstance().actionStart(context, intent);

            //boot 완료 후 실행
            // WorkUtil 동작
            WorkUtil.startWorker(context);
            // Cleared only after the worker is started.
            PushUtils.setBoolToStorage("UPNS_STOP", false, context);
            Logger.i("restart interval : " + duration);
            Logger.i("max restart interval : " + maxRestartInterval);
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) ||
                intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ||
                intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Screen events only nudge the worker back up; they never clear or set the stop flag.
            if (!isUpnsStop){
                WorkUtil.startWorker(context);
            }
            else{
                Logger.e("service stop");
            }
        } else if(intent.getAction().equals(context.getPackageName() + ".START_PUSHSERVICE")) {

            // An explicit start ignores the stop flag and then clears it.
            UPNSJobService.getInstance().actionStart(context, intent);
            WorkUtil.startWorker(context);
            Logger.i("restart interval : " + duration);
            Logger.i("max restart interval : " + maxRestartInterval);
            PushUtils.setBoolToStorage("UPNS_STOP", false, context);
        } else if (intent.getAction().equals(context.getPackageName() + ".STOP_PUSHSERVICE")) { // 종료
            Logger.i("[ServiceHandleReceiver] Stop Intent received!");
            WorkUtil.stopWorker(context);
            Logger.i(".STOP_PUSHSERVICE");
            PushUtils.setBoolToStorage("UPNS_STOP", true, context);
            Logger.i("UPNSJobSerive stop");
        } else if (intent.getAction().equals(context.getPackageName() + ".RESTART_PUSHSERVICE")) {
            Logger.i("[ServiceHandleReceiver] Reconnect Intent received!");

            // Reconnect requests are dropped while stopped, and the worker is stopped again.
            if (isUpnsStop){
                WorkUtil.stopWorker(context);
                Logger.v("upns_stop");
                return;
            }

            // The "ACTION" extra picks the sub-operation: RESTART reconnects, KEEPALIVE does
            // nothing, REALLOCATE reallocates, and an empty or unknown value does nothing.
            String action = intent.getExtras().getString("ACTION");

            if( !TextUtils.isEmpty(action)) {
                PushLog.i("ServiceHandleReceiver", "[extra] "+ action);

                if ( action.equals(".RESTART_PUSHSERVICE") ) {
                    UPNSJobService.getInstance().actionReconnect(context);
                } else if ( action.equals(".KEEPALIVE_PUSHSERVICE") ) {
                    // keep-alive needs no action here
                } else if ( action.equals(".REALLOCATE_PUSHSERVICE") ) {
                    UPNSJobService.getInstance().actionReallocate(context);
                }
            }
        }

    }

}
