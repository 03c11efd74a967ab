/*
 * A WorkManager worker that reads the configured push type. For FCM or GCM it stops the UPNS
 * service and returns without reaching startWorker. Otherwise it asks UPNSJobService to reconnect
 * if needed, subscribes for UPNS or UPNC, and then calls WorkUtil.startWorker. Exceptions are
 * swallowed, so doWork always reports success.
 */
package m.client.push.library.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import m.client.push.library.PushHandler;
import m.client.push.library.PushManager;
import m.client.push.library.common.Logger;
import m.client.push.library.utils.WorkUtil;

public class UPNSListenableWork extends Worker {

    public UPNSListenableWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // If reading the config throws, for example because the push type is null, the error is
        // ignored and execution continues to the reconnect path instead of stopping.
        try {
            Logger.i(PushManager.getInstance().getPushConfigInfo(getApplicationContext()).getPushType());
            if (PushManager.getInstance().getPushConfigInfo(getApplicationContext()).getPushType().equals("FCM") ||
                    PushManager.getInstance().getPushConfigInfo(getApplicationContext()).getPushType().equals("GCM")) {
                PushHandler.getInstance().stopUPNSService(getApplicationContext());

                Logger.e("upns stop");

                return Result.success();
            }
        } catch (Exception e) {
        }

        try {
            Logger.e("reconnect");
            UPNSJobService.getInstance().reconnectIfNecessary(getApplicationContext());

            String pushType = PushManager.getInstance().getPushConfigInfo(getApplicationContext()).getPushType();
            if (!TextUtils.isEmpty(pushType)) {
                if (pushType.equals("UPNS") || pushType.equals("UPNC")) {
                    UPNSJobService.getInstance().actionSubscribe(getApplicationContext());
                }
            }

        } catch (Exception e) {

        }

        // Reached whenever the FCM/GCM branch did not return, even if reconnecting or subscribing
        // threw.
        WorkUtil.startWorker(getApplicationContext());

        return Result.success();
    }


}
