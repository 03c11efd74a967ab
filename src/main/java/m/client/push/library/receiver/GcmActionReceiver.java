/*
 * Handles app-internal requests for push-server operations over GCM. The string extra "BUNDLE"
 * chooses the operation: registering or unregistering the service, the user or a group; refreshing
 * the registration date; sending a message; read and receive acknowledgements; resetting the
 * badge; and an app-alive ping. Each branch reads its payload from the intent and calls the
 * matching GCMReceiverService method. It overrides taskCompleted, which copies the result map and,
 * for most operations, broadcasts it back on the package's ".ACTION_COMPLETED" action with
 * API_TYPE "GCM". When the configured push type is "ALL", several of those result broadcasts are
 * withheld or gated by a stored flag.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.service.GCMReceiverService;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 메시지 발송 및 푸시 등록/해제 처리
 *
 */
public class GcmActionReceiver extends BroadcastReceiver {

    /**
     * Log tag passed to PushLog.d by both onReceive and the anonymous callbacks.
     */
    private static final String TAG = "GcmActionReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The push configuration is initialised before any branch runs. The callbacks later call
        // getPushConfigInfo(context) to read the push type.
        PushHandler.getInstance().initPushConfigInfo(context);

        try {
            // Request names carry a "GCM_" prefix that the result names drop. For example, a
            // request with BUNDLE ".GCM_REG_USER" is answered with BUNDLE ".REG_USER". The
            // response goes out on the package-name + ".ACTION_COMPLETED" action.
            String bundle = intent.getStringExtra("BUNDLE");
            if (bundle != null) {
                Logger.v(intent.getStringExtra("LOCAL_BROADCAST"));
                Logger.d(intent.getAction().toString());
                Logger.i(intent.getExtras().toString());

                // A mismatched action is only logged, and processing continues with the BUNDLE
                // dispatch.
                if (!intent.getAction().equals(context.getPackageName() + ".ACTION_GCM")) {
                    Logger.i("[GcmActionReceiver] Not Support Action : " + context.getPackageName() + ".ACTION_GCM");
                }

                //region upns_checkon_info: 푸시서비스 등록 여부를 확인한다.
                if (bundle.equals(".GCM_IS_REGISTERED_SERVICE")) {
                    // The registration-check payload comes under its own key "upns_checkon_info".
                    // Most of the registration branches below share the key "regist_push_info".
                    final PushServiceInfo info = (PushServiceInfo) intent.getSerializableExtra("upns_checkon_info");
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            try {
                                Map<String, String> map = new HashMap<>();
                                // taskNo is copied into a HashMap, and the copy's toString, in the
                                // form "{key=value, ...}", becomes the RESULT extra.
                                map.putAll(taskNo);
                                PushLog.d(GcmActionReceiver.TAG, "[GCMActionReceiver] ACTION_GCM_CHECKON_SERVICE task Completed! taskNo: " + map.toString());
                                intent.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
                                intent.putExtra("RESULT", map.toString());
                                PushUtils.sendBroadcast(context, intent);
                            } catch (Exception e) {
                                Logger.getTraceLog(e);
                            }
                        }
                    }.checkOnService(context, info);
                }
                //endregion
                //region regist_push_info: 푸시서비스를 등록한다.
                else if (bundle.equals(".GCM_REG_PUSHSERVICE")) {
                    // Service registration only, without a user.
                    final PushServiceInfo info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            Map<String, String> map;
                            // Under the "ALL" push type, this branch sends no result broadcast at
                            // all. Otherwise it reports ".REG_PUSHSERVICE".
                            if (!"ALL".equals(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType())) {
                                try {
                                    Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
                                    intent.putExtra("API_TYPE", "GCM");
                                    map = new HashMap<>();
                                    map.putAll(taskNo);
                                    Logger.d(map.toString());
                                    intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                                    intent.putExtra("RESULT", map.toString());
                                    PushUtils.sendBroadcast(context, intent);
                                } catch (Exception e) {
                                    Logger.getTraceLog(e);
                                }
                            }
                        }
                    }.registService(context, info);
                }
                //endregion
                //region regist_push_info: 푸시서비스 등록 후 유저등록한다.
                else if (bundle.equals(".GCM_REG_SERVICE_AND_USER")) {
                    // Registers the service and the user in one call through registServiceAndUser.
                    PushServiceInfo info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            Logger.d(map.toString());
                            try {
                                // Under push type "ALL", the result is broadcast only when the
                                // stored boolean KEY_BROADCAST_FCM is true, which defaults to
                                // false when absent. Any other push type always broadcasts it.
                                // Exceptions here are swallowed without logging.
                                if ("ALL".equals(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType())) {
                                    if (PushUtils.getBoolFromStorage("KEY_BROADCAST_FCM", context, false)) {
                                        intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                        intent.putExtra("RESULT", map.toString());
                                        PushUtils.sendBroadcast(context, intent);
                                        Logger.i(map.toString());
                                    }
                                } else {
                                    intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
                                    intent.putExtra("RESULT", map.toString());
                                    PushUtils.sendBroadcast(context, intent);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }.registServiceAndUser(context, info);
                }
                //endregion
                //region regist_push_info: ACTION_GCM_REG_SERVICE_AND_USER_FOR_CHANGE
                else if (bundle.equals(".GCM_REG_SERVICE_AND_USER_FOR_CHANGE")) {
                    // Makes the same registServiceAndUser call as the previous branch, but reports
                    // under ".REG_SERVICE_AND_USER_FOR_CHANGE". That broadcast is skipped entirely
                    // under push type "ALL".
                    PushServiceInfo info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_REG_PUSHSERVICE task Completed! map.toString(): " + map.toString());
                            if (!"ALL".equals(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType())) {
                                intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
                                intent.putExtra("RESULT", map.toString());
                                PushUtils.sendBroadcast(context, intent);
                            }
                        }
                    }.registServiceAndUser(context, info);
                }
                //endregion
                //region regist_push_info: 푸시서비스 등록일을 갱신한다.
                else if (bundle.equals(".GCM_UPDATE_PUSHSERVICE_DATE")) {
                    // Refreshes the stored registration date on the server, using the same
                    // "regist_push_info" payload.
                    PushServiceInfo info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_GCM_UPDATE_PUSHSERVICE_DATE task Completed! map.toString(): " + map.toString());
                            // The result is reported under ".REG_PUSHSERVICE", the same name as a
                            // plain service registration, so listeners cannot tell the two apart
                            // by BUNDLE. It is broadcast regardless of push type.
                            intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
                            intent.putExtra("RESULT", map.toString());
                            PushUtils.sendBroadcast(context, intent);
                        }
                    }.updatePushServiceDate(context, info);
                }
                //endregion
                //region ACTION_UNREG_PUSHSERVICE
                else if (bundle.equals(".GCM_UNREG_PUSHSERVICE")) {
                    // Unregistering the service needs no payload; only the context is passed.
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! map.toString(): " + map.toString());
                            // Under push type "ALL", no ".UNREG_PUSHSERVICE" result is broadcast.
                            if (!"ALL".equals(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType())) {
                                intent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
                                intent.putExtra("RESULT", map.toString());
                                PushUtils.sendBroadcast(context, intent);
                            }
                        }
                    }.unRegistService(context);
                }
                //endregion
                //region ACTION_REG_USER
                else if (bundle.equals(".GCM_REG_USER")) {
                    // Registers the user, with the result sent as ".REG_USER". That broadcast is
                    // suppressed under push type "ALL".
                    PushServiceInfo info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_REG_USER task Completed! map.toString(): " + map.toString());
                            if (!"ALL".equals(PushHandler.getInstance().getPushConfigInfo(context).getPropertyPushType())) {
                                intent.putExtra("BUNDLE", ".REG_USER");
                                intent.putExtra("RESULT", map.toString());
                                PushUtils.sendBroadcast(context, intent);
                            }
                        }
                    }.registPushUser(context, info);
                }
                //endregion
                //region ACTION_UNREG_USER
                else if (bundle.equals(".GCM_UNREG_USER")) {
                    // Unregisters the user. Unlike registration, its ".UNREG_USER" result is
                    // broadcast whatever the push type.
                    PushServiceInfo info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_UNREG_USER task Completed! map.toString(): " + map.toString());
                            intent.putExtra("BUNDLE", ".UNREG_USER");
                            intent.putExtra("RESULT", map.toString());
                            PushUtils.sendBroadcast(context, intent);
                        }
                    }.unregistPushUser(context, info);
                }
                //endregion
                //region ACTION_SEND_MESSAGE
                else if (bundle.equals(".GCM_SEND_MESSAGE")) {
                    // The message payload is a SendMessageInfo under "send_msg_info". Its result
                    // is always broadcast as ".SEND_MESSAGE".
                    SendMessageInfo info = (SendMessageInfo) intent.getSerializableExtra("send_msg_info");
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_SEND_MESSAGE task Completed! map.toString(): " + map.toString());
                            intent.putExtra("BUNDLE", ".SEND_MESSAGE");
                            intent.putExtra("RESULT", map.toString());
                            PushUtils.sendBroadcast(context, intent);
                        }
                    }.sendMessage(context, info);
                }
                //endregion
                //region ACTION_READ_CONFIRM
                else if (bundle.equals(".GCM_READ_CONFIRM")) {
                    // Read acknowledgement, built from a ReadMessageInfo under "read_msg_info" and
                    // sent through sendReadAck.
                    ReadMessageInfo info = (ReadMessageInfo) intent.getSerializableExtra("read_msg_info");
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_READ_CONFIRM task Completed! map.toString(): " + map.toString());
                            intent.putExtra("BUNDLE", ".READ_CONFIRM");
                            intent.putExtra("RESULT", map.toString());
                            PushUtils.sendBroadcast(context, intent);
                        }
                    }.sendReadAck(context, info);
                }
                //endregion
                //region ACTION_RECEIVE_CONFIRM
                else if (bundle.equals(".GCM_RECEIVE_CONFIRM")) {
                    // Receive acknowledgement, which also uses ReadMessageInfo but under the key
                    // "receive_msg_info". It is sent through sendSentAck and reported as
                    // ".RECEIVE_CONFIRM".
                    ReadMessageInfo info = (ReadMessageInfo) intent.getSerializableExtra("receive_msg_info");
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_GCM_RECEIVE_CONFIRM task Completed! map.toString(): " + map.toString());
                            intent.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
                            intent.putExtra("RESULT", map.toString());
                            PushUtils.sendBroadcast(context, intent);
                        }
                    }.sendSentAck(context, info);
                }
                //endregion
                //region ACTION_INITBADGENO
                else if (bundle.equals(".GCM_INITBADGENO")) {
                    // "badge_info" arrives as a JSON string. If parsing throws JSONException,
                    // jsonObj stays null and null is what initBadgeNo receives.
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(intent.getStringExtra("badge_info"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // jsonObj is reassigned inside the try block, so it is not effectively final.
                    // Copying it into a final local lets the anonymous callback capture it.
                    final JSONObject finalJsonObj = jsonObj;
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! map.toString(): " + map.toString());
                            intent.putExtra("BUNDLE", ".INITBADGENO");
                            intent.putExtra("RESULT", map.toString());
                            PushUtils.sendBroadcast(context, intent);
                        }
                    }.initBadgeNo(context, finalJsonObj);
                }
                //endregion
                //region ACTION_APPALIVE
                else if (bundle.equals(".GCM_APPALIVE")) {
                    // Parses "app_alive_info" the same way as the badge branch. A parse failure
                    // likewise leaves the object passed on as null.
                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(intent.getStringExtra("app_alive_info"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final JSONObject finalJsonObj = jsonObj;
                    new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            Logger.d(" [GcmActionReceiver] ACTION_GCM_APPALIVE task Completed! taskNo: " + map.toString());
                            // This is the only operation that sends no completion broadcast. On
                            // completion it records the app-alive update under the tag
                            // "GCM_APPALIVE_UPDATE".
                            PushUtils.setAppAliveUpdate(context, "GCM_APPALIVE_UPDATE");
                        }
                    }.reqAppAvlie(context, finalJsonObj);
                }
                //endregion
                //region ACTION_REG_GROUP
                else if (bundle.equals(".GCM_REG_GROUP")) {
                    // The group payload is kept as the raw JSON string from "group_info" and is
                    // not parsed here.
                    final String groupInfoJson = intent.getStringExtra("group_info");
                    GCMReceiverService gcmReceiverService = new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + map.toString());
                            intent.putExtra("BUNDLE", ".REG_GROUP");
                            intent.putExtra("RESULT", map.toString());
                            PushUtils.sendBroadcast(context, intent);
                        }
                    };
                    // The callback instance is stored in a local before regGroup is called. The
                    // result is then reported as ".REG_GROUP".
                    gcmReceiverService.regGroup(context, groupInfoJson);
                }
                //endregion
                //region ACTION_UNREG_GROUP
                else if (bundle.equals(".GCM_UNREG_GROUP")) {
                    // Mirrors group registration with the same "group_info" string and reports
                    // ".UNREG_GROUP".
                    final String groupInfoJson = intent.getStringExtra("group_info");
                    GCMReceiverService gcmReceiverService = new GCMReceiverService() {
                        @Override
                        public void taskCompleted(Map<String, String> taskNo) {
                            String action = context.getPackageName() + ".ACTION_COMPLETED";
                            Intent intent = new Intent(action);
                            intent.putExtra("API_TYPE", "GCM");
                            Map<String, String> map = new HashMap<>();
                            map.putAll(taskNo);
                            PushLog.d(GcmActionReceiver.TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + map.toString());
                            intent.putExtra("BUNDLE", ".UNREG_GROUP");
                            intent.putExtra("RESULT", map.toString());
                            PushUtils.sendBroadcast(context, intent);
                        }
                    };
                    gcmReceiverService.unregGroup(context, groupInfoJson);
                }
                //endregion
                else {
                    // An unrecognised BUNDLE value starts no operation and is only logged.
                    PushLog.d(TAG, "[GcmActionReceiver] Not supported GCM action!");
                    return;
                }

            } else {
                // Reached when the intent has no "BUNDLE" string extra, in which case nothing
                // runs.
                Logger.i("[GcmActionReceiver] Empty Bundle !!");
            }
        } catch (Exception e) {
            // Only exceptions raised on this thread during dispatch land here. Failures inside a
            // GCMReceiverService task surface, if at all, through its own handling.
            Logger.getTraceLog(e);
        }
    }

}
