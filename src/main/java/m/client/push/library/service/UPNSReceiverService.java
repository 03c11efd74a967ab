/*
 * The UPNS side of ReceiverService turns each push-server request into one pushServiceTask call,
 * passing a numeric code and a payload. The payload can be a PushServiceInfo, ReadMessageInfo,
 * SendMessageInfo, group name, JSONObject or null. Most overrides just forward their argument.
 * unRegistService builds its PushServiceInfo from stored values and then stops the MQTT connection
 * through UPNSJobService. registService and checkOnService read the stored PSID and update date to
 * choose a code or skip sending. updatePushServiceDate queues nothing.
 */
package m.client.push.library.service;

import android.content.Context;

import m.client.push.library.PushHandler;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.utils.DateUtils;
import m.client.push.library.utils.PushUtils;

import org.json.JSONObject;

import mpush.eclipse.paho.client.mqttv3.MqttException;

/**
 * 
 * UPNS 수신 처리 클래스
 *
 */
public abstract class UPNSReceiverService extends ReceiverService{
	private static final String TAG = UPNSReceiverService.class.getSimpleName();
	
	@Override
	public void unRegistService(Context context){
		// Filled from storage and config: pnsid is the configured push type, and CUID falls back
		// to "GUEST" when none is stored.
		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setAppId(PushUtils.getAppId(context));
		pushServiceInfo.setDeviceId(PushUtils.getStringFromStorage("DEVICE_ID", context));
		pushServiceInfo.setPnsid(PushHandler.getInstance().getPushConfigInfo(context).getPushType());
		pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
		pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
		pushServiceTask(context, pushServiceInfo, 3);
		PushLog.d(TAG, "[unRegistService]");
		// connectionStop runs after the unregister task is queued. Its MqttException
		// exception is only printed.
		try {
			UPNSJobService.connectionStop();
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getServerConfig(Context context){
		pushServiceTask(context, null, 9);
	}

	@Override
	public void registPushUser(Context context, PushServiceInfo serviceInfo){
		pushServiceTask(context, serviceInfo, 4);
	}

	@Override
	public void unregistPushUser(Context context, PushServiceInfo serviceInfo){
		pushServiceTask(context, serviceInfo, 5);
	}

	@Override
	public void sendSentAck(Context context, ReadMessageInfo readMessageInfo){
		pushServiceTask(context, readMessageInfo, 6);
	}

	@Override
	public void sendReadAck(Context context, ReadMessageInfo readMessageInfo){
		pushServiceTask(context, readMessageInfo, 7);
	}

	@Override
	public void sendMessage(Context context, SendMessageInfo templateMessageInfo){
		pushServiceTask(context, templateMessageInfo, 8);
	}

	@Override
	public void regGroup(Context context, String groupName){
		pushServiceTask(context, groupName, 10);
	}

	@Override
	public void unregGroup(Context context, String groupName){
		pushServiceTask(context, groupName, 11);
	}

	@Override
	public void registServiceAndUser(Context context, PushServiceInfo serviceInfo){
		pushServiceTask(context, serviceInfo, 13);
	}

	@Override
	public void updatePushServiceDate(Context context, PushServiceInfo serviceInfo){
		
		// Only logs, and no task is queued.
		PushLog.d(TAG, "[updatePushServiceDate] Not supported UPNS.");
	}

	@Override
	public void reqAppAvlie(Context context, JSONObject reqAppAvlieInfoObject){
		pushServiceTask(context, reqAppAvlieInfoObject, 15);
	}

	@Override
	public void initBadgeNo(Context context, JSONObject reqBadgeInfoObject){
		pushServiceTask(context, reqBadgeInfoObject, 14);
	}
	
	@Override
	public void getReconnectInfo(Context context) {
		pushServiceTask(context, null, 16);
	}
	
	/**
	 * Code choice works like this. With no stored PSID it sends code 1. If the stored PSID equals
	 * the new one, it sends code 1 with oldPsid attached. Otherwise it sends code 2 with oldPsid
	 * attached. For example, stored "A" and new "B" gives code 2 with oldPsid "A".
	 */
	@Override
	public void registService(Context context, PushServiceInfo serviceInfo) {
		String oldPsid = PushUtils.getStringFromStorage("UPNS_PSID", context);
		if(oldPsid.equals("")){
			pushServiceTask(context, serviceInfo, 1);
			PushLog.d(TAG, "[registService] REGISTER_PUSHSERVICE 1");
		}else{
			if(oldPsid.equals(serviceInfo.getPsid())){
				int checkLocalDate = PushUtils.getIntFromStorage("1", context, 1);
				String localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");
				DateUtils dateUtils = new DateUtils();
				// throws if the stored date is not numeric
				Integer.parseInt(localUpdateDate);
				
				// The stored count is negated before getDate. With nothing stored under key "1",
				// the default 1 passes -1.
				int chkDate = Integer.parseInt(dateUtils.getDate(checkLocalDate*-1, ""));
				PushLog.d(TAG, "[registService] localUpdateDate:"+localUpdateDate+", chkDate:"+chkDate);
				
				serviceInfo.setOldPsid(oldPsid);
				serviceInfo.setPsid(serviceInfo.getPsid());
				pushServiceTask(context, serviceInfo, 1);
				PushLog.d(TAG, "[registService] REGISTER_PUSHSERVICE 6");
			}else{
				serviceInfo.setOldPsid(oldPsid);
				serviceInfo.setPsid(serviceInfo.getPsid());
				pushServiceTask(context, serviceInfo, 2);
				PushLog.d(TAG, "[registService] UPDATE_PUSHSERVICE 2");
			}
		}
	}
	
	@Override
	public void checkOnService(Context context, PushServiceInfo info) {

		// Key "2" defaults to 2, so getDate receives -2. Key "0" holds the last update date and
		// defaults to "0", which forces the send below.
		int checkLocalDate = PushUtils.getIntFromStorage("2", context, 2);
		String localUpdateDate = PushUtils.getStringFromStorage("0", context, "0");
		DateUtils dateUtils = new DateUtils();
		// A non-numeric stored date throws NumberFormatException here, before any task is queued.
		int localDate = Integer.parseInt(localUpdateDate);

		int chkDate = Integer.parseInt(dateUtils.getDate(checkLocalDate*-1, ""));
		// Code 0 is sent only when the stored date is "0" or earlier than chkDate.
		if("0".equals(localUpdateDate) || localDate < chkDate){
			pushServiceTask(context, info, 0);
			PushLog.d(TAG, "[checkOnService] CHECK_ON_PUSHSERVICE 79");
		}
	}

}
