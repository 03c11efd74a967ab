/*
 * Builds an MQTT client for a given server URL and client id, and rebroadcasts the messages it
 * receives as app intents. start() does the setup on a new thread: it attaches a callback, sets
 * options whose user name is the client id and whose password is derived from it, and calls the
 * client's a and f. Each arriving payload is URL-decoded and posted to a main-looper handler. For
 * SENDMSG messages the handler stores the PSID, SEED-decrypts the body, broadcasts it and sends
 * ACTION_UPNS_STOP to UPNSConnectService. DISCONNCET_ACTION is posted 180 seconds after setup, or
 * at once on failure. The worker thread, the handler and the thread that handler starts all read
 * and write offmessageConnection.
 */
package m.client.push.library.service;

import app.quavifen.QuaviFenUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import compat.ServiceLauncher;

import java.net.URLDecoder;

import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;
import m.client.push.library.seed.SEED;
import m.client.push.library.utils.PushUtils;

import mpush.eclipse.paho.client.mqttv3.MqttClient;

import mqtt.ClientException;
import mqtt.ConnectOptions;
import mqtt.DeliveryToken;
import mqtt.MessageCallback;
import mqtt.PayloadMessage;
import mqtt.Topic;

import org.json.JSONException;
import org.json.JSONObject;

import persistence.ClientPersistence;

public class OffmessageConnectTask {
	/**
	 * These Bundle keys carry one arrived message from the MQTT callback to the handler.
	 */
	private static final String PAYLOAD_KEY = "PAYLOAD_KEY";
	private static final String MESSAGEID_KEY = "MESSAGEID_KEY";
	private static final String ENCODED_DATA_KEY = "ENCODED_DATA_KEY";
	private String OffmessageUpnsUrl;
	private Context context;
	private String clientId;
	private MqttClient offmessageConnection = null;
	private static final int DISCONNCET_ACTION = 2;
	/**
	 * Derived as 2 - 1 = 1. The handler only tests for DISCONNCET_ACTION, so any other what value
	 * takes the broadcast branch.
	 */
	private static final int SEND_BRAODCAST_ACTION = DISCONNCET_ACTION-1;

	/**
	 * 서버로 부터 오는 Payload데이터 Handler
	 *
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {


		// Runs on the main looper, so the MQTT callback threads never broadcast directly.
		public void handleMessage(final Message msg) {

			PushLog.d("OffmessageConnectThread", "### [Handler] action: " + msg.what);
			Bundle data = msg.getData();
			int action = msg.what;
			if(action == DISCONNCET_ACTION) {
				// Acts only when a client exists and its d.c flag is true; otherwise the message
				// is dropped.
				if (offmessageConnection != null && offmessageConnection.d.c==true) {
					// Captures the current client so a newer one assigned by a later start() is
					// not cleared by this thread.
					final MqttClient connection = offmessageConnection;
					new Thread() {
						public void run() {
							try {
								// Calls the client's b with 30 * 1000 = 30000 on its own thread
								// rather than the main looper.
								connection.b(30 * 1000);
								if (offmessageConnection == connection) {
									offmessageConnection = null;
								}
							} catch (ClientException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			} else {
				String encodedData = data.getString(ENCODED_DATA_KEY);
				String messageId = data.getString(MESSAGEID_KEY);
				byte[] payloadBytes = data.getByteArray(PAYLOAD_KEY);
				try {
					// A payload that is not the expected JSON is printed and dropped.
					sendBroadcast(encodedData, messageId, payloadBytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 페이로드 데이터로 Broadcast
	 *
	 * @param encodedData
	 * @param redeliveryId
	 * @param payloadBytes
	 * @throws JSONException (JSONObject관련)
	 */
	private void sendBroadcast(String encodedData, String redeliveryId, byte[] payloadBytes) throws JSONException {
		// The payload must hold HEADER.ACTION and a BODY object. If either is missing,
		// getJSONObject or getString throws, and the handler catches it. Actions other than
		// SENDMSG do nothing.
		String actionValue = null;
		JSONObject headerObject;
		JSONObject bodyObject;

		JSONObject json = new JSONObject(encodedData);
		headerObject = json.getJSONObject("HEADER");
		actionValue = headerObject.getString("ACTION");
		bodyObject = json.getJSONObject("BODY");

		// 메시지 수신
		if (TextUtils.equals(actionValue, "SENDMSG")) {
			String psid = bodyObject.getString("PSID");
			{
				// The PSID is saved under UPNS_PSID and also serves as the SEED key below.
				PushUtils.setStringToStorage("UPNS_PSID", psid, context.getApplicationContext());
			}

			StringBuilder sb1 = new StringBuilder();
			// The intent action is built by QuaviFenUtils.appendPackageName from the context and
			// this suffix.
			String param = QuaviFenUtils.appendPackageName(context, sb1, ".UPNS_MESSAGE_ARRIVED");

			String msg = null;
			Intent receivedIntent = new Intent(param);
			receivedIntent.putExtra("UPNSMESSAGEID", redeliveryId);

			receivedIntent.putExtra("ORIGINAL_PAYLOAD_STRING", encodedData);
			receivedIntent.putExtra("ORIGINAL_PAYLOAD_BYTES", payloadBytes);

			// Added before decryption, so "JSON" holds MESSAGE as received, while "JSON_DECRYPT"
			// gets the replaced value.
			receivedIntent.putExtra("JSON", bodyObject.toString());
			receivedIntent.putExtra("PSID", psid);

			// 메시지 복호화
			try {
				// If decryption fails for any reason, the raw MESSAGE is used, so a plain-text
				// message passes through unchanged.
				msg = new String(SEED.decryptFromBase64(bodyObject.getString("MESSAGE"), psid));
			} catch (Exception e) {
				msg = bodyObject.getString("MESSAGE");
			}
			bodyObject.put("MESSAGE", msg);
			if (PushUtils.higherVersion3dot1()) {
				// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast also reach packages in the
				// stopped state.
				receivedIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}

			receivedIntent.putExtra("JSON_DECRYPT", PushUtils.convertStandardJSONString(bodyObject.toString()));
			PushLog.d("OffmessageConnectThread", "[OffmessageConnectThread] sendBroadcast message: " + PushUtils.convertStandardJSONString(bodyObject.toString()));
			PushUtils.sendBroadcast(context, receivedIntent);

			// Every SENDMSG delivery is followed by an ACTION_UPNS_STOP request to
			// UPNSConnectService.
			Intent serviceIntent = new Intent(context, UPNSConnectService.class);
			serviceIntent.setAction("ACTION_UPNS_STOP");
			ServiceLauncher.startService(context, serviceIntent);
		}
	}
	public OffmessageConnectTask(Context context, String OffmessageUpnsUrl, String clientId) {
		// Only the application context is kept, so the task can outlive the caller's component.
		this.context = context.getApplicationContext();
		this.OffmessageUpnsUrl = OffmessageUpnsUrl;
		this.clientId = clientId;
	}

	/**
	 * Each call starts another thread, which replaces offmessageConnection.
	 */
	public void start() {
		new OffmessageConnectThread().start();
	}

	public class OffmessageConnectThread extends Thread {
		public void run() {
			try {
				// With an empty URL nothing is built and no disconnect is scheduled.
				if (!TextUtils.isEmpty(OffmessageUpnsUrl)) {
					// 3. Connection정보셋팅
					offmessageConnection = new MqttClient(OffmessageUpnsUrl, clientId, new ClientPersistence(5));
					offmessageConnection.setCallback(new MessageCallback() {

						public void connectionLost(Throwable cause) {
							PushLog.d("OffmessageConnectThread", "### [OffmessageConnectThread] connectionLost");
						}

						public void deliveryComplete(DeliveryToken token) {
							PushLog.d("OffmessageConnectThread", "### [OffmessageConnectThread] deliveryComplete");
						}

						@Override
						public void messageArrived(Topic topic, PayloadMessage mqttMessage, String redeliveryId) {
							PushLog.d("OffmessageConnectThread", "### [OffmessageConnectThread] messageArrived #1");
							try {
								byte[] payloadBytes = mqttMessage.payload;
								String temp = new String(payloadBytes, "UTF-8");
								PushLog.d("OffmessageConnectThread", "[OffmessageConnectThread] messageArrived with id: raw data: " + temp);
								// URLDecoder turns '+' into a space and "%7B" into '{' before JSON
								// parsing. The "$session_check" payload is filtered out.
								String encodedData = URLDecoder.decode(temp, "UTF-8");
								PushLog.d("OffmessageConnectThread", "[OffmessageConnectThread] messageArrived_2 decoded data: " + encodedData);
								if (encodedData != null && !encodedData.equals("$session_check")) {
									Message msg = handler.obtainMessage(SEND_BRAODCAST_ACTION);
									msg.what = SEND_BRAODCAST_ACTION;
									Bundle bundle = new Bundle();
									bundle.putString(ENCODED_DATA_KEY, encodedData);
									bundle.putString(MESSAGEID_KEY, redeliveryId);
									bundle.putByteArray(PAYLOAD_KEY, payloadBytes);
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void messageArrived(Topic topic, PayloadMessage mqttMessage) {
							PushLog.d("OffmessageConnectThread", "### [OffmessageConnectThread] messageArrived #2");
							try {
								byte[] payloadBytes = mqttMessage.payload;
								String temp = new String(payloadBytes, "UTF-8");
								PushLog.d("OffmessageConnectThread", "[OffmessageConnectThread] messageArrived raw data: " + temp);
								String encodedData = URLDecoder.decode(temp, "UTF-8");
								PushLog.d("OffmessageConnectThread", "[OffmessageConnectThread] messageArrived_1 decoded data: " + encodedData);
								if (encodedData != null && !encodedData.equals("$session_check")) {
									Message msg = handler.obtainMessage(SEND_BRAODCAST_ACTION);
									msg.what = SEND_BRAODCAST_ACTION;
									Bundle bundle = new Bundle();
									bundle.putString(ENCODED_DATA_KEY, encodedData);
									// This overload has no redelivery id, so the message id extra
									// is empty.
									bundle.putString(MESSAGEID_KEY, "");
									bundle.putByteArray(PAYLOAD_KEY, payloadBytes);
									msg.setData(bundle);
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void pingResponse() {
							PushLog.d("OffmessageConnectThread", "### [OffmessageConnectThread] pingResponse");
						}
					});
					// 4. Connection옵션셋팅
					ConnectOptions options = new ConnectOptions();
					// With cleanSession false, MQTT keeps the session for this client id across
					// connections.
					options.cleanSession = false; //clean session
					int MQTT_TIMEOUT = 10;
					try {
						// Defaults to 10, and a read failure also leaves 10.
						MQTT_TIMEOUT = PushUtils.getIntFromStorage("KEY_MQTT_TIMEOUT", context, 10);
						Logger.i("mqtt timeout : " + MQTT_TIMEOUT);
					} catch (Exception e) {}

					// A timeout below 3 throws; the outer catch then sends DISCONNCET_ACTION
					// immediately, because the client already exists.
					if (MQTT_TIMEOUT < 3) {
						throw new IllegalArgumentException();
					}

							// 2. Options셋팅
							options.keepAliveInterval = 18000;
							options.heartbeatInterval = 1000;
							options.connectionTimeout = MQTT_TIMEOUT;
							// the password is derived from the client id
							String UPNSPasswd = Integer.toHexString(clientId.hashCode());
							options.setUserName(clientId);
							options.password = UPNSPasswd.toCharArray();
					offmessageConnection.a(options);
					offmessageConnection.f(clientId, 1);
					PushLog.d("OffmessageConnectThread", "### [OffmessageConnectThread] 접속 성공!! OffmessageUpnsUrl:" + OffmessageUpnsUrl);
					PushLog.d("OffmessageConnectThread", "### [OffmessageConnectThread] 접속 성공!! 접속아이디:" + clientId + " ::: 구독정보:" + clientId);

					{
						// Queues DISCONNCET_ACTION for 180000 ms (3 minutes) after a and f return.
						Message msg = handler.obtainMessage(DISCONNCET_ACTION);
						msg.what = DISCONNCET_ACTION;
						handler.sendMessageDelayed(msg, 180000L);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure after the client is assigned sends DISCONNCET_ACTION at once instead
				// of waiting 3 minutes.
				if (offmessageConnection != null) {
					handler.sendEmptyMessage(DISCONNCET_ACTION);
				}
			}
		}
	}
}
