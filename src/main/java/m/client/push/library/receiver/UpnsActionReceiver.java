/*
 * Acts as the broadcast entry point through which the app asks the UPNS push layer for work. The
 * requested operation is read from the "BUNDLE" extra and matched against the constants below.
 * Most matches create an anonymous UPNSReceiverService, call one operation on it, and in its
 * taskCompleted callback broadcast "<package>.ACTION_COMPLETED" with API_TYPE "UPNS", a reply
 * BUNDLE and the result map as text. A few operations skip the service and go straight to the
 * UPNSJobService singleton or local storage. Before any dispatch, the push config is loaded and
 * the connection time reset, and every exception is caught and logged.
 */
package m.client.push.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.service.UPNSReceiverService;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UPNS SDK 외부 접근 API (Broadcast)
 */
public class UpnsActionReceiver extends BroadcastReceiver {
	/**
	 * Log tag used with PushLog.
	 */
	private static final String TAG = UpnsActionReceiver.class.getSimpleName();
	/**
	 * Written at the start of each onReceive and read later by the taskCompleted callbacks, so a
	 * callback uses whichever context this instance last stored.
	 */
	private Context mContext;
	/*************************************************************
	 * upns 서비스 등록/해제
	 *************************************************************/
	// 서비스 정보 조회
	public static final String ACTION_UPNS_CHECKON_SERVICE = ".UPNS_IS_REGISTERED_SERVICE";
	// 푸시 서비스 등록
	public static final String ACTION_UPNS_REG_PUSHSERVICE = ".UPNS_REG_PUSHSERVICE";
	// 푸시 서비스 해제
	public static final String ACTION_UPNS_UNREG_PUSHSERVICE =".UPNS_UNREG_PUSHSERVICE";
	// 푸시 서비스 해제(변경용)
	public static final String ACTION_UPNS_UNREG_PUSHSERVICE_FOR_CHANGE =".UPNS_UNREG_PUSHSERVICE_FOR_CHANGE";
	/*************************************************************
	 * upns 사용자 등록/해제
	 *************************************************************/
	// 푸시 사용자 등록(REG_SERVICE + REG_USER)
	public static final String ACTION_UPNS_REG_SERVICE_AND_USER = ".UPNS_REG_SERVICE_AND_USER";
	// 푸시 사용자 등록(변경용)
	public static final String ACTION_UPNS_REG_SERVICE_AND_USER_FOR_CHANGE = ".UPNS_REG_SERVICE_AND_USER_FOR_CHANGE";
	// 사용자 등록
	public static final String ACTION_UPNS_REG_USER = ".UPNS_REG_USER";
	// 사용자 해제
	public static final String ACTION_UPNS_UNREG_USER = ".UPNS_UNREG_USER";
	/*************************************************************
	 * upns 메시지 전송 -서버로 전송
	 *************************************************************/
	public static final String ACTION_UPNS_SEND_MESSAGE = ".UPNS_SEND_MESSAGE";
	/*************************************************************
	 * upns 메시지 읽음확인-서버로 읽음확인
	 *************************************************************/
	public static final String ACTION_UPNS_READ_CONFIRM = ".UPNS_READ_CONFIRM";
	/*************************************************************
	 * upns 메시지 수신확인-서버로 수신확인
	 *************************************************************/
	public static final String ACTION_UPNS_RECEIVE_CONFIRM = ".UPNS_RECEIVE_CONFIRM";
	/*************************************************************
	 * upns 그룹 등록/해제
	 *************************************************************/
	public static final String ACTION_UPNS_REG_GROUP = ".UPNS_REG_GROUP";
	/**
	 * Request values like these are compared with equals against the BUNDLE extra; the reply
	 * BUNDLE drops the "UPNS_" part, e.g. ".UPNS_UNREG_GROUP" is answered as ".UNREG_GROUP".
	 */
	public static final String ACTION_UPNS_UNREG_GROUP = ".UPNS_UNREG_GROUP";

	/**
	 * Its value is ".UPNS_SUBSCRIBE", so senders must use that string; handled by clearing the
	 * stop flag and subscribing.
	 */
	public static final String ACTION_UPNS_CONNECTED_CHECK = ".UPNS_SUBSCRIBE";

	/**
	 * Expects the badge data as a JSON string in the "badge_info" extra.
	 */
	public static final String ACTION_UPNS_INITBADGENO = ".UPNS_INITBADGENO";

	/**
	 * Alarm Intent Receive
	 */
	public static final String ACTION_UPNS_ALARM_ON = ".ALARM_ON";
    /*************************************************************
     * UPNS 앱 is_alive 정보 요청
     *************************************************************/
    public static final String ACTION_UPNS_APPALIVE = ".UPNS_APPALIVE";

	/**
	 * Config is initialised first so that the job service and the service operations below see it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		try {
			PushHandler.getInstance().initPushConfigInfo(context);
			// Done for every broadcast, including ones that are then rejected as unsupported.
			UPNSJobService.getInstance().resetConnectionTime();

			String action = intent.getStringExtra("BUNDLE");

			// A broadcast with no BUNDLE extra is treated as a request to subscribe, and nothing
			// else runs.
			if(action == null) {
				Logger.i("[UpnsActionReceiver] Empty Bundle !!");
				UPNSJobService.getInstance().actionSubscribe(context);
				return;
			}

			String localStatus = intent.getStringExtra("LOCAL_BROADCAST");
			Logger.v(localStatus);

			// Throws on a null action or null extras; the outer catch absorbs that and skips
			// dispatch.
			Logger.i(intent.getAction().toString());
			Logger.i(intent.getExtras().toString());

			// A mismatched action is only logged; dispatch still goes on using the BUNDLE value.
			if(!intent.getAction().equals(context.getPackageName() + ".ACTION_UPNS")) {
				Logger.i("[UpnsActionReceiver] Not Support Action : " + context.getPackageName() + ".ACTION_UPNS");
			}

			// Checks registration using the PushServiceInfo passed as the serializable extra
			// "upns_checkon_info".
			if (action.equals(ACTION_UPNS_CHECKON_SERVICE)) {
				PushServiceInfo checkon_push_info = (PushServiceInfo) intent.getSerializableExtra("upns_checkon_info");
				UPNSReceiverService service = new UPNSReceiverService() {  //익명클래스
					@Override
					public void taskCompleted(Map<String, String> result) {
						// Unlike the other callbacks, this one logs the result at warning level.
						Logger.w(result.toString());
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						intent.putExtra("BUNDLE", ".IS_REGISTERED_SERVICE");
						// RESULT carries the map's string form, not a Bundle or JSON, so receivers
						// must parse that text.
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				service.checkOnService(context, checkon_push_info);

			} else if (action.equals(ACTION_UPNS_REG_PUSHSERVICE)) {
				// A missing or wrong-typed extra gives null or a ClassCastException; the latter
				// ends in the outer catch.
				PushServiceInfo push_info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
				UPNSReceiverService service = new UPNSReceiverService() {  //익명클래스
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_REG_PUSHSERVICE task Completed! taskNo: " + result.toString());
						intent.putExtra("BUNDLE", ".REG_PUSHSERVICE");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				// The completion broadcast is sent from the callback whenever the service calls
				// it, not before this returns.
				service.registService(context, push_info);
			} else if (action.equals(ACTION_UPNS_UNREG_PUSHSERVICE)) {
				UPNSReceiverService service = new UPNSReceiverService() {  //익명클래스
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + result.toString());
						intent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				// Unregistering needs no extra data; only the context is passed.
				service.unRegistService(context);
			} else if (action.equals(ACTION_UPNS_UNREG_PUSHSERVICE_FOR_CHANGE)){
				// The change variant only logs its result and sends no completion broadcast, so
				// callers get no ACTION_COMPLETED for it.
				UPNSReceiverService service = new UPNSReceiverService() {  //익명클래스
					@Override
					public void taskCompleted(Map<String, String> result) {
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UNREG_PUSHSERVICE task Completed! taskNo: " + result.toString());
					}
				};
				service.unRegistService(context);
			} else if (action.equals(ACTION_UPNS_REG_SERVICE_AND_USER)) {
				PushServiceInfo push_info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
				// Same operation as the plain variant; the two differ only in the reply BUNDLE
				// value.
				UPNSReceiverService RegServiceAndUserResult = new UPNSReceiverService() {
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + result.toString());
						intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				// Registers both the service and the user in a single call.
				RegServiceAndUserResult.registServiceAndUser(context, push_info);
			} else if (action.equals(ACTION_UPNS_REG_SERVICE_AND_USER_FOR_CHANGE)) {
				PushServiceInfo push_info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
				UPNSReceiverService RegServiceAndUserResult = new UPNSReceiverService() {
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UPNS_REG_SERVICE_AND_USER task Completed! taskNo: " + result.toString());
						intent.putExtra("BUNDLE", ".REG_SERVICE_AND_USER_FOR_CHANGE");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				// Replies with ".REG_SERVICE_AND_USER_FOR_CHANGE", so the caller can tell this
				// reply apart from a plain registration.
				RegServiceAndUserResult.registServiceAndUser(context, push_info);
			} else if (action.equals(ACTION_UPNS_REG_USER)) {
				PushServiceInfo push_info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
				UPNSReceiverService service = new UPNSReceiverService() {  //익명클래스
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_REG_USER task Completed! package Name: ");
						intent.putExtra("BUNDLE", ".REG_USER");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				// Registers only the user, using the same "regist_push_info" extra key as service
				// registration.
				service.registPushUser(context, push_info);
			} else if (action.equals(ACTION_UPNS_UNREG_USER)) {
				PushServiceInfo push_info = (PushServiceInfo) intent.getSerializableExtra("regist_push_info");
				UPNSReceiverService service = new UPNSReceiverService() {  //익명클래스
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UNREG_USER task Completed! taskNo: " + result.toString());
						intent.putExtra("BUNDLE", ".UNREG_USER");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				// Unregistering a user also reads "regist_push_info", not a separate key.
				service.unregistPushUser(context, push_info);
			} else if(action.equals(ACTION_UPNS_SEND_MESSAGE)) {
				// The message payload arrives as a serializable SendMessageInfo under
				// "send_msg_info".
				SendMessageInfo send_msg_info = (SendMessageInfo) intent.getSerializableExtra("send_msg_info");

				UPNSReceiverService service = new UPNSReceiverService() {  //익명클래스
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_SEND_MESSAGE task Completed! taskNo: " + result.toString());
						intent.putExtra("BUNDLE", ".SEND_MESSAGE");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				service.sendMessage(context, send_msg_info);
			} else if(action.equals(ACTION_UPNS_READ_CONFIRM)) {
				// Read confirmations use the "read_msg_info" key; receive confirmations below
				// reuse the same ReadMessageInfo type with a different key.
				ReadMessageInfo read_msg_info = (ReadMessageInfo) intent.getSerializableExtra("read_msg_info");
				UPNSReceiverService service = new UPNSReceiverService() {  //익명클래스
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());
						intent.putExtra("BUNDLE", ".READ_CONFIRM");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				service.sendReadAck(context, read_msg_info);
			} else if(action.equals(ACTION_UPNS_RECEIVE_CONFIRM)) {

				//Receive ACK 작성
				ReadMessageInfo receive_msg_info = (ReadMessageInfo) intent.getSerializableExtra("receive_msg_info");

				//DISP 수신확인 API 동작
				if ( "1".equals(receive_msg_info.getStatus()) ) {
					// Status "1" acknowledges directly through the job service by the message's
					// unique key, and no ACTION_COMPLETED reply is sent. The constant-first equals
					// sends a null status to the else branch; a missing receive_msg_info throws
					// and ends in the outer catch.
					UPNSJobService.getInstance().actionPubAck(mContext, receive_msg_info.getMsgUniqueKey());
				} else {
					//FOR UPNS ACK
					UPNSReceiverService service = new UPNSReceiverService() {
						@Override
						public void taskCompleted(Map<String, String> result) {
							Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "UPNS");
							PushLog.d(TAG, "[UpnsActionReceiver] ACTION_UPNS_RECEIVE_CONFIRM task Completed! taskNo: " + result.toString());
							intent.putExtra("BUNDLE", ".RECEIVE_CONFIRM");
							intent.putExtra("RESULT", result.toString());
							PushUtils.sendBroadcast(mContext, intent);
						}
					};
					// Any other status, including null, goes through the service's sent-ack call,
					// which does broadcast a reply.
					service.sendSentAck(context, receive_msg_info);
				}
			} else if(action.equals(ACTION_UPNS_REG_GROUP)) {
				// Group data is passed on as a raw string, not parsed here.
				String group_info = intent.getStringExtra("group_info");
				UPNSReceiverService service = new UPNSReceiverService() {
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());
						intent.putExtra("BUNDLE", ".REG_GROUP");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				// Replies with ".REG_GROUP".
				service.regGroup(context, group_info);
			} else if(action.equals(ACTION_UPNS_UNREG_GROUP)) {
				String group_info = intent.getStringExtra("group_info");
				UPNSReceiverService service = new UPNSReceiverService() {
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[UpnsActionReceiver] ACTION_READ_CONFIRM task Completed! taskNo: " + result.toString());
						intent.putExtra("BUNDLE", ".UNREG_GROUP");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);
					}
				};
				// Replies with ".UNREG_GROUP".
				service.unregGroup(context, group_info);
			} else if (action.equals(ACTION_UPNS_CONNECTED_CHECK)){
				// Clears the same persisted "UPNS_STOP" flag that ServiceHandleReceiver checks, so
				// later boot, screen and restart broadcasts will start the worker again.
				PushUtils.setBoolToStorage("UPNS_STOP", false, context);
				UPNSJobService.getInstance().actionSubscribe(mContext);
			} else if (action.equals(ACTION_UPNS_INITBADGENO)) {
                // If "badge_info" is not valid JSON, the exception is printed and initBadgeNo
                // receives null.
                JSONObject objBadge = null;
                try {
                    objBadge = new JSONObject(intent.getStringExtra("badge_info"));
                } catch(JSONException e) {
                    e.printStackTrace();
                }
                UPNSReceiverService service = new UPNSReceiverService() {
					@Override
					public void taskCompleted(Map<String, String> result) {
						Intent intent = new Intent(mContext.getPackageName() + ".ACTION_COMPLETED");
						intent.putExtra("API_TYPE", "UPNS");
						PushLog.d(TAG, "[GcmActionReceiver] ACTION_INITBADGE_COMPLETED task Completed! result.toString(): " + result.toString());
						intent.putExtra("BUNDLE", ".INITBADGENO");
						intent.putExtra("RESULT", result.toString());
						PushUtils.sendBroadcast(mContext, intent);

					}
				};
				// Replies with ".INITBADGENO".
				service.initBadgeNo(context, objBadge);
			} else if (action.equals(ACTION_UPNS_APPALIVE)) {
				// On a JSON parse failure this stays null and is passed on as null.
				JSONObject objAppAlive = null;

				try {
					objAppAlive = new JSONObject(intent.getStringExtra("app_alive_info"));
				} catch(JSONException e) {
					e.printStackTrace();
				}

				UPNSReceiverService service = new UPNSReceiverService() {
					@Override
					public void taskCompleted(Map<String, String> result) {
						Logger.d("[UpnsActionReceiver] ACTION_UPNS_APPALIVE task Completed! taskNo: " + result.toString());
						// No broadcast here; the callback records the update under
						// "UPNS_APPALIVE_UPDATE" using the onReceive context captured by the
						// closure, not mContext.
						PushUtils.setAppAliveUpdate(context, "UPNS_APPALIVE_UPDATE");
					}
				};
				// The method name is spelled reqAppAvlie on the service.
				service.reqAppAvlie(context, objAppAlive);

			} else if ( action.equals(ACTION_UPNS_ALARM_ON) ) {
				// Takes the screen lock only when the job service reports the screen off.
				if( !UPNSJobService.getInstance().getIsScreenOn() ) {
					UPNSJobService.getInstance().setScreenLock(true, context);
					Logger.i("SCREEN ON");
				}

				// One second later on the main thread, the lock is released if the screen now
				// reads as on. Example: screen off at arrival means the lock is set, then released
				// after 1000 ms; if the screen was already on, no lock was taken but the release
				// call still runs.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if( UPNSJobService.getInstance().getIsScreenOn() ) {
							UPNSJobService.getInstance().setScreenLock(false, context);
							Logger.i("SCREEN OFF");
						}
					}
				}, 1000);
			} else {
				// An unknown BUNDLE value is only logged, with no reply broadcast.
				PushLog.d(TAG,"[UpnsActionReceiver] Not supported UPNS action!");
			}
		} catch (Exception e) {
			// All failures, including bad casts and null extras, are logged and swallowed, so
			// onReceive never throws back to the system.
			Logger.getTraceLog(e);
		}
	}


}
