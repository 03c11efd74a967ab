/*
 * Handles Firebase push messages. messageReceived logs the message, picks its "message" payload
 * and a sequence number, and passes them to generateNotification, which does its work on the main
 * looper. A payload that contains DOZ_DUMMY acts as a wake-up signal: it schedules alarms, holds
 * the screen lock for set periods and restarts the connection worker. Any other payload is checked
 * for duplicates by sequence number, gets its alert and ext fields decrypted with SEED when marked
 * PBK or PVK, and is broadcast as the app's GCM_MESSAGE_ARRIVED action. State shared across calls,
 * such as saved sequence numbers and flags, is kept through PushUtils storage.
 */
package m.client.push.library;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushLog;
import m.client.push.library.receiver.UpnsActionReceiver;
import m.client.push.library.seed.SEED;
import m.client.push.library.service.GCMIntentService;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushAESUtil;
import m.client.push.library.utils.PushUtils;
import m.client.push.library.utils.WorkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.messaging.RemoteMessage;

public class PushMessagingManager {

    public static PushMessagingManager mPushInstance;

    /**
     * Creates the shared instance on the first call and keeps it in the public static field, so
     * every later call returns the same object.
     */
    public static PushMessagingManager getInstance() {
        if(mPushInstance == null) {
            mPushInstance = new PushMessagingManager();
        }
        return mPushInstance;
    }

    // 메시지 수신했을때
    public void messageReceived(final Context context, RemoteMessage remoteMessage) {

        final Context context2 = context;
        // The file-logging setting is applied later, in a post to the main looper, so it is not
        // ordered with the logging that follows in this method.
        Handler mHandler = new Handler(context.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PushConfigInfo mPushConfigInfo = PushHandler.getInstance().getPushConfigInfo(context2);
                if (mPushConfigInfo != null) {
                    if( mPushConfigInfo.getIsFileLog() ) {
                        PushLog.setUseFileLogging(context2, "Y", true);
                    }
                }
            }
        });

        // A null message is ignored entirely; nothing is logged or delivered.
        if (remoteMessage != null) {
            // Failures while logging the message fields are caught here, so they cannot stop
            // delivery; the catch only writes an error line.
            try {
                PushLog.i("onMessageReceived", "data : " + remoteMessage.getData().toString());
                PushLog.i("onMessageReceived", "collapsekey : " + remoteMessage.getCollapseKey());
                PushLog.i("onMessageReceived", "from : " + remoteMessage.getFrom());
                String messageId = remoteMessage.getMessageId();
                if( messageId == null ) {
                    messageId = remoteMessage.getMessageId();
                }
                PushLog.i("onMessageReceived", "messageid : " + messageId);
                PushLog.i("onMessageReceived", "msg type : " + remoteMessage.getMessageType());
                PushLog.i("onMessageReceived", "getTo : " + remoteMessage.getTo());
                PushLog.i("onMessageReceived", "sentTime : " + remoteMessage.getSentTime());
                PushLog.i("onMessageReceived", " Ttl : " + remoteMessage.getTtl());
            } catch (Exception e) {
                Logger.e("messsge is null");
            }

            // The payload is the "message" data entry. An empty or missing entry is replaced with
            // DOZ_DUMMY below, so a data message without it is handled as the wake-up signal.
            String data = remoteMessage.getData().get("message");
            try {
                // Real payloads are parsed only to log them with indentation. A JSONException here
                // just logs the raw text, and processing goes on.
                if (!TextUtils.isEmpty(data) && !data.contains("DOZ_DUMMY")) {
                    JSONObject logJson = new JSONObject(data);
                    PushLog.i("onMessageReceived", logJson.toString(1));
                } else if (!TextUtils.isEmpty(data)) {
                    PushLog.i("onMessageReceived", data);
                } else {
                    data = "DOZ_DUMMY";
                }
            } catch (JSONException e) {
                PushLog.i("onMessageReceived", !TextUtils.isEmpty(data) ? data.toString() : "data is null");
            }

            // The sequence number starts as "0". The collapse key is preferred, and the SEQNO data
            // entry is used when the key is empty. This value drives the duplicate checks in
            // generateNotification.
            String seqNo = "0";

            if (!TextUtils.isEmpty(data)) {

                try {
                    seqNo = remoteMessage.getCollapseKey();
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(seqNo)) {
                    try {
                        seqNo = remoteMessage.getData().get("SEQNO");
                    } catch (Exception e) {
                    }
                }

                generateNotification(context, data, seqNo);
            }
        }
    }

    // 노티피케이션 처리부분
    private void generateNotification(Context context, String JsonString, String seqNo) {
        final String JsonString2 = JsonString;
        final String seqNo2 = seqNo;
        final Context mContext = context;

        PushLog.i("notificatoin", JsonString);
        // All processing runs on the main looper. The final copies made above let the posted
        // Runnable read the method's arguments.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject json;
                try {

                    if (TextUtils.isEmpty(JsonString2)) {
                        PushLog.d("GCMIntentService", "JsonString::: " + JsonString);
                        return;
                    }

                    // On the wake-up path, UPNS_STOP is cleared before the duplicate check, so
                    // even a repeated dummy message turns it off again.
                    if (JsonString2.contains("DOZ_DUMMY")) {
                        Logger.i("UPNS START : true");
                        PushUtils.setBoolToStorage("UPNS_STOP", false, mContext);
                        // 중복체크
                        if (PushUtils.isSavedSeqNos(mContext, seqNo2)) {
                            Logger.i("UPNS is already received ");
                            return;
                        }

                        PushLog.d("GCM IntentService", "[IntentService] DOZ_DUMMY received.");
                        // The wake-up steps share one try block: if one throws, the steps after it
                        // are skipped and only a stack trace is printed.
                        try {
                            scheduleAlarms(mContext);
                            setAlarmManager(mContext);
                            UPNSJobService.getInstance().setScreenLock(true, mContext);
                            setConnectService(mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After 100 ms the dummy notification (tag ".DOZE_DUMMY_STRING", id 0) is
                        // cancelled. When the flag is true, which is the default, the closing log
                        // is written 3000 ms later.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PushLog.i("GCM IntentService", "[IntentService] doze.");
                                NotificationManager notiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                notiManager.cancel(".DOZE_DUMMY_STRING", 0);
                                PushLog.d("GCM IntentService", "[IntentService] DOZE NOTIFICATION CANCEL");
                                boolean isDozeModeDelayConnection = PushUtils.getBoolFromStorage("KEY_IS_DOZEMODE_DELAY_CONNECTION", mContext, true);
                                Logger.i("doze delay :" + isDozeModeDelayConnection);
                                Runnable reconnectLog = new Runnable() {
                                    @Override
                                    public void run() {
                                        PushLog.d("GCM IntentService", "[IntentService] DOZE MODE GCM Received :: [UPNSCallback] connectionLost:: UPNSService Reconnect");
                                    }
                                };
                                if (isDozeModeDelayConnection) {
                                    new Handler(Looper.getMainLooper()).postDelayed(reconnectLog, 3000);
                                } else {
                                    reconnectLog.run();
                                }
                            }
                        }, 100);

                        // Screen lock timeline: it is taken at receipt by the step above, released
                        // and taken again at 5000 ms, then released at 5000 + 15000 = 20000 ms.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UPNSJobService.getInstance().setScreenLock(false, mContext);
                                UPNSJobService.getInstance().setScreenLock(true, mContext);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        UPNSJobService.getInstance().setScreenLock(false, mContext);
                                    }
                                }, 15000);
                            }
                        }, 5000);
                    } else {
                        // The sequence number is stored before the payload is parsed. A later copy
                        // with the same number is therefore dropped, even when parsing this one
                        // fails.
                        if (PushUtils.isSavedFCMSeqNos(mContext, seqNo2)) {
                            PushLog.d("fcm multi push", "============== multiple fcm message seqno [ " + seqNo2 + "] exception =============");
                            return;
                        } else {
                            PushUtils.setFCMSeqNos(mContext, seqNo2);
                        }
                        json = new JSONObject(JsonString2);
                        JSONObject aps = null;
                        JSONObject mps = null;

                        // Both "aps" and "mps" are optional objects; a missing "aps" stays null.
                        if (json.optJSONObject("aps") != null) {
                            aps = json.optJSONObject("aps");
                        }
                        if (json.optJSONObject("mps") != null) {
                            mps = json.optJSONObject("mps");
                        }
                        // A payload without an "mps" object is not broadcast.
                        if (mps == null) {
                            return;
                        }
                        String app_id = mps.optString("appid");
                        // The broadcast action is built from the app's package name, e.g. package
                        // "a.b" gives "a.b.GCM_MESSAGE_ARRIVED".
                        String action = mContext.getPackageName() + ".GCM_MESSAGE_ARRIVED";
                        Intent intent = new Intent(action);
                        String ENCRYPT_CHECK = PushUtils.getJsonString(mps, "enc", "");

                        // For PBK, the key comes from decrypting the key held by PushAESUtil. A
                        // 16-character result is repeated to make 32 characters. If fetching the
                        // key throws, the key keeps its initial value, and any decryption errors
                        // are only logged.
                        if (ENCRYPT_CHECK.equals("PBK")) {
                            String alert = PushUtils.getJsonString(aps, "alert", "");
                            String ext = PushUtils.getJsonString(mps, "ext", "");

                            String key = "";

                            try {
                                PushAESUtil mHandler = PushAESUtil.getInstance(mContext);
                                key = mHandler.decrypt(mHandler.getkey());
                                if (key.length() == 16) {
                                    key = key + key;
                                }
                            } catch (Exception e) {
                            }
                            try {
                                // The decrypted alert replaces aps.alert, and aps is written back
                                // into json as a string rather than a nested object; mps.ext is
                                // handled the same way next.
                                String decryptAlert = new String(SEED.decryptFromBase64(alert, key));
                                aps.put("alert", decryptAlert);
                                json.put("aps", aps.toString());
                                Logger.w(decryptAlert);
                            } catch (Exception e) {
                                Logger.e("[IntentService] alert decrypt error");
                            }
                            try {
                                String decryptExt = new String(SEED.decryptFromBase64(ext, key));
                                mps.put("ext", decryptExt);
                                json.put("mps", mps.toString());
                                Logger.w(decryptExt);
                            } catch (Exception e) {
                                Logger.e("[IntentService] ext decrypt error");
                            }
                        } else if (ENCRYPT_CHECK.equals("PVK")) {
                            String alert = PushUtils.getJsonString(aps, "alert", "");
                            String ext = PushUtils.getJsonString(mps, "ext", "");
                            String key = PushUtils.getStringFromStorage("GCM_PSID", mContext);
                            try {
                                String decryptAlert = new String(SEED.decryptFromBase64(alert, key));
                                aps.put("alert", decryptAlert);
                                json.put("aps", aps.toString());
                                Logger.w(decryptAlert);
                            } catch (Exception e) {
                                Logger.e("[IntentService] alert decrypt error");
                            }
                            try {
                                String decryptExt = new String(SEED.decryptFromBase64(ext, key));
                                mps.put("ext", decryptExt);
                                json.put("mps", mps.toString());
                                Logger.w(decryptExt);
                            } catch (Exception e) {
                                Logger.e("[IntentService] ext decrypt error");
                            }
                        }

                        // Extras sent: the JSON (with decrypted fields when that succeeded), the
                        // PSID, and the undecrypted payload both as a string and as bytes in the
                        // platform default charset.
                        intent.putExtra("JSON", json.toString());
                        String PUSH_SERVER_ID = PushUtils.getStringFromStorage("GCM_PSID", mContext);
                        intent.putExtra("PSID", PUSH_SERVER_ID);

                        intent.putExtra("ORIGINAL_PAYLOAD_STRING", JsonString2);
                        intent.putExtra("ORIGINAL_PAYLOAD_BYTES", JsonString2.getBytes());
                        // Unless KEY_USE_SCREEN_LOCK is stored as false, the screen lock is taken
                        // for delivery and released 15000 ms later.
                        boolean isUsebattery = PushUtils.getBoolFromStorage("KEY_USE_SCREEN_LOCK", mContext, true);
                        if (isUsebattery) {
                            UPNSJobService.getInstance().setScreenLock(true, mContext);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UPNSJobService.getInstance().setScreenLock(false, mContext);
                                }
                            }, 15000);
                        }

                        PushUtils.registerAndBroadCastForAndroidManifest(mContext, ".GCM_MESSAGE_ARRIVED", intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Returns the label read from the app's string resource. It returns DUMMY when labelRes is 0,
     * which means the label is not a resource, or when reading it throws.
     */
    private static String getApplicationName(Context context) {
        String name = "DUMMY";
        try {
            int stringId = context.getApplicationInfo().labelRes;
            if (stringId != 0) {
                name = context.getString(stringId);
            }
        } catch (Exception e) {
        }
        return name;
    }


    // 알람 설치
    public static void scheduleAlarms(Context context) {
        AlarmManager mALarmManager = null;

        try {
            // Only on API 23 and later. FLAG_CANCEL_CURRENT replaces an earlier pending broadcast
            // with request code 0 and the same intent. Any exception is swallowed, so the caller
            // never sees a failure.
            if (Build.VERSION.SDK_INT >= 23) {
                Intent intentAlarm = new Intent(context, UpnsActionReceiver.class);
                mALarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pendingIntentALARM = PendingIntent.getBroadcast(context,
                        0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);

                // An alarm-clock alarm is exact and is delivered even when the device is idle;
                // this one fires 500 ms from now.
                mALarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 500, null), pendingIntentALARM);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets a second exact wake-up 2 * 1000 = 2000 ms ahead that is allowed while idle. It carries
     * the ACTION_UPNS action and the BUNDLE extra ".ALARM_ON". Its intent has a different action
     * from the scheduleAlarms one, so the two pending broadcasts exist side by side.
     */
    private void setAlarmManager(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                Intent upnsintent = new Intent(context, UpnsActionReceiver.class);
                upnsintent.setAction(context.getPackageName() + ".ACTION_UPNS");
                upnsintent.putExtra("BUNDLE", ".ALARM_ON");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, upnsintent, PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 1000, pendingIntent);
            }
        } catch (Exception e) {
        }

    }


    /**
     * When KEY_IS_DUMMY_RECONNECT is stored as true, the pending reconnect is cancelled, and 100
     * ms later the worker starts only if the job service is not running in the foreground.
     * Otherwise, including when the flag was never stored, the worker starts at once.
     */
    private void setConnectService(Context context) {
        final Context ctx = context;
        if (PushUtils.getBoolFromStorage("KEY_IS_DUMMY_RECONNECT", ctx, false)) {
            UPNSJobService.getInstance().cancelReconnect(context);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!UPNSJobService.getInstance().getIsForegroundService()) {
                        WorkUtil.startWorker(ctx);
                    }
                }
            }, 100);
        } else {
            WorkUtil.startWorker(context);
        }
    }

    /**
     * Token renewal is handed to PushUtils without any other work here.
     */
    public void newToken(Context context) {
        PushUtils.newToken(context);
    }

    /**
     * Intent.setComponent returns the same Intent object, so the caller's intent is retargeted at
     * GCMIntentService in this package and then started as a service.
     */
    public void onTaskRemoved(Context context, Intent intent) {
        Logger.e(" app is kill");
        Intent restartServiceIntent = intent.setComponent(new ComponentName(context.getPackageName(), GCMIntentService.class.getName()));
        context.startService(restartServiceIntent);
    }
}
