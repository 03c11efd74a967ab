/*
 * Receives GCM broadcasts, logs every extra in the incoming intent and, when a registration token
 * is present, registers it with the push server before handing the same intent on to
 * GCMIntentService. The registration runs in an AsyncTask, so onReceive does not wait for it, and
 * the result comes back later through a GCMReceiverService callback. That callback reports the
 * outcome as an app-local broadcast whose action is the package name plus ".ACTION_COMPLETED". The
 * static PushHandler.sGcmRegType decides whether only the service or the service and user are
 * registered.
 */
package m.client.push.library.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.Map;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.service.GCMIntentService;
import m.client.push.library.service.GCMReceiverService;
import m.client.push.library.service.LogNetworkManager;
import m.client.push.library.utils.PushUtils;

/**
 * GCM 메시지 수신 및 레지스트레이션 ID 획득
 *
 */
public class GCMBroadCastReceiver extends WakefulBroadcastReceiver {

    /**
     * Instance log tag, which the anonymous callbacks reach through GCMBroadCastReceiver.this.TAG.
     */
    public String TAG = GCMBroadCastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "|=================|");
        Bundle bundle = intent.getExtras();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            Log.i(TAG, "|" + String.format("%s : %s (%s)", key, value.toString(), value.getClass().getName()) + "|");

            // The match ignores case, so "REGISTRATION_ID" also triggers registration.
            if (key.equalsIgnoreCase("registration_id")) {
                final String regId = bundle.getString(key);

                // doInBackground runs on a worker thread, so the main thread is not blocked;
                // onReceive returns and the service is started before registration finishes.
                new AsyncTask<Void, Void, String>() {

                    @Override
                    public String doInBackground(Void... params) {
                        try {
                            PushServiceInfo pushinfo = new PushServiceInfo();
                            // CUID and CNAME fall back to "GUEST" when nothing is stored under
                            // those keys.
                            pushinfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
                            pushinfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
                            pushinfo.setAppId(PushUtils.getAppId(context));
                            pushinfo.setDeviceId(PushUtils.getDeviceId(context));
                            // The push network is fixed to "GCM", and the received token becomes
                            // the psid.
                            pushinfo.setPnsid("GCM");
                            pushinfo.setPsid(regId);

                            // REG_SERVICE_ONLY calls registService and reports BUNDLE
                            // ".REG_PUSHSERVICE". Any other type calls registServiceAndUser and
                            // reports ".REG_SERVICE_AND_USER".
                            if (PushHandler.sGcmRegType == PushHandler.REG_SERVICE_ONLY) {
                                new GCMReceiverService() {
                                    @Override
                                    public void taskCompleted(Map<String, String> taskNo) {
                                        Log.i(GCMBroadCastReceiver.this.TAG, "[GCMInstanceIDListenerService] task Completed! taskNo : " + taskNo.toString());
                                        // For a package named com.example.app, the action becomes
                                        // "com.example.app.ACTION_COMPLETED". RESULT carries the
                                        // map's toString, in the form "{key=value, ...}".
                                        String action = context.getPackageName() + ".ACTION_COMPLETED";
                                        Intent intent = new Intent(action);
                                        intent.putExtra("API_TYPE", "GCM");
                                        intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                                        intent.putExtra("RESULT", taskNo.toString());
                                        PushUtils.sendBroadcast(context, intent);
                                    }
                                }.registService(context, pushinfo);
                            } else {
                                new GCMReceiverService() {
                                    @Override
                                    public void taskCompleted(Map<String, String> taskNo) {
                                        Log.i(GCMBroadCastReceiver.this.TAG, "[GCMInstanceIDListenerService] task Completed! taskNo : " + taskNo.toString());
                                        String action = context.getPackageName() + ".ACTION_COMPLETED";
                                        Intent intent = new Intent(action);
                                        intent.putExtra("API_TYPE", "GCM");
                                        intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                        intent.putExtra("RESULT", taskNo.toString());
                                        PushUtils.sendBroadcast(context, intent);
                                    }
                                }.registServiceAndUser(context, pushinfo);
                            }
                        } catch (Exception e) {
                            // The error is sent to the log server only when PushUtils.mIsSendLog
                            // is set. Either way, the method returns null.
                            e.printStackTrace();
                            if (PushUtils.mIsSendLog)
                                LogNetworkManager.getInstance(context).sendErrorLog(Logger.getTraceLog(e));
                        }
                        return null;
                    }

                }.execute(null, null, null);
            }
        }
        Log.i(TAG, "|=================|");

        // The component points at GCMIntentService in this app's package. setComponent turns the
        // incoming broadcast intent into an explicit service intent.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // RESULT_OK is the result code reported back to the sender of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
