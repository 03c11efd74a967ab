/*
 * Handles MQTT events from the push server. System messages that begin with "#SYSMSG_" trigger
 * either a reallocation or a switch of server address followed by a reconnect. Other payloads are
 * URL-decoded unless the push type is "UPNC", with repeats filtered by SEQNO in the ack-id
 * variant, then parsed as JSON and, for SENDMSG, broadcast as an intent. Static state shared
 * across instances: lastResponseTime, set by ping responses and delivered messages and read by
 * checkPingTime, and checkSeqNO, the last sequence number seen. A lost connection starts a
 * reconnect unless a connect task is already running.
 */
package m.client.push.library.mqtt;

import app.quavifen.QuaviFenUtils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;


import java.net.URLDecoder;

import m.client.push.library.PushHandler;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.seed.SEED;
import m.client.push.library.service.UPNSConnectService;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushUtils;

import compat.ServiceStarter;

import org.json.JSONException;
import org.json.JSONObject;

import mpush.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import mpush.eclipse.paho.client.mqttv3.MqttMessage;
import mpush.eclipse.paho.client.mqttv3.MqttCallback;
import mpush.eclipse.paho.client.mqttv3.MqttTopic;

public class UPNSCallback implements MqttCallback {
	
	private Context context;
	private static final String TAG = "UPNSCallback";

	/**
	 * Updated by pingResponse and by each SENDMSG broadcast, so checkPingTime counts both as signs
	 * of life.
	 */
	public static long lastResponseTime = System.currentTimeMillis();
	public static String checkSeqNO = "";

	public UPNSCallback(Context context) {
		this.context = context;
	}

	/**
	 * Returns true once at least period ms have passed since the last response; for example, a
	 * last response 10000 ms ago with a period of 8000 gives true.
	 */
	public static boolean checkPingTime(long period) {
		PushLog.d(TAG, "[UPNSCallback] checkPingTime!" + lastResponseTime);
		long delta = System.currentTimeMillis() - lastResponseTime;
		if (delta >= period) {
			return true;
		}
		return false;
	}

	@Override
	public void connectionLost(Throwable cause) {
		PushLog.i(TAG, "[UPNSCallback] connectionLost:: 서버 연결 끊김 (1.클라이언트 네트웍이 끊겼을경우, 2.서버가 죽었을경우 ");

		UPNSJobService.getInstance().resetConnectionTime();
		
		if (UPNSJobService.getInstance().mConnectTask != null) {
			PushLog.d(TAG, "[UPNSCallback] connectionLost:: 테스크 상태: " + UPNSJobService.getInstance().mConnectTask.getStatus());
		}
		// Reconnects only when no connect task exists or the current one is not RUNNING, so two
		// connection attempts never overlap.
		if (UPNSJobService.getInstance().mConnectTask == null || UPNSJobService.getInstance().mConnectTask.getStatus() != AsyncTask.Status.RUNNING) {
			PushLog.d(TAG, "[UPNSCallback] connectionLost:: UPNSService Reconnect");
			UPNSJobService.getInstance().actionReconnect(context);
		}
	}

	public void messageArrived(MqttTopic topic, MqttMessage message) {
		try {
			byte[] payloadBytes = message.payload;
			String receivedMessage = new String(payloadBytes, "UTF-8");
			PushLog.d(TAG, "[UPNSCallback] messageArrived raw data: " + receivedMessage);

			if (!TextUtils.isEmpty(receivedMessage) && receivedMessage.startsWith("#SYSMSG_")) {
				handleSysMessage(receivedMessage);
			}
			else {
				try {
					String pushType = PushHandler.getInstance().getPushConfigInfo(context).getPushType();
					// For types other than "UPNC" the payload is URL-decoded first; "UPNC"
					// payloads go on as raw text.
					if (!"UPNC".equals(pushType)) {
						receivedMessage = URLDecoder.decode(receivedMessage, "UTF-8");
						PushLog.d(TAG, "[UPNSCallback] messageArrived_1 decoded data: " + receivedMessage);
						// The "$session_check" payload is dropped and never broadcast.
						if (receivedMessage == null || receivedMessage.equals("$session_check"))
							return;
					}
					
					sendBroadcast(receivedMessage, "", payloadBytes);
	
				} catch (Exception e) {
					// If reading the push type or decoding fails, the message is passed on in its
					// current form.
					PushLog.d(TAG, "[UPNSCallback] messageArrived_1 decoded data: " + receivedMessage);
					if (receivedMessage == null || receivedMessage.equals("$session_check"))
						return;
					
					sendBroadcast(receivedMessage, "", payloadBytes);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void messageArrived(MqttTopic topic, MqttMessage message, String UPNSChatMessageForAckID) {
		try {
			byte[] payloadBytes = message.payload;
			String receivedMessage = new String(payloadBytes, "UTF-8");
			try {
				JSONObject obj = new JSONObject(receivedMessage);
				Logger.d("[UPNSCallback] messageArrived with id: raw data: \n" + obj.toString(2));
			} catch (JSONException e) {
				Logger.d("[UPNSCallback] messageArrived with id: raw data: " + receivedMessage);
			}
			
			if (!TextUtils.isEmpty(receivedMessage) && receivedMessage.startsWith("#SYSMSG_")) {
				handleSysMessage(receivedMessage);
			}
			else {
				try {
					String pushType = PushHandler.getInstance().getPushConfigInfo(context).getPushType();
					if (!"UPNC".equals(pushType)) {
						receivedMessage = URLDecoder.decode(receivedMessage, "UTF-8");
						Logger.d("[UPNSCallback] messageArrived_2 decoded data: " + receivedMessage);
						
						//SEQNO가 비었거나 0이거나 이전 메세지와 동일 하지않는경우에만 해당로직을 수행 한다.
						try{
							JSONObject obj = new JSONObject(receivedMessage);
							// If BODY is missing, optJSONObject gives null and the resulting
							// exception is swallowed, which leaves checkSeqNO unchanged.
							String seqNO = obj.optJSONObject("BODY").optString("SEQNO").trim();

							// Drops a repeat of the previous non-empty, non-"0" SEQNO; for example
							// "17" followed by "17" drops the second, while "0" always passes and
							// resets the stored value.
							if(!TextUtils.isEmpty(seqNO) && !seqNO.equals("0")) {
								if(checkSeqNO.equals(seqNO)) {
									return;
								}
							}
							checkSeqNO = seqNO;

						} catch (Exception e){
						}
						if (receivedMessage == null || receivedMessage.equals("$session_check"))
							return;
					}

					sendBroadcast(receivedMessage, UPNSChatMessageForAckID, payloadBytes);
					
				} catch (Exception e) {
					Logger.d("[UPNSCallback] messageArrived_2 decoded data: " + receivedMessage);
					if (receivedMessage == null || receivedMessage.equals("$session_check"))
						return;
					
					sendBroadcast(receivedMessage, UPNSChatMessageForAckID, payloadBytes);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pingResponse() {
		PushLog.d(TAG, "[UPNSCallback] pingResponse!");
		// Marks the connection as alive for checkPingTime.
		UPNSCallback.lastResponseTime = System.currentTimeMillis();
	}

	@Override
	public void deliveryComplete(MqttDeliveryToken token) {
		PushLog.d(TAG, "[UPNSCallback] deliveryComplete!");
	}

	private void handleSysMessage(String action) {
		
		if (TextUtils.isEmpty(action)) {
			PushLog.e(TAG, "action is null.");
			return;
		}
		// A startsWith check, so any text after the code is ignored for "#SYSMSG_01".
		if (action.startsWith("#SYSMSG_01")) {
			// reallocate
			PushLog.e(TAG, "action: " + action);
			UPNSJobService.getInstance().actionReallocate(context);
			
		} else if (action.startsWith("#SYSMSG_04")) {
			// UPNS URL change
			
			try {
				String[] parts = action.split("\\|");
				if (parts == null || parts.length <= 3) {
					PushLog.e(TAG, "#SYSMSG PARAMS ERROR: " + action);
					return;
				}
				String url = parts[1];
				String port = parts[2];
				String rollbackCon = parts[3];
				
				PushUtils.setStringToStorage("UPNS_SERVER_URL", "tcp://" + url + ":" + port, context);
				PushUtils.setStringToStorage("ROLLBACK_CON", rollbackCon, context);
				UPNSJobService.getInstance().actionReconnect(context, "CHANGED_UPNS_URL", null);
				
			} catch (Exception e) {
				PushLog.e(TAG, "#SYSMSG PARAMS ERROR: " + e.getLocalizedMessage());
			}
			
		} else {
			PushLog.e(TAG, "Undefined action: " + action);
		}
	}
	
	private void sendBroadcast(String receivedMessage, String UPNSChatMessageForAckID, byte[] payloadBytes) throws JSONException {
		// HEADER, ACTION and BODY are required; if any is missing a JSONException goes back to the
		// caller.
		JSONObject obj = new JSONObject(receivedMessage);
		JSONObject headerObj = obj.getJSONObject("HEADER");
		String headerAction = headerObj.getString("ACTION");
		JSONObject bodyObj = obj.getJSONObject("BODY");


		if(TextUtils.equals(headerAction, "SENDMSG")) {
			// Only checks that APPID is present; a missing APPID throws.
			bodyObj.getString("APPID");
			String psid = bodyObj.getString("PSID");

			String seqNo = bodyObj.optString("SEQNO");
			// Save PSID
			PushUtils.setStringToStorage("UPNS_PSID", psid, context.getApplicationContext());

			StringBuilder sb = new StringBuilder();
			String className = QuaviFenUtils.appendPackageName(context, sb, ".UPNS_MESSAGE_ARRIVED");
			Intent receiveIntent = new Intent(className);
			receiveIntent.putExtra("PSID", psid);
			receiveIntent.putExtra("UPNSMESSAGEID", UPNSChatMessageForAckID);
			receiveIntent.putExtra("ORIGINAL_PAYLOAD_STRING", receivedMessage);
			receiveIntent.putExtra("ORIGINAL_PAYLOAD_BYTES", payloadBytes);

			String pushType = PushHandler.getInstance().getPushConfigInfo(context).getPushType();
			String message;
			// For "UPNC", MESSAGE and EXT are SEED-decrypted from Base64 with the PSID as key,
			// each falling back to its raw text on failure, and are written back into BODY so both
			// JSON extras carry the result.
			if ("UPNC".equals(pushType)) {
				try {
					message = new String(SEED.decryptFromBase64(bodyObj.getString("MESSAGE"), psid));
					PushLog.i("MQTT", "pushString: " + message);
				} catch (Exception e) {
					message = bodyObj.getString("MESSAGE");
					e.printStackTrace();
				}
				bodyObj.put("MESSAGE", message ) ;

				try {
					message = new String(SEED.decryptFromBase64(bodyObj.getString("EXT"), psid));
					PushLog.i("MQTT", "ext: " + message);
				} catch (Exception e) {
					message = bodyObj.getString("EXT");
					e.printStackTrace();
				}
				bodyObj.put("EXT", message );
			}

			if(PushUtils.higherVersion3dot1()){
				// Lets the broadcast reach packages that are in the stopped state.
				receiveIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}

			receiveIntent.putExtra("JSON", bodyObj.toString());
			receiveIntent.putExtra("JSON_DECRYPT", PushUtils.convertStandardJSONString(bodyObj.toString())); // 인코딩 처리 Message

			PushUtils.registerAndBroadCastForAndroidManifest(context, ".UPNS_MESSAGE_ARRIVED", receiveIntent);

			PushLog.d(TAG, "[UPNSCallback] sendBroadcast");
			// Turning the screen lock off and then on starts its hold again from now.
			lastResponseTime = System.currentTimeMillis();
			UPNSJobService.getInstance().setScreenLock(false, context);
			//일정시간동안 스크린락이 켜있도록.
			UPNSJobService.getInstance().setScreenLock(true, context);

			PushUtils.setPushSeqNos(context, seqNo);

			// The lock is released after 10 s when a manifest receiver for the action exists,
			// otherwise after 15 s.
			boolean hasReceiver = false;
			if (PushUtils.getObjectAndroidManifestReceiver(".UPNS_MESSAGE_ARRIVED") != null
					&& PushUtils.getObjectAndroidManifestReceiver(".UPNS_MESSAGE_ARRIVED").size() > 0)
				hasReceiver = true;
			// 매니페스트 수신자가 없으면 스크린락을 더 오래 유지한다.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					UPNSJobService.getInstance().setScreenLock(false, context);
				}
			}, hasReceiver ? 10000 : 15000);
		}

		// Runs for every parsed message, not only SENDMSG; the default is true, and it stays true
		// if the stored flag cannot be read.
		boolean selfStop = true;
		try{
			selfStop = PushUtils.getBoolFromStorage("KEY_IS_LIB_SELF_STOP", context, true);
		} catch (Exception e) {
		}


		if(selfStop) {
			// Three seconds later, if the service is running in the foreground, a stop action is
			// sent to UPNSConnectService.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (UPNSJobService.getInstance().getIsForegroundService()) {
						Intent stopIntent = new Intent(context, UPNSConnectService.class);
						stopIntent.setAction(".ACTION_FOREGROUND_STOP");
						ServiceStarter.startService(context, stopIntent);
					}
				}
			}, 3000);
		}

	}
}
