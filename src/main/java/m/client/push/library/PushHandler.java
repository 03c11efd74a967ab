/*
 * Routes the app's push requests to Firebase tokens (labelled GCM here), to a socket push service
 * (UPNS, or UPNC when data encryption is on), or to both. Most public methods first make sure the
 * shared static PushConfigInfo has been loaded by initPushConfigInfo from an XML asset. They then
 * branch on its property push type (MULTI, ALL) or its push type. Each request becomes a broadcast
 * Intent whose action is a package name plus .ACTION_GCM or .ACTION_UPNS, with a BUNDLE extra
 * naming the operation. User identity and tokens live in storage through PushUtils under keys such
 * as CUID, CNAME, GCM_PSID and UPNS_PSID. Firebase token work runs on AsyncTask pool threads and
 * finishes in OnTokenListener callbacks, so results arrive after the calling method has returned.
 */
package m.client.push.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.mcore.permission.MCorePermissionActivity;
import com.mcore.permission.provider.MCorePermissionProvider;

import format.CertFormatter;

import permission.PermissionHolder;
import permission.PermissionListener;

import com.google.firebase.FirebaseApp;

import versionlog.PermissionLogState;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.go.galredor.android.R;
import m.client.push.library.common.Logger;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushConstants;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.PushServiceInfo;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.implement.OnTokenListener;
import m.client.push.library.service.GCMReceiverService;
import m.client.push.library.service.LogNetworkManager;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.FileUtils;
import m.client.push.library.utils.PushAESUtil;
import m.client.push.library.utils.PushUtils;
import m.client.push.library.utils.WorkUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Apart from TAG, all state is static: the singleton, the parsed configuration, the throttle
 * timestamps and the init flags. Every caller in the process therefore sees the same values, and a
 * reload done through one path changes what every other method reads.
 */
@SuppressLint("NewApi")
public class PushHandler {

	/**
	 * These are the two values for sGcmRegType. privateRegisterPushService sets REG_SERVICE_ONLY
	 * before a token-only GCM registration. privateRegisterServiceAndUser and
	 * registerServiceAndUserForChange set REG_SERVICE_AND_USER before registering a user on GCM,
	 * so a reader of sGcmRegType can tell which kind of GCM registration was started last.
	 */
	public static int REG_SERVICE_ONLY = 1;
	public static int REG_SERVICE_AND_USER = 2;

	/**
	 * The constructor is private, so this lazily created instance is the only one handed out.
	 */
	private static PushHandler pushHandlerInstance;
	/**
	 * Null until initPushConfigInfo runs, set back to null by removePushConfigInfo, and replaced
	 * with a fresh object each time the manifest is parsed again.
	 */
	private static PushConfigInfo mPushConfigInfo;
	public static int sGcmRegType = 1;

	private PushHandler() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static PushHandler getInstance() {
		if (pushHandlerInstance == null) {
			pushHandlerInstance = new PushHandler();
		}
		return pushHandlerInstance;
	}

	/**
	 * Starts delivery only when PushUtils reports that no push service is running. In agent mode
	 * the service belongs to another app, so it is started by an Intent whose action is the
	 * configured agent package name plus .START_PUSHSERVICE. Otherwise the in-app service is
	 * started through startPushService, and only after a UPNS_SERVER_URL has been stored.
	 */
	public void runPushAgent(Context context) {

		if (!PushUtils.isServiceRunning(context)) {
			String upnsServiceType = getPushConfigInfo(context)
					.getUpnsServiceType();
			if (upnsServiceType.equals("agent")) {

				String packageName = getPushConfigInfo(context)
						.getAgentPackageName();
				Intent intent = new Intent(packageName + ".START_PUSHSERVICE");
				context.startService(intent);
			} else {

				if (PushUtils.getStringFromStorage("UPNS_SERVER_URL", context,
						null) != null) {
					// 인앱 서비스 실행
					startPushService(context);
				}
			}
		}
	}

	/**
	 * Mirrors runPushAgent and acts only while a service is running. Agent mode stops the external
	 * service with the same START_PUSHSERVICE action name. In-app mode sends the stop broadcast
	 * through stopPushService.
	 */
	public void stopPushAgent(Context context) {

		if (PushUtils.isServiceRunning(context)) {
			String upnsServiceType = getPushConfigInfo(context)
					.getUpnsServiceType();
			if (upnsServiceType.equals("agent")) {

				String packageName = getPushConfigInfo(context)
						.getAgentPackageName();
				Intent intent = new Intent(packageName + ".START_PUSHSERVICE");
				context.stopService(intent);
			} else {
				// 푸시서비스 중단및 푸시 연결끊기
				stopPushService(context);
			}
		}
	}

	/**
	 * @param GCM 푸시를 등록을 요청한다.
	 */
	public void registerPushService(final Context context) {
		// Both outcomes of the notification permission prompt go on to privateRegisterPushService.
		// Registration therefore happens whether or not the user grants the permission; the prompt
		// only gives the user the chance to allow notifications.
		PermissionListener permissionListener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
				privateRegisterPushService(context);
			}
			@Override
			public void onPermissionDenied(List<String> deniedPermissions) {
				privateRegisterPushService(context);
			}
		};
		// Unlike registerServiceAndUser, this path asks on every API level. permissionCheck
		// reports the permission as granted right away below API 23.
		permissionCheck(context, permissionListener);
	}

	/**
	 * @param 사용자가 등록되었는지 판단하는 브로드 케스트를 전송한다.
	 */
	public void getResigterService(Context context) {
		// Sends an "is registered" query broadcast for each channel the configuration uses. MULTI
		// queries UPNS only, and ALL queries UPNS and then GCM. A plain GCM push type queries GCM.
		// Any other type, UPNS or UPNC, queries UPNS.
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}
		if (mPushConfigInfo.getPropertyPushType().equals("MULTI")) {
			getUpnsRegisterService(context);
		} else if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
			getUpnsRegisterService(context);
			getGCMRegisterService(context);
		} else if (mPushConfigInfo.getPushType().equals("GCM")) {
			getGCMRegisterService(context);
		} else {
			getUpnsRegisterService(context);
		}
	}

	/**
	 * @param 사용자를 등록한다.
	 */
	public void registerServiceAndUser(Context context, String cuid,String cName) {
		// As in registerPushService, a denial still goes on to register the user, so the outcome
		// of the permission prompt never blocks registration.
		PermissionListener permissionListener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
				privateRegisterServiceAndUser(context, cuid, cName);
			}
			@Override
			public void onPermissionDenied(List<String> deniedPermissions) {
				privateRegisterServiceAndUser(context, cuid, cName);
			}
		};
		// The POST_NOTIFICATIONS prompt is shown only from API 33, the first level that has that
		// runtime permission. Older devices register straight away without any UI.
		int version = Build.VERSION.SDK_INT;
		if (version >= 33) {
			permissionCheck(context, permissionListener);
		} else {
			privateRegisterServiceAndUser(context, cuid, cName);
		}
	}
	

	/**
	 * @param 사용자를 등록한다.
	 */
	public void registPushUser(Context context) {

		// Missing values fall back to GUEST. When allow-guest is off, checkAllowCuid then rejects
		// the call and nothing is sent.
		String cuid = PushUtils.getStringFromStorage("CUID", context, "GUEST");
		String cname = PushUtils.getStringFromStorage("CNAME", context, "GUEST");

		registPushUser(context, cuid, cname);
	}

	/**
	 * @param 사용자를 등록한다.
	 */
	public void registPushUser(final Context context, final String cuid,
			final String cname) {

		// checkAllowCuid also loads mPushConfigInfo when it is null. That is why the branches
		// below can read the configuration without their own null check.
		if (!checkAllowCuid(context, cuid)) {
			return;
		}

		// MULTI fetches the FCM token first and registers user and token together on UPNS. ALL
		// registers the user on GCM only under the "user" server policy, and always on UPNS.
		// Otherwise the single type decides, and any type other than exactly UPNS, UPNC included,
		// takes the GCM branch.
		if (mPushConfigInfo.getPropertyPushType().equals("MULTI")) {
			PushUtils.getFcmToken(context, new OnTokenListener() {
				@Override
				public void onCompleted(String regId) {
					registerUpnsServiceAndUser(context, cuid, cname, regId);
				}
			});
		} else {
			if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
				if (mPushConfigInfo.getServerPolicy().equals("user")) {
					registGcmPushUser(context, cuid, cname);
				}
				registUpnsPushUser(context, cuid, cname);
			} else {
				if (mPushConfigInfo.getPushType().equals("UPNS")) {
					registUpnsPushUser(context, cuid, cname);
				} else {
					// 유저 등록
					registGcmPushUser(context, cuid, cname);
				}
			}
		}
	}

	/**
	 * @param 푸시 사용자 를 해지한다.
	 */
	public void unregistPushUser(Context context, String cuid, String cname) {

		// This guard also loads the configuration, for the same reason as in registPushUser.
		if (!checkAllowCuid(context, cuid)) {
			return;
		}

		// MULTI and ALL fall through to unregistUpnsPushUser at the end. ALL first removes the GCM
		// user, but only under the "user" policy. In the single-type case, exactly UPNS also falls
		// through, while any other type removes the GCM user and returns without touching UPNS.
		if (mPushConfigInfo.getPropertyPushType().equals("MULTI")) {
		} else {
			if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
				if (mPushConfigInfo.getServerPolicy().equals("user")) {
					unregistGcmPushUser(context, cuid, cname);
				}
			} else {
				if (mPushConfigInfo.getPushType().equals("UPNS")) {

				} else {
					unregistGcmPushUser(context, cuid, cname);
					return;
				}
			}
		}

		unregistUpnsPushUser(context, cuid, cname);
	}

	/**
	 * @param 푸시 사용자 를 해지한다.
	 */
	public void unregistPushUser(Context context) {

		String cuid = PushUtils.getStringFromStorage("CUID", context, "GUEST");
		String cname = PushUtils
				.getStringFromStorage("CNAME", context, "GUEST");

		unregistPushUser(context, cuid, cname);
	}

	/**
	 * @param 푸시 서비스를 해지한다.
	 */
	public void unregisterPushService(Context context) {
		// MULTI and UPNS-like types drop only the UPNS registration, ALL drops GCM and then UPNS,
		// and anything else drops GCM. Here PushUtils.isUpns decides what counts as UPNS, where
		// most other methods compare the type strings directly.
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}
		if (mPushConfigInfo.getPropertyPushType().equals("MULTI")) {
			unregisterUpnsService(context);
		} else if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
			unregisterGcmService(context);
			unregisterUpnsService(context);
		} else if (PushUtils.isUpns(mPushConfigInfo.getPushType())) {
			unregisterUpnsService(context);
		} else {
			unregisterGcmService(context);
		}
	}

	/**
	 * @param 푸시 사용자를 그룹에 등록한다.
	 */
	public void registerUserGroup(Context context, String groupData) {
		// Both UPNS and UPNC go to the UPNS receiver with UPNS_REG_GROUP. Every other type goes to
		// the GCM receiver. The caller's groupData string is attached as the group_info extra.
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}
		Intent intent;
		if (mPushConfigInfo.getPushType().equals("UPNS") || mPushConfigInfo.getPushType().equals("UPNC")) {
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_REG_GROUP");
		} else {
			intent = new Intent(context.getPackageName() + ".ACTION_GCM");
			intent.putExtra("BUNDLE", ".GCM_REG_GROUP");
		}
		intent.putExtra("group_info", groupData);
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * @param 푸시 사용자를 그룹에서 해지한다.
	 */
	public void unregisterUserGroup(Context context, String groupData) {
		// Same routing as registerUserGroup, with the UNREG_GROUP operations.
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}
		Intent intent;
		if (mPushConfigInfo.getPushType().equals("UPNC") || mPushConfigInfo.getPushType().equals("UPNS")) {
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_UNREG_GROUP");
		} else {
			intent = new Intent(context.getPackageName() + ".ACTION_GCM");
			intent.putExtra("BUNDLE", ".GCM_UNREG_GROUP");
		}
		intent.putExtra("group_info", groupData);
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * @param GCM 푸시 메시지를 READ CONFIRM 서버로 전송하다.
	 */
	public void pushMessageReadConfirm(Context context, ReadMessageInfo msgData) {
		// The channel comes from the message's own PNSID, not from the configuration. A message
		// that arrived through GCM is therefore confirmed through GCM even in ALL mode, and any
		// other PNSID goes to UPNS. Both msgData and its PNSID must be non-null, since equals is
		// called on the PNSID.
		Intent intent;
		if (msgData.getPnsid().equals("GCM")) {
			intent = new Intent(context.getPackageName() + ".ACTION_GCM");
			intent.putExtra("BUNDLE", ".GCM_READ_CONFIRM");
		} else {
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_READ_CONFIRM");
		}

		intent.putExtra("read_msg_info", msgData);
		PushUtils.sendBroadcast(context, intent);
	}
	
	/**
	 * @param GCM 푸시 메시지를 RECEIVE CONFIRM 서버로 전송하다.
	 */
	public void pushMessageReceiveConfirm(Context context, ReadMessageInfo msgData) {
		// Same routing as pushMessageReadConfirm, but with the RECEIVE_CONFIRM operations and the
		// receive_msg_info extra.
		Intent intent;
		if (msgData.getPnsid().equals("GCM")) {
			intent = new Intent(context.getPackageName() + ".ACTION_GCM");
			intent.putExtra("BUNDLE", ".GCM_RECEIVE_CONFIRM");
		} else {
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_RECEIVE_CONFIRM");
		}
		
		intent.putExtra("receive_msg_info", msgData);
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * @param 배지 값을 초기화|동기화 한다.
	 */
	public void initBadgeNo(Context context, String badgeNo) {
		// Dispatches on the property push type first, so MULTI and ALL never reach the single-type
		// branch. Each helper returns early unless its channel's service registration is recorded
		// as done.
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}
		if (mPushConfigInfo.getPropertyPushType().equals("MULTI")) {
			initBadgeNoUPNS(context, badgeNo);
		} else if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
			initBadgeNoUPNS(context, badgeNo);
			final String newBadge = badgeNo;
			final Context copyContext = context;
			// In ALL mode the GCM badge request is posted to the main looper 50 ms after the UPNS
			// one is sent. The two broadcasts therefore go out UPNS first and GCM second, instead
			// of back to back from the caller's thread.
			Handler hnadler = new Handler(context.getMainLooper());
			hnadler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initBadgeNoGCM(copyContext, newBadge);
				}
			}, 50);
		} else {
			String pushInfo = mPushConfigInfo.getPushType();
			if (pushInfo.equals("UPNS")) {
				initBadgeNoUPNS(context, badgeNo);
			} else {
				initBadgeNoGCM(context, badgeNo);
			}
		}
	}

	/**
	 * @param UPNS 서비스중지 브로드 케스트를 전용한다.
	 */
	public void stopPushService(Context context) {

		// GCM and FCM have no socket service to stop, so those types do nothing here. Every other
		// type broadcasts the package name plus .STOP_PUSHSERVICE.
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}
		Logger.i("stop service");

		if (mPushConfigInfo.getPushType().equals("GCM")
				|| mPushConfigInfo.getPushType().equals("FCM")) {

		} else {
			Intent intent = new Intent(context.getPackageName()
					+ ".STOP_PUSHSERVICE");
			PushUtils.sendBroadcast(context, intent);
		}
	}

	/**
	 * @param UPNS 서비스중지 브로드 케스트를 전용한다.
	 */
	public void stopUPNSService(Context context) {

		// Sends the same STOP_PUSHSERVICE broadcast, but only when the configured type is GCM or
		// FCM. Any exception raised along the way is swallowed.
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}
		Logger.i("stop upns service");
		try {
			if (mPushConfigInfo.getPushType().equals("GCM")
					|| mPushConfigInfo.getPushType().equals("FCM")) {
				Intent intent = new Intent(context.getPackageName()
						+ ".STOP_PUSHSERVICE");
				PushUtils.sendBroadcast(context, intent);
			}
		} catch (Exception e) {
			;
		}
	}
	
	/**
	 * Fills in msgSeqNo as "1" and passes every other argument through in the same order.
	 */
	public void sendPushMessage(Context context, String destSuId, String destSuNm, String title, String msg, String ext, String badge, String sound, String category,
			String message, String bodyContent, String serviceCode) {
		getInstance().sendPushMessage(context, destSuId, destSuNm, title, msg, ext, badge, sound, category, message, bodyContent, serviceCode, "1");
		
	}
	
	/**
	 * @param 푸시 메시지를 요청한다.
	 */
	public void sendPushMessage(Context context, String destSuId, String destSuNm, String title, String msg, String ext, String badge,  String sound, String category, String message, String bodyContent, String serviceCode, String msgSeqNo) {
		// mPushConfigInfo is read here without the null check most entry points use, so the
		// configuration must already be loaded. Every type except GCM goes to the UPNS receiver
		// with UPNS_PSID. GCM goes to the GCM receiver with GCM_PSID. The two branches otherwise
		// fill the same fields, including the receiver URL, UPNS URL and restart interval from the
		// configuration.
		Intent intent;
		if (!mPushConfigInfo.getPushType().equals("GCM")) {
			SendMessageInfo sendData = new SendMessageInfo();
			sendData.setCuid(destSuId);
			sendData.setAppId(PushUtils.getAppId(context));
			sendData.setMessage(title);
			sendData.setSound(msg);
			sendData.setSendDate(ext);
			sendData.setType(badge);
			sendData.setSender(sound);
			sendData.setExt(category);
			sendData.setPriority(message);
			sendData.setIsPublicPush(bodyContent);
			sendData.setServiceCode(serviceCode);
			sendData.setUseBadgeNo(msgSeqNo);
			sendData.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
			sendData.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
			sendData.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
			sendData.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
			intent.putExtra("BUNDLE", ".UPNS_SEND_MESSAGE");
			intent.putExtra("send_msg_info", sendData);
		} else {
			SendMessageInfo sendData = new SendMessageInfo();
			sendData.setCuid(destSuId);
			sendData.setAppId(PushUtils.getAppId(context));
			sendData.setMessage(title);
			sendData.setSound(msg);
			sendData.setSendDate(ext);
			sendData.setType(badge);
			sendData.setSender(sound);
			sendData.setExt(category);
			sendData.setPriority(message);
			sendData.setIsPublicPush(bodyContent);
			sendData.setServiceCode(serviceCode);
			sendData.setUseBadgeNo(msgSeqNo);
			sendData.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));
			sendData.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
			sendData.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
			sendData.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
			intent = new Intent(context.getPackageName() + ".ACTION_GCM");
			intent.putExtra("BUNDLE", ".GCM_SEND_MESSAGE");
			intent.putExtra("send_msg_info", sendData);
		}
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * @param UPNS 서비스를 시작한다.
	 */
	public void startPushService(Context context) {

		// GCM has no socket service, so nothing is sent for it. Other types send the start
		// broadcast only when a UPNS_SERVER_URL is stored, and attach the whole PushConfigInfo as
		// push_config_info.
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}

		if (mPushConfigInfo.getPushType().equals("GCM")) {

		} else {
			if (PushUtils.getStringFromStorage("UPNS_SERVER_URL", context,
					null) != null) {
				Intent intent = new Intent(context.getPackageName()
						+ ".START_PUSHSERVICE");
				intent.putExtra("push_config_info", mPushConfigInfo);
				PushUtils.sendBroadcast(context, intent);
			}

		}
	}

	/**
	 *return 푸시 토큰 문자열 반환한다.
	 */
	public String getPushPsid(Context context) {

		// Returns the stored token of the active channel: GCM_PSID for the GCM type and UPNS_PSID
		// for every other type. The configuration must be loaded first, since there is no null
		// check here.
		if (mPushConfigInfo.getPushType().equals("GCM")) {
			return PushUtils.getStringFromStorage("GCM_PSID", context);
		} else {
			return PushUtils.getStringFromStorage("UPNS_PSID", context);
		}
	}

	/**
	 *return 저장된 CUID 를 반환한다.
	 */
	public String getPushCuid(Context context) {

		return PushUtils.getStringFromStorage("CUID", context);
	}

	/**
	 *return 콜백을 반환한다.
	 */
	public String getCurrentCallback(Context context) {

		return PushUtils.getStringFromStorage("CALLBACK", context);
	}

	/**
	 *param 콜백을 저장한다.
	 */
	public void setCurrentCallback(Context context, String callBack) {
		PushUtils.setStringToStorage("CALLBACK", callBack, context);
	}

	/**
	 *return JSON 을 반환한다.
	 */
	public String getPushJsonData(Context context) {
		return PushUtils.getStringFromStorage("JSON_DATA", context);
	}

	/**
	 *return JSON 이 존재 여부
	 */
	public String hasPushJsonData(Context context) {
		// Reports presence with the strings SUCCESS or FAIL rather than a boolean. Null counts as
		// FAIL, and so does the empty string that removePushJsonData leaves behind.
		String jsonData = getPushJsonData(context);
		if (TextUtils.isEmpty(jsonData)) {
			return "FAIL";
		} else {
			return "SUCCESS";
		}
	}

	/**
	 *param Push Json 삭제
	 */
	public void removePushJsonData(Context context) {
		PushUtils.setStringToStorage("JSON_DATA", "", context);
	}

	/**
	 *return JSON 을 저장하다.
	 */
	public void setPushJsonData(Context context, String jsonData) {
		PushUtils.setStringToStorage("JSON_DATA", jsonData, context);
	}

	/**
	 *return 푸시설정 객체
	 */
	public PushConfigInfo getPushConfigInfo(Context context) {

		// Loads the configuration on first use when it is still null. Methods such as runPushAgent
		// and getReceivedPackageName read it only through here.
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}

		return mPushConfigInfo;
	}

	/**
	 * Compares the current FCM token with the stored GCM_PSID on a pool thread. The result goes to
	 * updateHandler as message what 1 when the token changed and what 2 otherwise, with the
	 * Integer 0 as obj in both cases.
	 */
	public void isGCMTokenChanged(final Context context,
			final Handler updateHandler) {
		new AsyncTask<Void, Void, String>() {

			// Written from the token callback and read in onPostExecute to choose between message
			// 1 and message 2.
			boolean isChanged = false;

			@Override
			protected String doInBackground(Void... params) {
				try {
					// With no network the task returns at once. isChanged stays false, so the
					// handler receives message 2.
					if (!PushUtils.checkNetwork(context)) {
						Logger.e("Network is Not Support");
						return null;
					}

					PushUtils.getFcmToken(context, new OnTokenListener() {
						@Override
						public void onCompleted(String regId) {
							if (TextUtils.isEmpty(regId) && PushUtils.mIsSendLog) {
								LogNetworkManager.getInstance(context).sendErrorLog(Logger.getLog("gcm token is null"));
							}

							String oldRegId = PushUtils.getStringFromStorage("GCM_PSID", context);

							PushLog.d("PushHandler", "[isGCMTokenChanged] regId: " + regId);
							PushLog.d("PushHandler", "[isGCMTokenChanged] oldRegId: " + oldRegId);

							// An empty token that differs from the stored one still counts as a
							// change. It is additionally reported to the log server when log
							// sending is on.
							if (!regId.equals(oldRegId)) {
								isChanged = true;

								if (TextUtils.isEmpty(regId)) {
									if (PushUtils.mIsSendLog) {
										LogNetworkManager.getInstance(context).sendErrorLog(Logger.getLog("getToken : null"));
									}
								}
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();

					if (PushUtils.mIsSendLog) {
						LogNetworkManager.getInstance(context).sendErrorLog(Logger.getTraceLog(e));
					}

					// Any failure is printed, reported to the log server when log sending is
					// enabled, and passed to PushUtils.showFailAcquireToken.
					PushUtils.showFailAcquireToken(context);
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {

				if (isChanged) {
					updateHandler
							.sendMessage(updateHandler.obtainMessage(1, 0));
				} else {
					updateHandler
							.sendMessage(updateHandler.obtainMessage(2, 0));
				}

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Switches the push type at runtime. The new type must come under EDIT_PUSH_TYPE in jobject.
	 * The steps run in order: store the type, unregister the old channel, re-parse the
	 * configuration, then register again after a delay. Any exception, including a missing
	 * EDIT_PUSH_TYPE, is printed and ends the call.
	 */
	public void changePushService(Context context, JSONObject jobject) {

		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}

		try {
			String savePushType = mPushConfigInfo.getPushType();

			String newPushType = jobject.getString("EDIT_PUSH_TYPE");

			// An empty type, or one equal to the current push type, changes nothing; both values
			// are logged. Note that the saved value is the derived push type, so a configuration
			// read as UPNC compares as UPNC, not UPNS.
			if (TextUtils.isEmpty(newPushType)
					|| newPushType.equals(savePushType)) {

				PushLog.e("PushHandler", "changePushService editPushType: "
						+ newPushType);
				PushLog.e("PushHandler", "changePushService savedPushType: "
						+ savePushType);

				return;
			}

			// Stored before re-initialising because initPushConfigInfo reads EDIT_PUSH_TYPE from
			// storage and prefers it over the manifest's android-push-type. A project code found
			// in the manifest still forces GCM.
			PushUtils.setStringToStorage("EDIT_PUSH_TYPE", newPushType, context);

			// The old registration is removed with the FOR_CHANGE variants. A saved type that is
			// neither GCM nor UPNS, for example UPNC, removes both.
			if ("GCM".equals(savePushType)) {
				unregisterGcmServiceForChange(context);
			} else if ("UPNS".equals(savePushType)) {
				unregisterUpnsServiceForChange(context);
			} else {
				unregisterGcmServiceForChange(context);
				unregisterUpnsServiceForChange(context);
			}

			// Clearing the flag makes initPushConfigInfo parse the manifest again instead of
			// returning early. Without it, the new type would not be picked up.
			isPushInit = false;
			initPushConfigInfo(context);

			String etc = "GUEST";

			// CUID and CNAME come from jobject when present. Otherwise they are read from storage
			// with GUEST as the fallback, and then pass through the same guest gate as every
			// registration.
			String cuid = "";
			if (jobject.has("CUID")) {
				cuid = jobject.getString("CUID");
			} else {
				cuid = PushUtils.getStringFromStorage("CUID", context, etc);
			}

			String cname = "";
			if (jobject.has("CNAME")) {
				cname = jobject.getString("CNAME");
			} else {
				cname = PushUtils.getStringFromStorage("CNAME", context, etc);
			}

			if (!checkAllowCuid(context, cuid)) {
				return;
			}

			final String tmpCuid = cuid;
			final String tmpCName = cname;

			// Registration is scheduled 500 ms later on the main looper, after the unregister
			// requests above have been sent. Nothing waits for those requests to finish.
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					registerServiceAndUserForChange(context, tmpCuid, tmpCName);
				}
			}, 500);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 *param 푸시 설정정보 객체를 삭제한다. 
	 */
	public void removePushConfigInfo() {
		// Clears only the reference; isPushInit keeps its value. initPushConfigInfo returns early
		// while that flag is true.
		if (mPushConfigInfo != null) {
			mPushConfigInfo = null;
		}
	}

	/**
	 *return 저장된 사용자 정보를 JSON 으로 반환한다.
	 */
	public JSONObject getUserInfo(Context context) {

		// Builds CLIENT_UID, CLIENT_NAME, CLIENT_DUMMY and CLIENT_PSID from storage. The PSID
		// comes from getPushPsid, which picks the GCM or UPNS key by push type. An exception is
		// printed and the partly filled object is still returned.
		JSONObject jobj = new JSONObject();
		try {

			String savedCuid = PushUtils
					.getStringFromStorage("CUID", context);
			String savedCName = PushUtils.getStringFromStorage("CNAME",
					context);
			String savedDummy = PushUtils.getStringFromStorage("DUMMY",
					context);
			String psid = getPushPsid(context);

			jobj.put("CLIENT_UID", savedCuid);
			jobj.put("CLIENT_NAME", savedCName);
			jobj.put("CLIENT_DUMMY", savedDummy);
			jobj.put("CLIENT_PSID", psid);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobj;
	}

	/**
	 *param User Info 를 설정한다.
	 */
	public void setUserInfo(Context context, String cuid, String cName,
			String dummy) {

		// Only writes storage. Nothing reaches a server until a register call reads these keys.
		PushUtils.setStringToStorage("CUID", cuid, context);
		PushUtils.setStringToStorage("CNAME", cName, context);
		PushUtils.setStringToStorage("DUMMY", dummy, context);

	}

	/**
	 *param User Info 를 해지한다.
	 */
	public void removeUserInfo(Context context) {
		// Stores empty strings instead of removing the keys. With guests disallowed,
		// checkAllowCuid treats an empty CUID as missing.
		PushUtils.setStringToStorage("CUID", "", context);
		PushUtils.setStringToStorage("CNAME", "", context);
		PushUtils.setStringToStorage("DUMMY", "", context);
	}

	/**
	 * Registers the device without a user. MULTI and ALL are throttled through the static oldTime:
	 * a call within PushConstants.REGISTER_DELAY ms of the last accepted one is dropped. For
	 * example, with the last accepted call at time t and a new call at t + d, the call proceeds
	 * only when d > REGISTER_DELAY, and then oldTime becomes t + d.
	 */
	public void privateRegisterPushService(Context context) {
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}
		if (mPushConfigInfo.getPropertyPushType().equals("MULTI")) {
			long elapsedTime = System.currentTimeMillis();
			if ((elapsedTime - oldTime) <= PushConstants.REGISTER_DELAY) {
				Logger.v("not yet time to regServiceAndUser.");
				return;
			}
			oldTime = elapsedTime;
			// MULTI hands the fetched FCM token to the UPNS service registration. ALL instead
			// sends a GCM token registration and a UPNS registration that carries no FCM token.
			PushUtils.getFcmToken(context, new OnTokenListener() {
				@Override
				public void onCompleted(String regId) {
					registerUpnsService(context, regId);
				}
			});
		} else if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
			long elapsedTime = System.currentTimeMillis();
			if ((elapsedTime - oldTime) <= PushConstants.REGISTER_DELAY) {
				Logger.v("not yet time to regServiceAndUser.");
				return;
			}
			oldTime = elapsedTime;
			registerGcmService(context);
			registerUpnsService(context, null);
		} else if (PushUtils.isUpns(mPushConfigInfo.getPushType())) {
			registerUpnsService(context, null);
			long elapsedTime = System.currentTimeMillis();
			if ((elapsedTime - oldTime) <= PushConstants.REGISTER_DELAY) {
				Logger.v("not yet time to regServiceAndUser.");
				return;
			}
			oldTime = elapsedTime;
		} else {
			// Marks the GCM registration as token-only before the asynchronous request starts.
			sGcmRegType = REG_SERVICE_ONLY;
			registerGcmService(context);
		}
	}

	/**
	 * Registers service and user in one step. The guard below also loads the configuration, and a
	 * rejected CUID stops every channel.
	 */
	public void privateRegisterServiceAndUser(final Context context, final String cuid, final String cName) {
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}

		if (!checkAllowCuid(context, cuid)) {
			return;
		}

		if (mPushConfigInfo.getPropertyPushType().equals("MULTI")) {
			PushUtils.getFcmToken(context, new OnTokenListener() {
				@Override
				public void onCompleted(String regId) {
					registerUpnsServiceAndUser(context, cuid, cName, regId);
				}
			});
		} else if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
			// In ALL mode, GCM gets the real user only under the "user" policy and GUEST
			// otherwise. UPNS always gets the real user, with no FCM token. UPNS-like single types
			// register UPNS only. The rest register GCM after recording REG_SERVICE_AND_USER.
			if (mPushConfigInfo.getServerPolicy().equals("user")) {
				registerGcmServiceAndUser(context, cuid, cName);
			} else {
				registerGcmServiceAndUser(context, "GUEST", "GUEST");
			}
			registerUpnsServiceAndUser(context, cuid, cName, null);
		} else if (PushUtils.isUpns(mPushConfigInfo.getPushType())) {
			registerUpnsServiceAndUser(context, cuid, cName, null);
		} else {
			sGcmRegType = REG_SERVICE_AND_USER;
			registerGcmServiceAndUser(context, cuid, cName);
		}

	}

	/**
	 * In agent mode the broadcast has to reach the separate agent app, so that app's package name
	 * prefixes the action. Every other mode uses the app's own package.
	 */
	private String getReceivedPackageName(Context context) {
		String packageName = context.getPackageName();
		String upnsServiceType = getPushConfigInfo(context).getUpnsServiceType();
		if (upnsServiceType.equals("agent")) {
			packageName = getPushConfigInfo(context).getAgentPackageName();
		}
		return packageName;
	}

	/**
	 * Same branching as privateRegisterServiceAndUser, but with the FOR_CHANGE operations and no
	 * GCM guest substitution at this level. changePushService calls it 500 ms after re-reading the
	 * configuration. It relies on checkAllowCuid to load the configuration if needed.
	 */
	public void registerServiceAndUserForChange(final Context context, final String cuid, final String cName) {
		if(!checkAllowCuid(context, cuid)) {
			return;
		}
		if (mPushConfigInfo.getPropertyPushType().equals("MULTI")) {
			PushUtils.getFcmToken(context, new OnTokenListener() {

				@Override
				public void onCompleted(String regId) {
					registerUpnsServiceAndUserForChange(context, cuid, cName, regId);
				}
			});
		} else if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
			registerGcmServiceAndUserForChange(context, cuid, cName);
			registerUpnsServiceAndUserForChange(context, cuid, cName, null);
		} else if (PushUtils.isUpns(mPushConfigInfo.getPushType())) {
			registerUpnsServiceAndUserForChange(context, cuid, cName, null);
		} else {
			sGcmRegType = REG_SERVICE_AND_USER;
			registerGcmServiceAndUserForChange(context, cuid, cName);
		}
	}

	/**
	 * Sends the GCM "is registered" query with the stored GCM_PSID and CNAME. The CUID comes from
	 * PushUtils.getCUID with an empty default, and a CUID that checkAllowCuid rejects stops the
	 * query before anything is sent.
	 */
	private void getGCMRegisterService(Context context) {
		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setAppId(PushUtils.getAppId(context));
		pushServiceInfo.setPnsid("GCM");
		pushServiceInfo.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));
		pushServiceInfo.setCuid(PushUtils.getCUID(context, "", "GCM"));
		pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
		pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context));
		pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
		if (!checkAllowCuid(context, pushServiceInfo.getCuid())) {
			return;
		}

		String packageName = getReceivedPackageName(context);

		Intent intent = new Intent(packageName + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_IS_REGISTERED_SERVICE");
		intent.putExtra("upns_checkon_info", pushServiceInfo);
		PushLog.d("PushHandler", "[getGCMRegisterService] getRegister gcm service sendBroadcast!!");
		PushUtils.sendBroadcast(context, intent);
	}

	private void getUpnsRegisterService(Context context) {
		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setAppId(PushUtils.getAppId(context));

		// The PNSID sent is UPNC whenever data encryption is on for a non-GCM type, and the
		// configured type otherwise. registerUpnsService and both registerUpnsServiceAndUser
		// variants repeat the same rule.
		String myPushType = mPushConfigInfo.getPushType();
		if(!mPushConfigInfo.getPushType().equals("GCM") && mPushConfigInfo.getIsDataEnc()) {
			myPushType = "UPNC";
		}

		pushServiceInfo.setPnsid(myPushType);
		pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));
		pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context));
		pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
		pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context));
		pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());

		if (!checkAllowCuid(context, pushServiceInfo.getCuid())) {
			return;
		}


		String packageName = getReceivedPackageName(context);


		Intent intent = new Intent(packageName + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_IS_REGISTERED_SERVICE");
		intent.putExtra("upns_checkon_info", pushServiceInfo);
		PushLog.d("PushHandler", "[getUpnsRegisterService] getRegister upns service sendBroadcast!!");
		PushUtils.sendBroadcast(context, intent);

	}

	/**
	 * Registers the UPNS service for the stored user. fcmToken is null except in MULTI mode, where
	 * privateRegisterPushService passes the Firebase token.
	 */
	private void registerUpnsService(final Context context, final String fcmToken) {

		// For the in-app service type, a service that is not running is started first, but only if
		// a server URL is stored. The registration broadcast below is sent in either case.
		if (getPushConfigInfo(context).getUpnsServiceType().equals("inapp")) {
			if (!PushUtils.isServiceRunning(context)) {

				if (PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null) != null) {
					startPushService(context);
				}
				PushLog.d("PushHandler", "registerUpnsService start pushservice!!");
			}
		}

		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setFcmToken(fcmToken);
		pushServiceInfo.setAppId(PushUtils.getAppId(context));
		pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
		pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

		String myPushType = mPushConfigInfo.getPushType();
		if(!mPushConfigInfo.getPushType().equals("GCM") && mPushConfigInfo.getIsDataEnc()) {
			myPushType = "UPNC";
		}

		pushServiceInfo.setPnsid(myPushType);
		// Falls back to GUEST. checkAllowCuid then rejects that value unless guests are allowed.
		pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
		pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
		pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
		pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
		pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
		pushServiceInfo.setServerPolicy(mPushConfigInfo.getServerPolicy());
		if (!checkAllowCuid(context, pushServiceInfo.getCuid())) {
			return;
		}

		pushServiceInfo.setVersion(mPushConfigInfo.getVersion());

		// For the stb device type, CNAME is replaced by the id from PushUtils.getStdId, or else by
		// the stored STB_ID. If both are empty, the stored CNAME is kept.
		if (mPushConfigInfo.getDeviceType().equals("stb")) {
			String stbId = PushUtils.getStdId();
			if (TextUtils.isEmpty(stbId)) {
				stbId = PushUtils.getStringFromStorage("STB_ID", context);
			}
			if (!TextUtils.isEmpty(stbId)) {
				pushServiceInfo.setCname(stbId);
			}
		}

		String packageName = getReceivedPackageName(context);

		Intent intent = new Intent(packageName + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_REG_PUSHSERVICE");
		intent.putExtra("regist_push_info", pushServiceInfo);
		PushLog.d("PushHandler", "registerUpnsService sendBroadcast!!");
		PushUtils.sendBroadcast(context, intent);

	}

	/**
	 * Each timestamp, in ms, records the last accepted throttled registration: oldTime for
	 * privateRegisterPushService and oldUpnsTime for registerUpnsServiceAndUser. Both start at 0
	 * and are static, so each throttle applies across all callers in the process.
	 */
	public static long oldTime = 0;
	public static long oldUpnsTime = 0;

	private void registerUpnsServiceAndUser(final Context context, final String cuid, final String cname, final String fcmToken) {
		if (!checkAllowCuid(context, cuid)) {
			return;
		}

		// Uses its own timestamp, so a recent service-only registration through oldTime does not
		// block a UPNS user registration. A second call within REGISTER_DELAY ms is dropped
		// silently apart from a verbose log.
		long currentTime = System.currentTimeMillis();
		if ((currentTime - oldUpnsTime) <= PushConstants.REGISTER_DELAY) {
			Logger.v("not yet time to regServiceAndUser.");
			return;
		}
		oldUpnsTime = currentTime;

		if (getPushConfigInfo(context).getUpnsServiceType().equals("inapp")) {
			if (!PushUtils.isServiceRunning(context)) {

				if (PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null) != null) {
					startPushService(context);
				}
				PushLog.d("PushHandler", "[registerUpnsServiceAndUser] start pushservice!!");
			}
		}

		// CNAME is saved before sending, but the CUID is not saved here.
		PushUtils.setStringToStorage("CNAME", cname, context);

		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setFcmToken(fcmToken);
		pushServiceInfo.setAppId(PushUtils.getAppId(context));
		pushServiceInfo.setCuid(cuid);
		pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
		pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

		String myPushType = mPushConfigInfo.getPushType();
		if(!mPushConfigInfo.getPushType().equals("GCM") && mPushConfigInfo.getIsDataEnc()) {
			myPushType = "UPNC";
		}

		pushServiceInfo.setPnsid(myPushType);
		pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
		pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
		pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
		pushServiceInfo.setVersion(mPushConfigInfo.getVersion());
		pushServiceInfo.setCname(cname);

		String packageName = getReceivedPackageName(context);

		Intent intent = new Intent(packageName + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_REG_SERVICE_AND_USER");
		intent.putExtra("regist_push_info", pushServiceInfo);
		PushLog.d("PushHandler", "[registerUpnsServiceAndUser] sendBroadcast!!");
		PushUtils.sendBroadcast(context, intent);

	}

	/**
	 * Sends the same request as registerUpnsServiceAndUser under the FOR_CHANGE operation, but
	 * with no throttle. A type switch is therefore never dropped because of a recent registration.
	 */
	private void registerUpnsServiceAndUserForChange(final Context context, final String cuid, final String cname, final String fcmToken) {
		if(!checkAllowCuid(context, cuid)) {
			return;
		}

		if (getPushConfigInfo(context).getUpnsServiceType().equals("inapp")) {
			if (!PushUtils.isServiceRunning(context)) {
				if (PushUtils.getStringFromStorage("UPNS_SERVER_URL", context, null) != null) {
					startPushService(context);
				}
				PushLog.d("PushHandler", "[registerUpnsServiceAndUserForChange] start pushservice!!");
			}
		}

		PushUtils.setStringToStorage("CNAME", cname, context);

		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setFcmToken(fcmToken);
		pushServiceInfo.setAppId(PushUtils.getAppId(context));
		pushServiceInfo.setCuid(cuid);
		pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
		pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID", context));

		String myPushType = mPushConfigInfo.getPushType();
		if(!mPushConfigInfo.getPushType().equals("GCM") && mPushConfigInfo.getIsDataEnc()) {
			myPushType = "UPNC";
		}

		pushServiceInfo.setPnsid(myPushType);
		pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
		pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
		pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
		pushServiceInfo.setVersion(mPushConfigInfo.getVersion());
		pushServiceInfo.setCname(cname);


		String packageName = getReceivedPackageName(context);

		Intent intent = new Intent(packageName + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_REG_SERVICE_AND_USER_FOR_CHANGE");
		intent.putExtra("regist_push_info", pushServiceInfo);
		PushLog.d("PushHandler", "[registerUpnsServiceAndUserForChange] sendBroadcast!!");
		PushUtils.sendBroadcast(context, intent);

	}

	/**
	 * Carries only the operation name. No user, token or URL extras are attached.
	 */
	private void unregisterUpnsService(Context context) {

		Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_UNREG_PUSHSERVICE");
		PushUtils.sendBroadcast(context, intent);
	}

	private void unregisterUpnsServiceForChange(Context context) {

		Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_UNREG_PUSHSERVICE_FOR_CHANGE");
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Registers the user on GCM with the token already stored under GCM_PSID. Unlike
	 * registerGcmServiceAndUser, it neither fetches a new token nor writes CUID or CNAME.
	 */
	private void registGcmPushUser(Context context, String cuid, String cname) {

		if(!checkAllowCuid(context, cuid)) {
			return;
		}

		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setAppId(PushUtils.getAppId(context));
		pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
		pushServiceInfo.setCuid(cuid);
		pushServiceInfo.setCname(cname);
		pushServiceInfo.setReceivertServerUrl(mPushConfigInfo
				.getReceiverServerUrl());
		pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
		pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo
				.getUpnsRestartInterval());
		pushServiceInfo.setPnsid("GCM");
		pushServiceInfo
				.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));

		Intent intent;
		intent = new Intent(context.getPackageName() + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_REG_USER");
		intent.putExtra("regist_push_info", pushServiceInfo);
		PushUtils.sendBroadcast(context, intent);
	}

	private void registUpnsPushUser(Context context, String cuid, String cname) {

		if(!checkAllowCuid(context, cuid)) {
			return;
		}

		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setAppId(PushUtils.getAppId(context));
		pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
		pushServiceInfo.setCuid(cuid);
		pushServiceInfo.setCname(cname);
		pushServiceInfo.setReceivertServerUrl(mPushConfigInfo
				.getReceiverServerUrl());
		pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
		pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo
				.getUpnsRestartInterval());
		Intent intent;
		// Both branches use the UPNS receiver and UPNS_PSID. Only the PNSID differs: UPNS for
		// exactly that type, and UPNC for any other.
		if (mPushConfigInfo.getPushType().equals("UPNS")) {
			pushServiceInfo.setPnsid("UPNS");
			pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID",
					context));
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		} else {
			pushServiceInfo.setPnsid("UPNC");
			pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID",
					context));
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		}
		intent.putExtra("BUNDLE", ".UPNS_REG_USER");
		intent.putExtra("regist_push_info", pushServiceInfo);
		PushUtils.sendBroadcast(context, intent);
	}

	private void unregistGcmPushUser(Context context, String cuid, String cname) {

		if(!checkAllowCuid(context, cuid)) {
			return;
		}

		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setAppId(PushUtils.getAppId(context));
		pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
		// Under any policy other than "user" the unregister names GUEST. This matches
		// privateRegisterServiceAndUser, which registers GCM as GUEST under such a policy in ALL
		// mode. CNAME is still sent as given.
		if (mPushConfigInfo.getServerPolicy().equals("user")) {
			pushServiceInfo.setCuid(cuid);
		} else {
			pushServiceInfo.setCuid("GUEST");
			Logger.w("UnRegister GCM [ GUEST ]");
		}
		pushServiceInfo.setCname(cname);
		pushServiceInfo.setReceivertServerUrl(mPushConfigInfo
				.getReceiverServerUrl());
		pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
		pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo
				.getUpnsRestartInterval());
		pushServiceInfo.setPnsid("GCM");
		pushServiceInfo
				.setPsid(PushUtils.getStringFromStorage("GCM_PSID", context));

		Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_UNREG_USER");
		intent.putExtra("regist_push_info", pushServiceInfo);
		PushUtils.sendBroadcast(context, intent);
	}

	private void unregistUpnsPushUser(Context context, String cuid, String cname) {

		if(!checkAllowCuid(context, cuid)) {
			return;
		}

		PushServiceInfo pushServiceInfo = new PushServiceInfo();
		pushServiceInfo.setAppId(PushUtils.getAppId(context));
		pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
		pushServiceInfo.setCuid(cuid);
		pushServiceInfo.setCname(cname);
		pushServiceInfo.setReceivertServerUrl(mPushConfigInfo
				.getReceiverServerUrl());
		pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
		pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo
				.getUpnsRestartInterval());
		Intent intent;
		// Same PNSID rule as registUpnsPushUser, so a user registered as UPNC is removed as UPNC.
		if (mPushConfigInfo.getPushType().equals("UPNS")) {
			pushServiceInfo.setPnsid("UPNS");
			pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID",
					context));
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		} else {
			pushServiceInfo.setPnsid("UPNC");
			pushServiceInfo.setPsid(PushUtils.getStringFromStorage("UPNS_PSID",
					context));
			intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		}
		intent.putExtra("BUNDLE", ".UPNS_UNREG_USER");
		intent.putExtra("regist_push_info", pushServiceInfo);
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * This is the guest gate used by every user-level call. With allow-guest on, which is the
	 * default when the tag is missing, any CUID passes, null included. With it off, null, empty or
	 * any casing of "guest" fails. For example, "Guest" lowercases to "guest" and returns false,
	 * while "u123" returns true. It also loads the configuration when it is still null, and
	 * callers rely on that.
	 */
	private boolean checkAllowCuid(Context context, String cuid) {

		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}

		if (!mPushConfigInfo.getAllowGuest()) {
			if(TextUtils.isEmpty(cuid) || cuid.toLowerCase().equals("guest")) {
				Logger.i("CUID IS Empty : " + cuid);
				return false;
			}
		}
		return true;
	}

	/**
	 * Registers only the FCM token, without a user, on a pool thread. The token arrives in the
	 * callback and is sent as the PSID of a GCM_REG_PUSHSERVICE broadcast. It is not written to
	 * GCM_PSID here.
	 */
	private void registerGcmService(final Context context) {
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// Without network the task ends and nothing is broadcast.
					if (!PushUtils.checkNetwork(context)) {
						Logger.e("Network is Not Support");
						return null;
					}

					PushUtils.getFcmToken(context, new OnTokenListener() {
						@Override
						public void onCompleted(String regId) {
							// An empty token is still broadcast. It is first reported to the log
							// server when log sending is on.
							if (TextUtils.isEmpty(regId) && PushUtils.mIsSendLog) {
								LogNetworkManager.getInstance(context).sendErrorLog(Logger.getLog("gcm token is null"));

							}

							PushLog.d("PushHandler", "registerGcmService regId:: " + regId);
							PushServiceInfo pushServiceInfo = new PushServiceInfo();
							pushServiceInfo.setAppId(PushUtils.getAppId(context));
							pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
							pushServiceInfo.setPsid(regId);
							pushServiceInfo.setPnsid("GCM");
							pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
							pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
							pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
							pushServiceInfo.setServerPolicy(mPushConfigInfo.getServerPolicy());

							String packageName = context.getPackageName();
							Intent intent = new Intent(packageName + ".ACTION_GCM");
							intent.putExtra("BUNDLE", ".GCM_REG_PUSHSERVICE");
							intent.putExtra("regist_push_info", pushServiceInfo);
							PushUtils.sendBroadcast(context, intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();

					if (PushUtils.mIsSendLog) {
						LogNetworkManager.getInstance(context).sendErrorLog(Logger.getTraceLog(e));
					}

					PushUtils.showFailAcquireToken(context);
				}

				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fetches an FCM token on a pool thread and registers it together with the user through a
	 * GCM_REG_SERVICE_AND_USER broadcast. Failures before the callback are logged and passed to
	 * showFailAcquireToken.
	 */
	public void registerGcmServiceAndUser(final Context context, final String cuid, final String cName) {
		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					if (!PushUtils.checkNetwork(context)) {
						Logger.e("Network is Not Support");
						return null;
					}

					PushLog.d("PushHandler", "Firebase App Init");
					// Firebase is initialised before the token deletion and the token request
					// below.
					FirebaseApp.initializeApp(context);

					// 토큰 갱신 설정 시 저장된 토큰이 있으면 기존 FCM 토큰을 삭제한다.
					if (PushUtils.isRefreshTokenRegist(context)) {
						Logger.i("delete fcm token");
						String oldToken = PushUtils.getStringFromStorage("GCM_PSID", context, "");
						if (!TextUtils.isEmpty(oldToken)) {
							Logger.i("old token : " + oldToken);
							FirebaseMessaging.getInstance().deleteToken();
						}
					}
					PushLog.d("PushHandler", "Firebase App Init end ");

					PushUtils.getFcmToken(context, new OnTokenListener() {
						@Override
						public void onCompleted(String regId) {
							PushLog.d("PushHandler", "[registerGcmServiceAndUser] regId: " + regId);
							if (TextUtils.isEmpty(regId)) {
								if (PushUtils.mIsSendLog) {
									LogNetworkManager.getInstance(context).sendErrorLog(
											Logger.getLog("gcm token is null"));
								}
								Logger.e("fcm token is null");
							}
							// CUID and CNAME are saved only for the GCM push type. In other modes
							// they are left to the UPNS path, where registerUpnsServiceAndUser
							// saves CNAME.
							if (mPushConfigInfo.getPushType().equals("GCM")) {
								PushUtils.setStringToStorage("CUID", cuid, context);
								PushUtils.setStringToStorage("CNAME", cName, context);
							}
							// GCM_PSID is overwritten with the new token even when it is empty.
							// Later calls to isGCMTokenChanged and getPushPsid compare against or
							// return this value.
							PushUtils.setStringToStorage("GCM_PSID", regId, context);
							PushServiceInfo pushServiceInfo = new PushServiceInfo();
							pushServiceInfo.setAppId(PushUtils.getAppId(context));
							pushServiceInfo.setCuid(cuid);
							pushServiceInfo.setCname(cName);
							pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
							pushServiceInfo.setPsid(regId);
							pushServiceInfo.setPnsid("GCM");
							pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
							pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
							pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
							pushServiceInfo.setVersion(mPushConfigInfo.getVersion());
							String packageName = context.getPackageName();
							Intent intent = new Intent(packageName + ".ACTION_GCM");
							intent.putExtra("BUNDLE", ".GCM_REG_SERVICE_AND_USER");
							intent.putExtra("regist_push_info", pushServiceInfo);
							PushUtils.sendBroadcast(context, intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();

					if (PushUtils.mIsSendLog) {
						LogNetworkManager.getInstance(context).sendErrorLog(Logger.getTraceLog(e));
					}

					PushUtils.showFailAcquireToken(context);
				}

				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Same as registerGcmServiceAndUser but without Firebase initialisation or token deletion. The
	 * CUID sent is replaced by GUEST unless the server policy is "user", while the stored CUID is
	 * still the real one for the GCM type.
	 */
	private void registerGcmServiceAndUserForChange(final Context context, final String cuid, final String cname) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// The configuration is loaded on the background thread if needed, which is one
					// way initPushConfigInfo can run off the main thread.
					if (mPushConfigInfo == null) {
						initPushConfigInfo(context);
					}

					if (!PushUtils.checkNetwork(context)) {
						Logger.e("Network is Not Support");
						return null;
					}

					PushUtils.getFcmToken(context, new OnTokenListener() {
						@Override
						public void onCompleted(String regId) {
							PushLog.d("PushHandler", "[registerGcmServiceAndUserForChange] regId: " + regId);
							if (TextUtils.isEmpty(regId)) {
								if (PushUtils.mIsSendLog) {
									LogNetworkManager.getInstance(context).sendErrorLog(
											Logger.getLog("gcm token is null"));
								}
								Logger.e("fcm token is null");

							}

							if (mPushConfigInfo.getPushType().equals("GCM")) {
								PushUtils.setStringToStorage("CUID", cuid, context);
								PushUtils.setStringToStorage("CNAME", cname, context);
							}

							PushUtils.setStringToStorage("GCM_PSID", regId, context);

							PushServiceInfo pushServiceInfo = new PushServiceInfo();
							pushServiceInfo.setAppId(PushUtils.getAppId(context));
							if (mPushConfigInfo.getServerPolicy().equals("user")) {
								pushServiceInfo.setCuid(cuid);
							} else {
								pushServiceInfo.setCuid("GUEST");
								Logger.w("UnRegister GCM [ GUEST ]");
							}
							pushServiceInfo.setCname(cname);
							pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
							pushServiceInfo.setPsid(regId);
							pushServiceInfo.setPnsid("GCM");
							pushServiceInfo.setReceivertServerUrl(mPushConfigInfo.getReceiverServerUrl());
							pushServiceInfo.setUpnsServerUrl(mPushConfigInfo.getUpnsServerUrl());
							pushServiceInfo.setUpnsRestartInterval(mPushConfigInfo.getUpnsRestartInterval());
							pushServiceInfo.setVersion(mPushConfigInfo.getVersion());
							Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
							intent.putExtra("BUNDLE", ".GCM_REG_SERVICE_AND_USER_FOR_CHANGE");
							intent.putExtra("regist_push_info", pushServiceInfo);
							PushUtils.sendBroadcast(context, intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();

					if (PushUtils.mIsSendLog) {
						LogNetworkManager.getInstance(context).sendErrorLog(Logger.getTraceLog(e));
					}

					PushUtils.showFailAcquireToken(context);
				}

				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Removes the GCM registration on a pool thread. The FCM token is deleted first, and the
	 * previous token is then read from GCM_PSID, which nothing here clears.
	 */
	private void unregisterGcmService(final Context context) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					if (mPushConfigInfo == null) {
						initPushConfigInfo(context);
					}

					FirebaseApp.initializeApp(context);
					FirebaseMessaging.getInstance().deleteToken();

					String token = PushUtils.getStringFromStorage("GCM_PSID", context);

					PushServiceInfo pushServiceInfo = new PushServiceInfo();
					if (mPushConfigInfo.getServerPolicy().equals("user")) {
						pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
					} else {
						pushServiceInfo.setCuid("GUEST");
						Logger.w("UnRegister GCM [ GUEST ]");
					}
					pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
					pushServiceInfo.setAppId(PushUtils.getAppId(context));
					pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
					pushServiceInfo.setPnsid("GCM");
					pushServiceInfo.setPsid(token);

					new GCMReceiverService() {
						// The server result is announced to the app as an ACTION_COMPLETED
						// broadcast with API_TYPE GCM, BUNDLE .UNREG_PUSHSERVICE and RESULT set to
						// the map's toString text.
						@Override
						public void taskCompleted(Map<String, String> resultcode) {
							PushLog.d("unregisterGcmService", "[unregisterGcmService] task Completed! resultCode : " + resultcode.toString());
							Intent intent = new Intent(context.getPackageName() + ".ACTION_COMPLETED");
							intent.putExtra("API_TYPE", "GCM");
							intent.putExtra("BUNDLE", ".UNREG_PUSHSERVICE");
							intent.putExtra("RESULT", resultcode.toString());
							PushUtils.sendBroadcast(context, intent);
						}
					}.unRegistService(context);
				} catch (Exception e) {
					// Failures are only printed, and no completion broadcast is sent in that case.
					e.printStackTrace();
				}

				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Performs the same token deletion and server unregister as unregisterGcmService, but only
	 * logs the result. No ACTION_COMPLETED broadcast reaches the app during a type switch.
	 */
	private void unregisterGcmServiceForChange(final Context context) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					if (mPushConfigInfo == null) {
						initPushConfigInfo(context);
					}
					FirebaseApp.initializeApp(context);
					FirebaseMessaging.getInstance().deleteToken();
					String token = PushUtils.getStringFromStorage("GCM_PSID", context);
					PushServiceInfo pushServiceInfo = new PushServiceInfo();
					if (mPushConfigInfo.getServerPolicy().equals("user")) {
						pushServiceInfo.setCuid(PushUtils.getStringFromStorage("CUID", context, "GUEST"));
					} else {
						pushServiceInfo.setCuid("GUEST");
						Logger.w("UnRegister GCM [ GUEST ]");
					}
					pushServiceInfo.setCname(PushUtils.getStringFromStorage("CNAME", context, "GUEST"));
					pushServiceInfo.setAppId(PushUtils.getAppId(context));
					pushServiceInfo.setDeviceId(PushUtils.getDeviceId(context));
					pushServiceInfo.setPnsid("GCM");
					pushServiceInfo.setPsid(token);

					new GCMReceiverService() {
						@Override
						public void taskCompleted(Map<String, String> resultcode) {
							PushLog.d("unregisterGcmServiceForChange", "[unregisterGcmServiceForChange] task Completed! resultCode : " + resultcode.toString());
						}
					}.unRegistService(context);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Skipped unless PushUtils records the UPNS service registration as done. The badge is sent as
	 * a JSON string: a badge of "3" gives {"PNSID":"UPNS","BADGENO":"3"} in the badge_info extra.
	 */
	private void initBadgeNoUPNS(Context context, String userBadgeNo) {

		if (!PushUtils.isDoneRegisterService(context, "UPNS")) {
			Logger.e("[initBadgeNoUPNS] unregister service");
			return;
		}

		Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_INITBADGENO");
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("PNSID", "UPNS");
			jobject.put("BADGENO", userBadgeNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("badge_info", jobject.toString());
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * GCM counterpart of initBadgeNoUPNS: it is gated on the GCM registration and sends PNSID GCM.
	 */
	private void initBadgeNoGCM(Context context, String userBadgeNo) {

		if (!PushUtils.isDoneRegisterService(context, "GCM")) {
			Logger.e("[initBadgeNoUPNS] unregister service");
			return;
		}

		Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_INITBADGENO");
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("PNSID", "GCM");
			jobject.put("BADGENO", userBadgeNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("badge_info", jobject.toString());
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * MULTI sends to UPNS, and ALL sends GCM then UPNS. UPNS sends to UPNS, and any other type,
	 * UPNC included, sends to GCM.
	 */
	public void reqAppAlive(Context context) {

		if (mPushConfigInfo == null) {
			initPushConfigInfo(context);
		}

		if (mPushConfigInfo.getPropertyPushType().equals("MULTI")) {
			reqAppAliveUPNS(context);
		} else if (mPushConfigInfo.getPropertyPushType().equals("ALL")) {
			reqAppAliveGCM(context);
			reqAppAliveUPNS(context);
		} else if (mPushConfigInfo.getPushType().equals("UPNS")) {
			reqAppAliveUPNS(context);
		} else {
			reqAppAliveGCM(context);
		}
	}

	/**
	 * Sent whenever UPNS registration is done, without the update-time gate that the GCM variant
	 * adds.
	 */
	private void reqAppAliveUPNS(Context context) {

		if (!PushUtils.isDoneRegisterService(context, "UPNS")) {
			Logger.e("[reqAppAliveUPNS]unregister service");
			return;
		}

		Intent intent = new Intent(context.getPackageName() + ".ACTION_UPNS");
		intent.putExtra("BUNDLE", ".UPNS_APPALIVE");

		JSONObject jobject = new JSONObject();
		try {
			jobject.put("PNSID", "UPNS");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("app_alive_info", jobject.toString());
		PushUtils.sendBroadcast(context, intent);
	}

	private void reqAppAliveGCM(Context context) {

		if (!PushUtils.isDoneRegisterService(context, "GCM")) {
			Logger.e("[reqAppAliveGCM] unregister service");
			return;
		}

		// GCM alive reports also need PushUtils.getIsAppAliveUpdateTime to allow them under the
		// GCM_APPALIVE_UPDATE key.
		if (!PushUtils.getIsAppAliveUpdateTime(context, "GCM_APPALIVE_UPDATE")) {
			Logger.e("[reqAppAliveGCM] not yet app alive update");
			return;
		}

		Intent intent = new Intent(context.getPackageName() + ".ACTION_GCM");
		intent.putExtra("BUNDLE", ".GCM_APPALIVE");

		JSONObject jobject = new JSONObject();
		try {
			jobject.put("PNSID", "GCM");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("app_alive_info", jobject.toString());
		PushUtils.sendBroadcast(context, intent);
	}

	/**
	 * Same as passing null settings: no custom URLs are applied or stored.
	 */
	public void initPushConfigInfo(Context context) {
		initPushConfigInfo(context, null);
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	public void initPushConfigInfo(Context context, JSONObject settings) {
		InputStream xmlManifestInputStream = null;

		String manifestLocation = "res/Manifest.xml";

		// The library banner is written once per process, guarded by the static isPrintLog.
		if (!isPrintLog) {

			Log.i(TAG, "============================ Push Library Info ============================");

			Log.i(TAG, "Push Library Release Version : 5.2.0.7");
			Log.i(TAG, "Push Library Release Date : 2023.04.06");
			Log.i(TAG, "Push Library Release TYPE : FCM");

			Log.i(TAG, "===========================================================================");

			isPrintLog = true;
		}

		// Custom URLs from settings are stored even when absent, as empty strings, so a call
		// without them clears earlier overrides. The receiver URL also goes straight into a
		// configuration that is already loaded, with a trailing slash added: "a/b" becomes "a/b/".
		if (settings != null) {

			try {
				String RECEIVER_SERVER_URL = "";
				if (settings.has("CUSTOM_RECEIVER_SERVER_URL")) {
					RECEIVER_SERVER_URL = settings
							.getString("CUSTOM_RECEIVER_SERVER_URL");
				}

				String UPNS_SERVER_URL = "";
				if (settings.has("CUSTOM_UPNS_SERVER_URL")) {
					UPNS_SERVER_URL = settings
							.getString("CUSTOM_UPNS_SERVER_URL");
				}
				PushUtils.setStringToStorage("CUSTOM_RECEIVER_SERVER_URL",
						RECEIVER_SERVER_URL, context);
				PushUtils.setStringToStorage("CUSTOM_UPNS_SERVER_URL",
						UPNS_SERVER_URL, context);
				if (mPushConfigInfo != null) {
					if (!TextUtils.isEmpty(RECEIVER_SERVER_URL)) {
						if (!RECEIVER_SERVER_URL.endsWith("/")) {
							RECEIVER_SERVER_URL += "/";
						}
						mPushConfigInfo.setReceiverServerUrl(RECEIVER_SERVER_URL);
						PushUtils.setStringToStorage("RECEIVER_SERVER_URL",RECEIVER_SERVER_URL, context);
					}
				}
				Log.i("Push","CUSTOM URL SETTIING[" + RECEIVER_SERVER_URL + "]");
			} catch (JSONException e) {
				PushLog.e("PushHandler", "[initPushConfigInfo] Check user settings.");
			}

		}

		// Placed after the settings step so custom URLs still take effect when the manifest was
		// parsed earlier.
		if(isPushInit) {
			return;
		}

		UPNSJobService.getInstance().resetConnectionTime();

		// Receiver lists for these five actions are read from the app manifest through
		// AndroidXMLDecompress and cached in PushUtils. Actions already cached are not read again.
		final String[] actions = new String[] {
				".UPNS_MESSAGE_ARRIVED",
				".GCM_MESSAGE_ARRIVED",
				".ACTION_COMPLETED",
				".ACTION_GCM",
				".ACTION_UPNS"};

		AndroidXMLDecompress decompress = new AndroidXMLDecompress(context);
		for (String action : actions) {
			if(PushUtils.getPathAndroidManifestReceiver(action) == null) {
				PushUtils.putPathAndroidManifestReceiver(action, (ArrayList) decompress.getReceivers(new String[]{action}));
			}
		}

		try {
			// A non-empty KEY_MANIFEST_FILE value replaces the default asset path.
			String file = PushUtils.getUserStringFromStorage("KEY_MANIFEST_FILE", context, manifestLocation);
			if(!TextUtils.isEmpty(file)) {
				manifestLocation = file;
			}

			xmlManifestInputStream = context.getAssets().open(manifestLocation);
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();

			InputSource isrc = new InputSource(xmlManifestInputStream);

			Document doc = db.parse(isrc);
			doc.getDocumentElement().normalize();
			mPushConfigInfo = new PushConfigInfo();

			// Default setting

			mPushConfigInfo.setPushType("UPNS");
			// Both push types start as UPNS. The receiver element overwrites them when it has a
			// push type.
			mPushConfigInfo.setPropertyPushType("UPNS");

			try {
				// Reads the first text node of the first security-indexes tag. Any failure,
				// including a missing tag, switches to a fixed fallback list and stores
				// KEY_IS_SECURITY as false.
				String securityIndexesInfo = doc
						.getElementsByTagName("security-indexes").item(0)
						.getChildNodes().item(0).getNodeValue();
				mPushConfigInfo.setSecurityIndexes(securityIndexesInfo);
				mPushConfigInfo.setIsSecurityIndexes(true);
			} catch (Exception e) {
				PushLog.d("init", "security-indexes defalut setting.");
				mPushConfigInfo.setSecurityIndexes("0x4ba 0x36e 0x72f 0x7ab 0x243 0x276 0x4fa 0x77d 0x598 0x72e 0x21b 0x5de 0x267 0x296 0x5f2 0x694");
				mPushConfigInfo.setIsSecurityIndexes(false);
				PushUtils.setBoolToStorage("KEY_IS_SECURITY", false, context);
			}

			String ENOA_STR = "";
			boolean isUmc = false;

			// Resolves the project code from project-id, or else from
			// FileUtils.getAppIdFromLicense. Only when that yields nothing is app-id tried, with
			// the license again as the fallback. Finding either tag sets isUmc, which later forces
			// the GCM push type and skips the storage migration. The code is stored as
			// PACKAGE_NAME further down.
			try {
				NodeList ProjectNode = doc
						.getElementsByTagName("project-id");
				if(ProjectNode == null || ProjectNode.item(0) == null){
					ENOA_STR = FileUtils.getAppIdFromLicense(context);
				} else {
					ENOA_STR = doc
							.getElementsByTagName("project-id").item(0)
							.getChildNodes()
							.item(0).getNodeValue();
					isUmc = true;
					Logger.i("project code :: " + ENOA_STR);
				}
			} catch (Exception e) {
				ENOA_STR = FileUtils.getAppIdFromLicense(context);
			}

			if(TextUtils.isEmpty(ENOA_STR)){
				try {
					NodeList ProjectNode = doc
							.getElementsByTagName("app-id");
					if(ProjectNode == null || ProjectNode.item(0) == null){
						ENOA_STR = FileUtils.getAppIdFromLicense(context);
					} else {
						ENOA_STR = doc
								.getElementsByTagName("app-id").item(0)
								.getChildNodes()
								.item(0).getNodeValue();
						isUmc = true;
						Logger.i("project code :: " + ENOA_STR);
					}
				} catch (Exception e) {
					ENOA_STR = FileUtils.getAppIdFromLicense(context);
				}
			}

			// The first log tag anywhere in the document, compared against y in any case, turns on
			// debug and sets the logger level to ALL. A log tag inside a receiver is read again
			// later and overrides this setting.
			NodeList logList = doc.getElementsByTagName("log");
			if ((logList != null) && (logList.item(0) != null)) {
				boolean bUseDebug = doc.getElementsByTagName("log").item(0).getChildNodes().item(0)
						.getNodeValue().equalsIgnoreCase("y");
				PushLog.setDebugOn(bUseDebug);
				if (bUseDebug) {
					PushLog.setUseLogging("Y", context);
					Logger.setLevel = PushLog.ALL;
				} else {
					PushLog.setUseLogging("N", context);
				}

			}

			// Storage encryption defaults to on when there is no option element. Each option
			// element sets KEY_IS_ENCRYPTION from storage-encrypt, with a missing or empty value
			// meaning on. It stores or clears openssl-hostname. It turns refresh-token and
			// broadcast-fcm on only for y, trimmed and in any case.
			NodeList optionList = doc.getElementsByTagName("option");
			if(optionList == null || optionList.getLength() == 0){
				PushUtils.setUserBooleanToStorage("KEY_IS_ENCRYPTION", true, context);
			}

			for (int s = 0; s < optionList.getLength(); s++) {

				Element optionE = (Element) optionList.item(s);
				String isEnc = null;

				try {
					isEnc = optionE.getElementsByTagName("storage-encrypt").item(0).getChildNodes().item(0)
							.getNodeValue();
					if(!TextUtils.isEmpty(isEnc)){
						PushUtils.setUserBooleanToStorage("KEY_IS_ENCRYPTION", isEnc.equalsIgnoreCase("y"), context);
					}else {
						PushUtils.setUserBooleanToStorage("KEY_IS_ENCRYPTION", true, context);
					}
				} catch (Exception e) {
					PushUtils.setUserBooleanToStorage("KEY_IS_ENCRYPTION", true, context);
				}
				
				try {
					String openSSLHost = optionE.getElementsByTagName("openssl-hostname").item(0).getChildNodes().item(0)
						.getNodeValue();
					if(TextUtils.isEmpty(openSSLHost)){
						PushUtils.setStringToStorage("KEY_OPENSSL_HOSTNAME", "", context);
					}else {
						PushUtils.setStringToStorage("KEY_OPENSSL_HOSTNAME", openSSLHost, context);
					}
				} catch (Exception e) {
					PushUtils.setStringToStorage("KEY_OPENSSL_HOSTNAME", "", context);
				}

				try {
					String refreshYN = optionE.getElementsByTagName("refresh-token").item(0).getChildNodes().item(0)
						.getNodeValue();
					if(TextUtils.isEmpty(refreshYN)){
						PushUtils.setRefreshTokenRegist(context, false);
					}else {
						if (refreshYN.trim().toLowerCase().equals("y")) {
							PushUtils.setRefreshTokenRegist(context,true);
						} else {
							PushUtils.setRefreshTokenRegist(context,false);
						}
					}
				} catch (Exception e) {
					PushUtils.setRefreshTokenRegist(context, false);
				}

				try {
					String toBroadcast = optionE.getElementsByTagName("broadcast-fcm").item(0).getChildNodes().item(0)
						.getNodeValue();
					if(TextUtils.isEmpty(toBroadcast)){
						PushUtils.setBroadcastFcm(context, false);
					}else {
						if (toBroadcast.trim().toLowerCase().equals("y")) {
							PushUtils.setBroadcastFcm(context,true);
						} else {
							PushUtils.setBroadcastFcm(context,false);
						}
					}
				} catch (Exception e) {
					PushUtils.setBroadcastFcm(context, false);
				}

			}



			// Without a project code, storage is migrated. With encryption on, the migration flag
			// is reset so that a later switch to off migrates again. With it off, decryptProcess
			// copies the old preference file once.
			if (!isUmc) {
				if (PushUtils.getUserBooleanFromStorage("KEY_IS_ENCRYPTION", context, true)) {
					PushUtils.setUserBooleanToStorage("KEY_IS_MIGRATION", false, context);
				} else {
					decryptProcess(context);
				}
			}

			// Each receiver element rewrites the same fields, so when there are several the last
			// one wins.
			NodeList items = doc.getElementsByTagName("receiver");
			for (int s = 0; s < items.getLength(); s++) {
				Element elm = (Element) items.item(s);

				// file-log
				try {
					// file-log y, in any case, turns on file logging and anything else disables
					// it. A missing tag leaves file logging off in the configuration.
					String fileLog = elm.getElementsByTagName("file-log")
							.item(0).getChildNodes().item(0).getNodeValue();

					mPushConfigInfo.setFileLog(fileLog.toLowerCase()
							.equals("y"));

					PushLog.d("init", "file log :"
							+ mPushConfigInfo.getIsFileLog());

					if (mPushConfigInfo.getIsFileLog()) {
						PushLog.setUseFileLogging(context, "Y", true);
					} else {
						PushLog.setUseFileLogDisable();
					}

				} catch (Exception e) {
					PushLog.d("init", "allow-guest defalut setting : true");
					mPushConfigInfo.setFileLog(false);
				}

				// allow guest
				try {
					// A missing allow-guest tag means guests are allowed. When the tag exists,
					// only y in any case allows them.
					String alloGuest = elm.getElementsByTagName("allow-guest")
							.item(0).getChildNodes().item(0).getNodeValue();

					mPushConfigInfo.setAllowGuest(alloGuest.toLowerCase()
							.equals("y"));

					PushLog.d("init", "allow-guest :"
							+ mPushConfigInfo.getAllowGuest());

				} catch (Exception e) {
					PushLog.d("init", "allow-guest defalut setting : true");
					mPushConfigInfo.setAllowGuest(true);
				}

				// push-type

				String PUSH_TYPE =
						PushUtils.getStringFromStorage("EDIT_PUSH_TYPE", context);
				if(isUmc){
					PUSH_TYPE = "GCM";
				}
				
				if(!TextUtils.isEmpty(PUSH_TYPE)){
					PushLog.d("android - push - type " + " EDIT_PUSH_TYPE", "pushtype ["
							+ PUSH_TYPE + "]");
				}else {
					PUSH_TYPE = elm
							.getElementsByTagName("android-push-type").item(0)
							.getChildNodes().item(0).getNodeValue();
					PushLog.d("android - push - type ", "pushtype ["
							+ PUSH_TYPE + "]");
				}


				// FCM is treated as GCM. ALL and MULTI keep their name as the property push type
				// but set the push type to UPNS. For example, android-push-type ALL gives pushType
				// UPNS and propertyPushType ALL.
				if (PUSH_TYPE.equals("FCM")) {
					PUSH_TYPE = "GCM";
				}

				if (PUSH_TYPE.equals("ALL")) {
					mPushConfigInfo.setPushType("UPNS");
				} else if (PUSH_TYPE.equals("MULTI")) {
					mPushConfigInfo.setPushType("UPNS");
				} else {
					mPushConfigInfo.setPushType(PUSH_TYPE);
				}

				mPushConfigInfo.setPropertyPushType(PUSH_TYPE);
				
				PushLog.d("android - push - type  ", "setpushtype ["
						+ mPushConfigInfo.getPushType() + "]");
				
				PushLog.d("android - push - type  ", "propertyPushType ["
						+ mPushConfigInfo.getPropertyPushType() + "]");
				
				// data-encryption y, trimmed and in any case, turns the push type into UPNC and
				// sets the encryption flag. The property push type is left alone. For example,
				// UPNS with y ends as pushType UPNC. The final push type is stored as API_TYPE.
				String DATA_ENC = "n";
				try {
					DATA_ENC = elm.getElementsByTagName("data-encryption")
							.item(0).getChildNodes().item(0).getNodeValue();
					
				} catch (Exception e) {
					;
				}
				if(!TextUtils.isEmpty(DATA_ENC)){
					if(DATA_ENC.toLowerCase().trim().equals("y")){
						mPushConfigInfo.setPushType("UPNC");
						mPushConfigInfo.setDataEnc(true);
					}
				}
				PushUtils.setStringToStorage("API_TYPE", mPushConfigInfo.getPushType(), context);
		
				PushLog.d("init", "data-encryption : " + DATA_ENC);

				// A leading slash is dropped, so "/main.html" becomes "main.html". A missing tag
				// gives an empty page.
				try {
					String pageInfo = elm.getElementsByTagName("page")
							.item(0).getChildNodes().item(0).getNodeValue();
					if(pageInfo.startsWith("/")){
						pageInfo = pageInfo.substring(1, pageInfo.length());
					}
					mPushConfigInfo.setPushPage(pageInfo);
					
				} catch (Exception e) {
					PushLog.v("PushHandler", "page tag default setting.");
					mPushConfigInfo.setPushPage("");
				}

				// 푸시 서버 정보 주소 설정 + 로그 서버 주소 설정

				String pushUrl = "";
				// A stored CUSTOM_RECEIVER_SERVER_URL takes priority over the server tag. The
				// result always ends in a slash and is stored as RECEIVER_SERVER_URL. A missing
				// tag with no override gives just "/".
				try{
					pushUrl = elm.getElementsByTagName("server").item(0)
							.getChildNodes().item(0).getNodeValue();
				}catch (Exception e) {
					PushLog.e("PushHandler", "Not exist upmc server tag.");
				}

				if(PushUtils.getStringFromStorage("CUSTOM_RECEIVER_SERVER_URL", context, "").equals("")){
				} else {
					pushUrl = PushUtils.getStringFromStorage("CUSTOM_RECEIVER_SERVER_URL", context);
				}

				if(!pushUrl.endsWith("/")){
					pushUrl += "/";
				}

				mPushConfigInfo.setReceiverServerUrl(pushUrl);
				PushUtils.setStringToStorage("RECEIVER_SERVER_URL", pushUrl,
						context);

				// log-server
				String logUrl = "";
				try{
					logUrl = elm.getElementsByTagName("log-server").item(0)
							.getChildNodes().item(0).getNodeValue();
				}catch (Exception e) {
					PushLog.i("PushHandler", "Not exist log server tag.");
				}

				// Same override rule with CUSTOM_LOG_SERVER_URL, except that an empty result is
				// stored as empty instead of "/" and is not set on the configuration.
				if(PushUtils.getStringFromStorage("CUSTOM_LOG_SERVER_URL", context, "").equals("")){
				} else {
					logUrl = PushUtils.getStringFromStorage("CUSTOM_LOG_SERVER_URL", context);
				}

				if(TextUtils.isEmpty(logUrl)){
					PushUtils.setStringToStorage("LOG_SERVER_URL", logUrl, context);
				}else {
					if (!logUrl.endsWith("/")) {
						logUrl += "/";
					}
					mPushConfigInfo.setLogServerUrl(logUrl);
					PushUtils.setStringToStorage("LOG_SERVER_URL", logUrl, context);
				}
				
				

				// The value is kept as text on the configuration and parsed as an int for
				// KEY_RECEIVER_SERVER_TIMEOUT. Text that is not a whole number throws to the outer
				// catch, which ends parsing of the remaining tags.
				NodeList timeout = elm.getElementsByTagName("timeout");

				if (timeout != null) {
					if ((timeout.item(0) != null)) {
						String timeoutVal = timeout.item(0).getChildNodes()
								.item(0).getNodeValue();

						mPushConfigInfo.setTimeout(timeoutVal);

						PushUtils.setIntToStorage("KEY_RECEIVER_SERVER_TIMEOUT",
								Integer.parseInt(timeoutVal), context);

					}
				}

				// A receiver-level log tag runs after the document-level one, so its value is the
				// one that stays in effect.
				NodeList logList1 = elm.getElementsByTagName("log");
				if ((logList1 != null) && (logList1.item(0) != null)) {
					boolean bUseDebug = elm.getElementsByTagName("log")
							.item(0).getChildNodes().item(0).getNodeValue()
							.equalsIgnoreCase("y");
					PushLog.setDebugOn(bUseDebug);
					if (bUseDebug) {
						PushLog.setUseLogging("Y", context);
						Logger.setLevel = PushLog.ALL;
					} else {
						PushLog.setUseLogging("N", context);
					}

				}

				// device-type
				try {
					// A missing device-type falls back to mobile. Only the value stb changes
					// behaviour, in registerUpnsService.
					String deviceType = elm.getElementsByTagName("device-type")
							.item(0).getChildNodes().item(0).getNodeValue();
					mPushConfigInfo.setDeviceType(deviceType);
				} catch (Exception e) {
					PushLog.e("PushHandler", "device-type tag default setting.");
					mPushConfigInfo.setDeviceType("mobile");
				}

				// version
				try {
					// A missing version tag falls back to a fixed default. The value is sent with
					// registrations as the version field.
					String version = elm.getElementsByTagName("version")
							.item(0).getChildNodes().item(0).getNodeValue();
					mPushConfigInfo.setVersion(version);
				} catch (Exception e) {
					PushLog.e("PushHandler", "version tag default setting.");
					mPushConfigInfo.setVersion("4.0");
				}
				
				// customer-code
				try {
					String customerCode = elm.getElementsByTagName("customer-code")
							.item(0).getChildNodes().item(0).getNodeValue();
					mPushConfigInfo.setCustomerCode(customerCode);
				} catch (Exception e) {
					PushLog.i("PushHandler", "customer-code tag default setting.");
					mPushConfigInfo.setCustomerCode("");
				}

				// push policy
				try {
					// A missing policy defaults to user. That is the value under which GCM
					// registers and unregisters the real CUID instead of GUEST.
					String pushPolicy = elm.getElementsByTagName("policy")
							.item(0).getChildNodes().item(0).getNodeValue();
					mPushConfigInfo.setServerPolicy(pushPolicy);
				} catch (Exception e) {
					PushLog.e("PushHandler", "policy tag default setting.");
					mPushConfigInfo.setServerPolicy("user");
				}

				// show token dialog
				try {
					// show-fail-acquire-token y, in any case, stores KEY_IS_TOKEN_ACQUIRE_INFO as
					// true. A missing tag or any other value stores false.
					String show = elm.getElementsByTagName("show-fail-acquire-token")
							.item(0).getChildNodes().item(0).getNodeValue();
					boolean isShow = false;
					if(show.toLowerCase().equals("y")){
						isShow = true;
					}
					PushUtils.setBoolToStorage("KEY_IS_TOKEN_ACQUIRE_INFO", isShow, context);
					PushLog.i("PushHandler", "show token info : " + isShow);
				} catch (Exception e) {
					PushUtils.setBoolToStorage("KEY_IS_TOKEN_ACQUIRE_INFO", false, context);
				}


				String SenderId = "";

				// A sender id is read only when GCM is in use: push type GCM or FCM, or property
				// type ALL or MULTI. gcm-sender-id is preferred, and fcm-sender-id is used when
				// the former is absent or has no text. The value goes both to the configuration
				// and to the static PushConstants.GCM_SENDER_ID. If every lookup fails, only an
				// error is logged.
				if (mPushConfigInfo.getPushType().equals("GCM")
						|| mPushConfigInfo.getPushType().equals("FCM")
						|| mPushConfigInfo.getPropertyPushType().equals("ALL")
						|| mPushConfigInfo.getPropertyPushType().equals("MULTI")) {

					try {

						NodeList fcmList = elm
								.getElementsByTagName("gcm-sender-id");

						if (fcmList == null || fcmList.getLength() <= 0){
							fcmList = elm
									.getElementsByTagName("fcm-sender-id");
						}

						if (TextUtils.isEmpty(fcmList.item(0).getChildNodes().item(0).getNodeValue())){
						    fcmList = elm
                                    .getElementsByTagName("fcm-sender-id");
                        }

						SenderId = fcmList.item(0).getChildNodes().item(0).getNodeValue();

						mPushConfigInfo.setGcmSenderId(SenderId);
						PushConstants.GCM_SENDER_ID = SenderId;

					} catch (Exception e) {

						try{
							SenderId = elm.getElementsByTagName("fcm-sender-id").item(0).getChildNodes().item(0).getNodeValue();
							mPushConfigInfo.setGcmSenderId(SenderId);
							PushConstants.GCM_SENDER_ID = SenderId;
						}catch (Exception ex){
							Logger.e("Not declared SENDER ID");
						}

					}
				}
				
				// use-permission y, in any case, sets the flag. A missing tag or any other value
				// clears it.
				try{
					String receivePermission = elm.getElementsByTagName("use-permission").item(0).getChildNodes().item(0).getNodeValue();
					mPushConfigInfo.setUsePermission("Y".equalsIgnoreCase(receivePermission));
					PushLog.d("PushHandler", "useReceivePermission: " + receivePermission);
				} catch (Exception e) {
					PushLog.d("PushHandler", "use-permission tag default setting. useReceivePermission: N");
					mPushConfigInfo.setUsePermission(false);
				}

			}

			NodeList agentItems = null;

			// For each umpc element, a stored CUSTOM_UMPC_SERVER_URL overrides the server tag. The
			// URL gets a trailing slash and is stored as UMPC_SERVER_URL. Its timeout, trimmed and
			// parsed as an int, is stored as UMPC_UMPC_TIMEOUT and falls back to 30000 when
			// missing or not a number.
			agentItems = doc
					.getElementsByTagName("umpc");
			for (int a = 0; a < agentItems.getLength(); a++) {
				Element agentE = (Element) agentItems.item(a);
				NodeList serverNode = null;
				String pushUrl = "";

				try {
					serverNode = agentE.getElementsByTagName("server");
					pushUrl = serverNode.item(0).getChildNodes().item(0).getNodeValue();
				}catch (Exception ex){
					PushLog.e("PushHandler", "Not exist umpc server tag.");
				}

				try {
					String receverUrl = "";
					if(!TextUtils.isEmpty(PushUtils.getStringFromStorage("CUSTOM_UMPC_SERVER_URL", context, ""))){
						receverUrl = PushUtils.getStringFromStorage("CUSTOM_UMPC_SERVER_URL", context);
					}else{
						receverUrl = pushUrl;
					}

					if(!receverUrl.endsWith("/")){
						receverUrl += "/";
					}

					if(!TextUtils.isEmpty(receverUrl)){
						PushUtils.setStringToStorage("UMPC_SERVER_URL", receverUrl, context);

						PushLog.i("PushHandler", "umpc url : " + serverNode);
					}

				}catch (Exception ex){
					ex.printStackTrace();
				}

				try{
					int timeout = Integer.parseInt(agentE.getElementsByTagName("timeout").item(0).getChildNodes().item(0).getNodeValue().trim());
					PushUtils.setIntToStorage("UMPC_UMPC_TIMEOUT", timeout, context);
				} catch (Exception ex) {
					PushUtils.setIntToStorage("UMPC_UMPC_TIMEOUT", 30000, context);
				}

			}

			PushUtils.setStringToStorage("PACKAGE_NAME", ENOA_STR, context);

			// UPNS
			if(!mPushConfigInfo.getPushType().equals("GCM")){	
			
				// Read only when the push type is not GCM. That covers UPNS and UPNC, and also ALL
				// and MULTI, whose push type is UPNS.
				agentItems = doc
						.getElementsByTagName("upns");
				for (int a = 0; a < agentItems.getLength(); a++) {
					Element agentE = (Element) agentItems.item(a);
					if(agentE == null){
						continue;
					}

					NodeList serviceTypes = agentE.getElementsByTagName("agent-service-type");
					if (serviceTypes != null) {
						mPushConfigInfo.setUpnsServiceType(serviceTypes.item(0)
								.getChildNodes().item(0).getNodeValue());
					}
	
					// In agent mode the agent's apk name, package name and class path come from
					// these tags. runPushAgent, stopPushAgent and getReceivedPackageName use the
					// package name.
					if ("agent".equals(mPushConfigInfo.getUpnsServiceType())) {
	
						// agent type
	
	
						String apkName = null;
	
						NodeList apiNames = agentE.getElementsByTagName("agent-apk-name");
	
						if (apiNames != null) {
	
							apkName = agentE.getElementsByTagName("agent-apk-name")
									.item(0).getChildNodes().item(0).getNodeValue();
	
	
							mPushConfigInfo.setAgentApkName(apkName);
	
						}
	
						NodeList pckNames = agentE.getElementsByTagName("agent-package-name");
	
						if (pckNames != null) {
	
							String packageName = agentE
									.getElementsByTagName("agent-package-name").item(0)
									.getChildNodes().item(0).getNodeValue();
	
							
							mPushConfigInfo.setAgentPackageName(packageName);
	
	
						}
	
						NodeList classPath = agentE.getElementsByTagName("agent-classpath");
	
						if (classPath != null) {
	
							String classPathName = agentE
									.getElementsByTagName("agent-classpath").item(0)
									.getChildNodes().item(0).getNodeValue();
	
							
							mPushConfigInfo.setUpnsClassPath(classPathName);
	
	
						}
	
	
					}
	
					if (mPushConfigInfo.getPushType().equals("GCM")) {
	
						
	
					} else {

						try{
							String agentServerUrl = agentE
									.getElementsByTagName("agent-server-url").item(0)
									.getChildNodes().item(0).getNodeValue();
							
						} catch(Exception e) {
							PushLog.d("PushHandler","Not exist agent-server-url tag.");
						}
	
						if(PushUtils.getStringFromStorage("CUSTOM_UPNS_SERVER_URL", context, "").equals("")){
						} else {
							PushUtils.getStringFromStorage("CUSTOM_UPNS_SERVER_URL", context);
						}
	
	
						// agent-restart-interval is multiplied by 1000 for the keep-alive time:
						// "120" gives 120000 ms and is also stored as RESTART_INTERVAL "120".
						// Without the tag the defaults are "60" and 60000 ms. A non-numeric value
						// is still stored as text, but the keep-alive time is left unchanged.
						NodeList interval = agentE.getElementsByTagName("agent-restart-interval");
						if(interval != null && interval.item(0) != null){
							String restartInterval = agentE.getElementsByTagName("agent-restart-interval").item(0)
									.getChildNodes().item(0).getNodeValue();
	
							mPushConfigInfo
									.setUpnsRestartInterval(restartInterval);
	
							try {
	
								long interval_long = Long.parseLong(restartInterval);
								Logger.e("restart interval : " + interval_long);
	
								PushUtils.setKeepAliveTime(interval_long * 1000,context);
	
							} catch (Exception e1) {
								e1.printStackTrace();
							}
	
							PushUtils.setStringToStorage("RESTART_INTERVAL", restartInterval, context);
						}else {
							String restartInterval = "60";
							PushUtils.setStringToStorage("RESTART_INTERVAL", restartInterval, context);
							Logger.i("restart interval (default setting) :" + restartInterval);
							PushUtils.setKeepAliveTime(60 * 1000L, context);
						}
	
	
					}
					
					//Mqtt Timeout
					PushUtils.setMqttKeepAliveWaitSecs(10L,
							context);
	
					// When present, the receive-confirm type is kept on the configuration and
					// stored as KEY_RECEIVE_CONFIRM_TYPE.
					NodeList rcvConfirmType = agentE.getElementsByTagName("agent-receive-confirm");
	
					if (rcvConfirmType != null && rcvConfirmType.item(0) != null) {
	
						String rcvTypeVal = agentE.getElementsByTagName("agent-receive-confirm").item(0)
								.getChildNodes().item(0).getNodeValue();
						
						mPushConfigInfo.setReceiveConfirmType(rcvTypeVal);
						
						PushUtils.setStringToStorage("KEY_RECEIVE_CONFIRM_TYPE", rcvTypeVal, context);
	
						
					}
	
					// reconnect-interval values are multiplied by 1000. One value sets all three
					// retry intervals: "5" gives 5000, 5000 and 5000. Three or more values set
					// them in order and ignore the rest: "5,10,30" gives 5000, 10000 and 30000.
					// Exactly two values match neither branch and leave the constants as they
					// were, as does a missing tag or a bad number.
					try {
	
						String reconnectInterval = agentE.getElementsByTagName("reconnect-interval").item(0)
								.getChildNodes().item(0).getNodeValue();
	
	
						String reconnectIntervals[] = reconnectInterval.split(",");
	
						if(reconnectIntervals != null && reconnectIntervals.length == 1) {
	
							PushConstants.RETRY_INTERVAL_CNT1 = Integer.parseInt(reconnectIntervals[0].trim()) * 1000;
							PushConstants.RETRY_INTERVAL_CNT2 = Integer.parseInt(reconnectIntervals[0].trim()) * 1000;
							PushConstants.RETRY_INTERVAL_CNT3 = Integer.parseInt(reconnectIntervals[0].trim()) * 1000;
	
						} else if( reconnectIntervals != null &&  reconnectIntervals.length > 2) {
	
							int first = Integer.parseInt(reconnectIntervals[0].trim());
							int second = Integer.parseInt(reconnectIntervals[1].trim());
							int third = Integer.parseInt(reconnectIntervals[2].trim());
							PushConstants.RETRY_INTERVAL_CNT1 = first * 1000;
							PushConstants.RETRY_INTERVAL_CNT2 = second * 1000;
							PushConstants.RETRY_INTERVAL_CNT3 = third * 1000;
							
						}
	
						PushLog.d("PushHandler", "reconnect-interval: " +
								" reconnect-interval1: " + PushConstants.RETRY_INTERVAL_CNT1 + 
								" reconnect-interval2: " + PushConstants.RETRY_INTERVAL_CNT2 + 
								" reconnect-interval3: " + PushConstants.RETRY_INTERVAL_CNT3);
	
					} catch (Exception e) {
	
						PushLog.d("PushHandler", "reconnect-interval tag default setting: " +
								" reconnect-interval1: " + PushConstants.RETRY_INTERVAL_CNT1 + 
								" reconnect-interval2: " + PushConstants.RETRY_INTERVAL_CNT2 + 
								" reconnect-interval3: " + PushConstants.RETRY_INTERVAL_CNT3);
					}
	
	
					// reallocate-interval follows the same one-value or three-value rule, ×1000,
					// for the three REALLOCATE_INTERVAL constants.
					try {
	
						String reallocateInterval = agentE.getElementsByTagName("reallocate-interval").item(0)
								.getChildNodes().item(0).getNodeValue();
	
	
						String reallocateIntervals[] = reallocateInterval.split(",");
	
						if(reallocateIntervals != null && reallocateIntervals.length == 1) {
	
							PushConstants.REALLOCATE_INTERVAL_CNT1 = Integer.parseInt(reallocateIntervals[0].trim()) * 1000;
							PushConstants.REALLOCATE_INTERVAL_CNT2 = Integer.parseInt(reallocateIntervals[0].trim()) * 1000;
							PushConstants.REALLOCATE_INTERVAL_CNT3 = Integer.parseInt(reallocateIntervals[0].trim()) * 1000;
	
						} else if( reallocateIntervals != null &&  reallocateIntervals.length > 2) {
	
							int first = Integer.parseInt(reallocateIntervals[0].trim());
							int second = Integer.parseInt(reallocateIntervals[1].trim());
							int third = Integer.parseInt(reallocateIntervals[2].trim());
							PushConstants.REALLOCATE_INTERVAL_CNT1 = first * 1000;
							PushConstants.REALLOCATE_INTERVAL_CNT2 = second * 1000;
							PushConstants.REALLOCATE_INTERVAL_CNT3 = third * 1000;
							
						}
	
						PushLog.d("PushHandler", "reallocate-interval: " +
								" reallocate-interval1: " + PushConstants.REALLOCATE_INTERVAL_CNT1 + 
								" reallocate-interval2: " + PushConstants.REALLOCATE_INTERVAL_CNT2 + 
								" reallocate-interval3: " + PushConstants.REALLOCATE_INTERVAL_CNT3);
	
					} catch (Exception e) {
	
						PushLog.d("PushHandler", "reallocate-interval tag default setting: " +
								" reallocate-interval1: " + PushConstants.REALLOCATE_INTERVAL_CNT1 + 
								" reallocate-interval2: " + PushConstants.REALLOCATE_INTERVAL_CNT2 + 
								" reallocate-interval3: " + PushConstants.REALLOCATE_INTERVAL_CNT3);
					}
	
	
	
	
					try{
	
						// The count is stored as the raw string into the static
						// PushConstants.MAX_ATTEMPTS. A missing tag keeps its current value.
						String registCount = agentE.getElementsByTagName("retry-regist-count").item(0)
								.getChildNodes().item(0).getNodeValue();
	
						PushConstants.MAX_ATTEMPTS = registCount;
	
					}catch(Exception e){
	
						PushLog.d("PushHandler", "retry-regist-count tag default setting. retry-regist-count: " +
								PushConstants.MAX_ATTEMPTS);
					}
	
					// Values below 4 are raised to 4: "3" becomes 4, while "20" stays 20. Empty
					// text and a missing or non-numeric tag give 10. The result is stored as
					// KEY_MQTT_TIMEOUT.
					try{
	
						String timeout = agentE.getElementsByTagName("mqtt-timeout").item(0)
								.getChildNodes().item(0).getNodeValue();
	
						if(TextUtils.isEmpty(timeout)){
							timeout = String.valueOf(10);
						}
	
						int tmp = Integer.parseInt(timeout);
						
						if(tmp <= 4 ){
							tmp = 4;
						}
						
						PushUtils.setIntToStorage("KEY_MQTT_TIMEOUT", tmp, context);
						PushLog.d("PushHandler", "mqtt-timeout: " + timeout);
	
					}catch(Exception e){
	
						PushLog.d("PushHandler", "mqtt-timeout tag default setting. mqtt-timeout: 10");

						PushUtils.setIntToStorage("KEY_MQTT_TIMEOUT", 10, context);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A first parse that failed leaves the defaults of PushConfigInfo in place.
			if (mPushConfigInfo == null) {
				mPushConfigInfo = new PushConfigInfo();
			}
		} finally {
			if (xmlManifestInputStream != null) {
				try {
					xmlManifestInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A GCM configuration stops the worker, and any other type starts it. The start is posted
		// to the main looper because this method can be reached from AsyncTask background threads,
		// for example through unregisterGcmService.
		if (mPushConfigInfo.getPushType().equals("GCM")) {
			WorkUtil.stopWorker(context);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					WorkUtil.startWorker(context);
				}
			});
		}

		// Set even after a failed parse, so later calls skip re-parsing until changePushService
		// clears the flag.
		isPushInit = true;
	}

	/**
	 * Copies every entry of the preference file named by the package plus .PUSH_CONFIG_40 into
	 * user storage, once, guarded by KEY_IS_MIGRATION. String keys and values are decrypted with
	 * PushAESUtil. Boolean, int and long values are copied as they are, and other value types are
	 * skipped.
	 */
	private void decryptProcess(Context c) {
		if(!PushUtils.getUserBooleanFromStorage("KEY_IS_MIGRATION" ,c ,false)) {
			try {
				String PREF_FILE_NAME = c.getPackageName() + ".PUSH_CONFIG_40";
				SharedPreferences mPrefs = c.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_MULTI_PROCESS);
				Map<String, ?> prefsMap = mPrefs.getAll();
				if(prefsMap != null) {
					Set<String> prefsMapKey = prefsMap.keySet();
					for(String key : prefsMapKey) {
						Object obj = prefsMap.get(key);
						try {
							PushAESUtil aesUtil = PushAESUtil.getInstance(c);
							if(obj instanceof String) {
								String value = mPrefs.getString(key, "");
								// Entries with an empty key are skipped. If decrypting the value
								// succeeds but decrypting the key throws, the catch stores the
								// decrypted value under the raw key. If the value itself fails,
								// the raw pair is stored.
								if(!TextUtils.isEmpty(key)) {
									try {
										value = aesUtil.decrypt(value);
										key = aesUtil.decrypt(key);
										PushUtils.setUserStringToStorage(key, value, c);
									}catch (Exception e) {
										PushUtils.setUserStringToStorage(key, value, c);
									}
								}

							} else {
								if (obj instanceof Boolean) {
									boolean value = mPrefs.getBoolean(key, false);
									PushUtils.setUserBooleanToStorage(key, Boolean.valueOf(value), c);
								} else if (obj instanceof Integer) {
									int value = mPrefs.getInt(key, 0);
									PushUtils.setUserIntToStorage(key, Integer.valueOf(value), c);
								} else if (obj instanceof Long) {
									long value = mPrefs.getLong(key, 0);
									PushUtils.setUserLongToStorage(key, Long.valueOf(value), c);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// The flag is set after the loop even when some entries failed, so migration runs
				// once until initPushConfigInfo resets the flag.
				PushUtils.setUserBooleanToStorage("KEY_IS_MIGRATION", true, c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param interval ms between runs of the keep-alive worker.
	 */
	public void setKeepAliveInterval(Context context, long interval) {
		PushUtils.setKeepAliveTime(interval, context);
	}

	/**
	 * @param interval MQTT keep-alive in seconds, used from the next connection.
	 */
	public void setMqttKeepAliveInterval(Context context, long interval) {
		PushUtils.setMqttKeepAliveTime(interval, context);
	}

	/**
	 * Static, so the banner is printed once per process.
	 */
	public static boolean isPrintLog = false;

	/**
	 * Static. It is set at the end of initPushConfigInfo and cleared only by changePushService.
	 */
	public static boolean isPushInit = false;

	public String TAG = "UPNS";

	/**
	 * Asks for POST_NOTIFICATIONS through MCorePermissionActivity. The close and confirm texts are
	 * read through MCorePermissionProvider.appContext, and the notice title, contents and settings
	 * button text through the caller's context.
	 */
	private void permissionCheck(Context context, PermissionListener listener) {
		Context con = MCorePermissionProvider.appContext;
		String closeText = con.getString(R.string.mcore_push_permission_close);
		String confirmText = con.getString(R.string.mcore_push_permission_confirm);
		String[] permissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
		String noticeTitle = context.getString(R.string.mcore_push_notice_title);
		String noticeContents = context.getString(R.string.mcore_push_notice_contents);
		String noticeButton = context.getString(R.string.mcore_push_notice_button);

		// The permission component's banner is logged once per process. The flip sets
		// versionLogged to true.
		if (!PermissionLogState.versionLogged) {
			Log.w("MCore Permission ", "version  \t\t[ 2.0.0.1 ]");
			Log.w("MCore Permission ", "release_date \t[ 2023.01.02 ]");
			Log.w("MCore Permission ", "name\t\t\t[ MCore Permission ]");
			PermissionLogState.versionLogged = !PermissionLogState.versionLogged;
		}

		// A null listener throws IllegalArgumentException before any UI starts.
		if (listener == null) {
			throw new IllegalArgumentException("You must setPermissionListener() on MCorePermission");
		} else if (CertFormatter.isEmptyArray(permissions)) {
			throw new IllegalArgumentException("You must setPermissions() on MCorePermission");
		} else {
			// Below API 23 there are no runtime permissions, so the listener is told at once that
			// the permission was granted.
			if (Build.VERSION.SDK_INT < 23) {
				listener.onPermissionGranted();
		} else {
				Intent intent = new Intent(con, MCorePermissionActivity.class);
				intent.putExtra("permissions", permissions);
				intent.putExtra("rationale_title", (CharSequence) null);
				intent.putExtra("rationale_message", (CharSequence) null);
				intent.putExtra("deny_title", (CharSequence) noticeTitle);
				intent.putExtra("deny_message", (CharSequence) noticeContents);
				intent.putExtra("package_name", con.getPackageName());
				intent.putExtra("setting_button", true);
				intent.putExtra("denied_dialog_close_text", (CharSequence) closeText);
				intent.putExtra("rationale_confirm_text", (CharSequence) confirmText);
				intent.putExtra("setting_button_text", (CharSequence) noticeButton);
				intent.putExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				// NEW_TASK lets the activity start from a non-Activity context such as the
				// provider's appContext.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// The static queue is created on first use. The listener is pushed, which adds it
				// at the head, before startActivity, so it is already queued when the activity
				// starts.
				if (MCorePermissionActivity.listenerQueue == null) {
					MCorePermissionActivity.listenerQueue = new ArrayDeque<>();
				}
				MCorePermissionActivity.listenerQueue.push(listener);
				con.startActivity(intent);
				// Marks each requested permission as no longer a first request in the
				// PREFS_NAME_PERMISSION preferences.
				for (String permission : permissions) {
					PermissionHolder.appContext.getSharedPreferences("PREFS_NAME_PERMISSION", Context.MODE_PRIVATE).edit().putBoolean("IS_FIRST_REQUEST_" + permission, false).apply();
				}
			}
		}

	}
}
