/*
 * Acts as a single shared entry point to the push library: many public methods first load the push
 * configuration through PushHandler on first use, tracked by mIsInitialised, and then forward to
 * PushHandler or read and write PushUtils storage. Registration calls check network connectivity
 * before doing anything else, and unregistering clears the flag so the next call reloads
 * configuration. Read and receive confirmations turn a message JSON in one of two shapes, a nested
 * "mps" object or flat upper-case keys, into a ReadMessageInfo. Purchase and session reports are
 * posted on a thread pool by the inner UMPCNetworkTask, whose onPostExecute keeps a
 * comma-separated cache of up to ten purchased campaign ids that the purchase methods check to
 * skip repeats.
 */
package m.client.push.library;

import app.quavifen.QuaviFenUtils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import kr.go.galredor.android.R;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import m.client.push.library.common.CheckUpPushAgent;
import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushLog;
import m.client.push.library.common.ReadMessageInfo;
import m.client.push.library.network.PushNetworkManager;
import m.client.push.library.network.UMPCNetworkCallbackListener;
import m.client.push.library.service.ReceiverService;
import m.client.push.library.utils.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton facade; obtain it through getInstance rather than constructing it, because the
 * initialisation flag lives on the instance and is shared by every caller.
 */
public class PushManager {
	private static final String TAG = "PushManager";
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process through
	 * this static reference.
	 */
	private static PushManager mPushInstance = null;
	
	/**
	 * Set only by initPushConfigInfo and reset by the unregisterPushService overloads; methods
	 * that need configuration check it and load configuration once per cycle.
	 */
	private boolean mIsInitialised = false;
	
	/**
	 * Builds a non-cancelable dialog whose confirm button opens this app's notification settings
	 * page; the negative button runs the caller's listener, and the result of returning from
	 * settings goes to the caller's callback.
	 */
	private void alertDialog(AppCompatActivity activity, DialogInterface.OnClickListener cancelListener,
			ActivityResultCallback<ActivityResult> callback) {
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
		// AndroidX only accepts registerForActivityResult before the activity reaches the STARTED
		// state, so this path depends on being reached early in the activity's lifecycle.
		ActivityResultLauncher<Intent> startActivityResult = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.mcore_push_notice_title));
		builder.setMessage(activity.getString(R.string.mcore_push_notice_contents));
		// Not cancelable, so the user must pick one of the two buttons and one of the two
		// listeners always gets control.
		builder.setCancelable(false);
		builder.setNegativeButton(activity.getString(R.string.mcore_push_cancel), cancelListener);
		builder.setPositiveButton(activity.getString(R.string.mcore_push_confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The settings intent is only launched from the positive button; dismissing
				// through the negative button never opens settings.
				startActivityResult.launch(intent, null);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Used when registration was already done: it asks PushHandler for the registered service and
	 * reports that the app is alive, instead of registering again.
	 */
	private void checkOnService(Context context) {
		PushHandler.getInstance().getResigterService(context);
		PushHandler.getInstance().reqAppAlive(context);
	}
	
	/** PushManager instance get method 
	 * This method is use when PushManager Instance you want to get. 
	 * If there is no, create PushManager object and return it.
	 * else return already existinng PushManager object.
	 * @return return PushManager instance
	 */
	public static PushManager getInstance(){
		// No locking here; the first caller creates the instance and later callers get the same
		// object.
		if(mPushInstance == null) {
			mPushInstance = new PushManager();
		}
		return mPushInstance;
	}
	
	/**
	 * Loads configuration from the context and marks this instance initialised, so the guarded
	 * methods below skip this step until an unregister clears the flag.
	 */
	private void initPushConfigInfo(Context mContext) {
		PushHandler.getInstance().initPushConfigInfo(mContext);
		mIsInitialised = true;
	}
	
	/**
	 * Second configuration pass that also takes the caller's params; called by initPushServer
	 * after the basic config has been loaded.
	 */
	private void loadManifestSettings(Context mContext, JSONObject params) {
		PushHandler.getInstance().initPushConfigInfo(mContext, params);		
	}
	
	/**
	 * Applies caller-supplied server overrides: both custom URLs are always written to storage, so
	 * a params object without a key stores an empty string and clears any earlier override. A null
	 * params object skips everything except the final log line.
	 */
	private void setCustomParams(Context mContext, JSONObject params) {
		if(null != params) {
			PushLog.i("SERVER_INFO [PARAMS]", params.toString());
		    try {
		    	// A missing key becomes "", which takes the else branch below and leaves the
		    	// current receiver URL untouched.
		    	String strMpsUrl = params.has("CUSTOM_RECEIVER_SERVER_URL") ? params.getString("CUSTOM_RECEIVER_SERVER_URL") : "";
		    	String strUpnsUrl = params.has("CUSTOM_UPNS_SERVER_URL") ? params.getString("CUSTOM_UPNS_SERVER_URL") : "";
		    	PushUtils.setStringToStorage("CUSTOM_RECEIVER_SERVER_URL", strMpsUrl, mContext);
		    	PushUtils.setStringToStorage("CUSTOM_UPNS_SERVER_URL", strUpnsUrl, mContext);
		    	
		    	if(!TextUtils.isEmpty(strMpsUrl)) {
		    		
                	// Makes sure the receiver URL ends with a slash so paths can be appended, e.g.
                	// "host/push" becomes "host/push/" while "host/push/" stays as is.
                	if(!strMpsUrl.endsWith("/")) {
                		strMpsUrl += "/";
                	}
                
                	// Both the live config object and the stored RECEIVER_SERVER_URL are updated,
                	// so the override holds for this process and after a reload; if no config
                	// object is available neither is written.
                	PushConfigInfo pushConfigInfo = PushHandler.getInstance().getPushConfigInfo(mContext);
                	if(null != pushConfigInfo) {
                		PushLog.i("SERVER_INFO", "UPMC SET [" + strMpsUrl + "]");
                		pushConfigInfo.setReceiverServerUrl(strMpsUrl);
        				PushUtils.setStringToStorage("RECEIVER_SERVER_URL", strMpsUrl, mContext);

                	}
            	}else {
            		PushLog.i("SERVER_INFO", "UPMC CUSTOM URL is NULL");
            	}
			} catch (JSONException e) {
				PushLog.e("PushHandler", "[initPushConfigInfo] Check user settings.");
			}
		}
		// toString(2) pretty-prints with two-space indentation; the null check keeps a null params
		// object from failing here.
		try {
			PushLog.i("custom setting info", null!=params?params.toString(2):"null");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing EDIT_PUSH_TYPE key only fails the log line; the JSONException is caught and the
	 * change request still goes to PushHandler.
	 */
	public void changePushService(Context mContext, JSONObject params) {
		try {
			PushLog.e(TAG, "[changePushService] " + params.getString("EDIT_PUSH_TYPE"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		PushHandler.getInstance().changePushService(mContext, params);
	}
	
	/**
	 * Decides whether to prompt for notification permission; below API 23 nothing happens at all
	 * and neither listener is called.
	 */
	public void checkNotipostPermissions(AppCompatActivity _activity, ActivityResultCallback<ActivityResult> mActivityResultLauncher, DialogInterface.OnClickListener clickListener){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)  {
			boolean showRequestPermissionRationale = _activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
			// Counts as denied only on API 33 and above, so on older versions this is false and
			// the caller is treated as already allowed.
			boolean checkSelfPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
					&& _activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED;
			// The settings dialog is shown only when the permission is denied and the system would
			// not show a rationale; otherwise the caller's listener is run at once as if confirm
			// had been pressed.
			if (checkSelfPermission && !showRequestPermissionRationale) {
				alertDialog(_activity, clickListener, mActivityResultLauncher);
			}else{
				// Passes a null dialog, so the listener must not rely on its first argument in
				// this case.
				clickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
			}
		}
	}
	
	/**
	 * Returns true once a non-empty UPNS_PSID is stored, meaning the UPNS registration has
	 * produced an id.
	 */
	public boolean checkUpnsId(Context mContext) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		String currUpnsId = PushUtils.getStringFromStorage("UPNS_PSID", mContext);
		if(TextUtils.isEmpty(currUpnsId)) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Runs when the singleton is garbage collected and asks PushHandler to drop its cached config;
	 * with the static reference held this only happens once the instance is unreachable.
	 */
	@Override
	public void finalize() throws Throwable {
		PushHandler.getInstance().removePushConfigInfo();
		super.finalize();
	}
	
	public String getCurrentCallback(Context mContext) {
		return PushHandler.getInstance().getCurrentCallback(mContext);
	}
	
	public boolean getIsUpnsStop(Context mContext) {
		// Reads the UPNS_STOP flag, defaulting to false when it was never stored.
		if(!mIsInitialised) initPushConfigInfo(mContext);
		return PushUtils.getBoolFromStorage("UPNS_STOP", mContext, false);
	}
	
	public PushConfigInfo getPushConfigInfo(Context mContext) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		return PushHandler.getInstance().getPushConfigInfo(mContext);
	}
	
	public String getPushCuid(Context mContext) {
		// Unlike most getters this calls initPushServer, which also runs the custom-param,
		// encryption and manifest steps when the flag is clear.
		if(!mIsInitialised) PushManager.getInstance().initPushServer(mContext);
		return PushHandler.getInstance().getPushCuid(mContext);
	}
	
	public String getPushJsonData(Context mContext) {
		return PushHandler.getInstance().getPushJsonData(mContext);
	}
	
	public String getPushPsid(Context mContext) {
		if(!mIsInitialised) PushManager.getInstance().initPushServer(mContext);
		return PushHandler.getInstance().getPushPsid(mContext);
	}
	
	/**
	 * Registration state as a code: 1 while the receiver's registration task is running, 0 when a
	 * UPNS id is stored, 2 when neither holds. The running check comes first, so a re-registration
	 * in progress reports 1 even if an old id is still stored.
	 */
	public int getPushRegStatus(Context mContext) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		String currUpnsId = PushUtils.getStringFromStorage("UPNS_PSID", mContext);
		// Reads the static task held by ReceiverService; null means no registration has been
		// started in this process.
		AsyncTask<Void, Void, Void> task = ReceiverService.mPushRegTask;
		if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			return 1;
		} else if(!TextUtils.isEmpty(currUpnsId)) {
			return 0;
		} else {
			return 2;
		}
	}
	
	public JSONObject getUserInfo(Context mContext) {
		return PushHandler.getInstance().getUserInfo(mContext);
	}
	
	public String hasPushJsonData(Context mContext) {
		return PushHandler.getInstance().hasPushJsonData(mContext);
	}

	/**
	 * The badge number arrives as a string and is clamped before being passed on: "-3" becomes
	 * "0", "1500" becomes "1000", and "12" passes unchanged.
	 */
	public void initBadgeNo(Context mContext, String intent) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		
		try {
			// A non-numeric value such as "abc" throws here, the exception is printed, and the
			// original string is still forwarded to PushHandler.
			int convertNo = Integer.valueOf(intent);
			if(convertNo < 0) intent = "0";
			if(convertNo > 999) intent = "1000";				
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		PushHandler.getInstance().initBadgeNo(mContext, intent);
	}
	
	public void initPushServer(Context mContext) {
		initPushServer(mContext, null);
	}
	
	/**
	 * Custom params are applied on every call, even when already initialised, so a later call can
	 * still change server URLs; the remaining setup runs only on the first call of an init cycle.
	 */
	public void initPushServer(Context mContext, JSONObject params) {
		setCustomParams(mContext, params);
		if(mIsInitialised) {
			PushLog.d(TAG, "[initPushServer] Already Registered.");
			return;
		}
		
		PushManager mPush = PushManager.getInstance();
		// getPushConfigInfo runs initPushConfigInfo here, which sets mIsInitialised; a repeated
		// call therefore returns at the check above.
		mPush.getPushConfigInfo(mContext);		
		// Encryption of shared values runs before the manifest settings and extra params are
		// loaded and stored.
		PushUtils.encryptSharedInfo(mContext);
		
		loadManifestSettings(mContext, params);
		PushUtils.setEtcParamSettings(mContext, params);		
	}
	
	@Deprecated
	public void initPushServer(Context mContext, JSONObject params, String stbId) {
		if(!TextUtils.isEmpty(stbId)) {
			PushUtils.setStringToStorage("STB_ID", stbId, mContext);			
			PushUtils.setStbId(stbId);
		} else {
			PushLog.e(TAG, "[initPushServer] stbId is null.");
		}
		
		initPushServer(mContext, params);
	}
	
	/**
	 * Uses the agent APK name from the current configuration; no initialisation check is made
	 * first.
	 */
	public void installPushAgent(Context mContext) {
		CheckUpPushAgent mCheckUPPush = new CheckUpPushAgent(mContext);
		mCheckUPPush.installPushAgent(PushHandler.getInstance().getPushConfigInfo(mContext).getAgentApkName());
	}
	
	public void isGCMTokenChanged(Context mContext, Handler mHandler) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushHandler.getInstance().isGCMTokenChanged(mContext, mHandler);
	}
	
	/**
	 * Checks by the agent package name from the current configuration.
	 */
	public boolean isInstalledPushAgent(Context mContext) {
		CheckUpPushAgent mCheckUPPush = new CheckUpPushAgent(mContext);
		return mCheckUPPush.isInstalledPushAgent(PushHandler.getInstance().getPushConfigInfo(mContext).getAgentPackageName());
	}
	
	/**
	 * Push Read Confirm 
	 */
	public void pushMessageReadConfirm(Context mContext, String pushJsonData) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		// Sends "-1" as badge control, so no badge number is read from the message and "-1" itself
		// is sent as the current badge number.
		pushMessageReadConfirm(mContext, pushJsonData, "-1");	
	}
	
	/**
	 * Push Read Confirm with Badge Control
	 */
	public void pushMessageReadConfirm(Context mContext, String pushJsonData, String badgeControl) {
		// Builds a read confirmation (status "3") from a push payload. Any exception, including
		// malformed JSON or a null badgeControl, is caught and printed and nothing is sent.
		if(!mIsInitialised) PushManager.getInstance().initPushServer(mContext);
		ReadMessageInfo readMsg = new ReadMessageInfo();
		String psId = "";
		String cuId = "";
		String seqno = "";
		String sender = "";
		String senddate = "";
		String db_in = "";
		// Unless badgeControl is "1", its own value is sent as the badge number; with "1" the
		// number is read from the message instead.
		String currentBadgeNo = badgeControl;
		String messageuniquekey = "";
		try {
			JSONObject jObj = new JSONObject(pushJsonData);
			// A payload with an "mps" object is treated as a GCM message with lower-case keys;
			// anything else is read as a flat UPNS message with upper-case keys.
			if(jObj.has("mps")) {
				JSONObject mps_jObj = jObj.getJSONObject("mps");
				// For GCM messages the PSID and CUID come from local storage rather than the
				// payload.
				psId = PushUtils.getStringFromStorage("GCM_PSID", mContext);
				cuId = PushUtils.getStringFromStorage("CUID", mContext);
				messageuniquekey = PushUtils.getStringJson(mps_jObj, "messageuniquekey");
				seqno = PushUtils.getStringJson(mps_jObj, "seqno");
				sender = PushUtils.getStringJson(mps_jObj, "sender");
				senddate = PushUtils.getStringJson(mps_jObj, "senddate");
				db_in = PushUtils.getStringJson(mps_jObj, "db_in");
				readMsg.setPushKey(PushUtils.getStringJson(mps_jObj, "pushkey"));
				
				// Reads badgeno from the message, falling back to "0" when absent, e.g.
				// {"mps":{"badgeno":"4"}} with badgeControl "1" sends "4".
				if(badgeControl.equals("1")) {
					currentBadgeNo = PushUtils.getStringJson(mps_jObj, "badgeno", "0");
				}
				readMsg.setPnsid("GCM");
			} else {
				cuId = PushUtils.getStringJson(jObj, "CUID");
				psId = PushUtils.getStringJson(jObj, "PSID");
				messageuniquekey = PushUtils.getStringJson(jObj, "MESSAGEID");
				seqno = PushUtils.getStringJson(jObj, "SEQNO");
				sender = PushUtils.getStringJson(jObj, "SENDERCODE");
				senddate = PushUtils.getStringJson(jObj, "SENDDATE");
				db_in = PushUtils.getStringJson(jObj, "DB_IN");
				
				if(badgeControl.equals("1")) {
					currentBadgeNo = PushUtils.getStringJson(jObj, "BADGENO", "0");
				}
				
				readMsg.setPnsid("UPNS");
			}
			
			readMsg.setCuid(cuId);
			readMsg.setPsid(psId);
			readMsg.setSeqNo(seqno);
			readMsg.setAppId(PushUtils.getAppId(mContext));
			readMsg.setSenderCode(sender);
			readMsg.setSendDate(senddate);
			readMsg.setDbIn(db_in);
			// Status "3" marks a read confirmation; receive confirmations below use "2" and the
			// UPNS manual confirm uses "1".
			readMsg.setStatus("3");
			readMsg.setCurrentBadgeNo(currentBadgeNo);
			readMsg.setMsgUniqueKey(messageuniquekey);
			
			// Server URLs and restart interval are copied from the current configuration into the
			// message so PushHandler has everything in one object.
			readMsg.setReceivertServerUrl(PushHandler.getInstance().getPushConfigInfo(mContext).getReceiverServerUrl());
			readMsg.setUpnsServerUrl(PushHandler.getInstance().getPushConfigInfo(mContext).getUpnsServerUrl());
			readMsg.setUpnsRestartInterval(PushHandler.getInstance().getPushConfigInfo(mContext).getUpnsRestartInterval());
			
			PushHandler.getInstance().pushMessageReadConfirm(mContext, readMsg);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Push Receive Confirm 
	 */
	public void pushMessageReceiveConfirm(Context mContext, String messageJson) {
		// Builds a receive confirmation (status "2") from the same two payload shapes as the read
		// confirmation, but carries the config version instead of server URLs and no badge number.
		// Any failure is caught and printed and nothing is sent.
		if(!mIsInitialised) initPushConfigInfo(mContext);
		
		try {
			JSONObject jObj = new JSONObject(messageJson);
			ReadMessageInfo readMsg = new ReadMessageInfo();
			String psId = "", cuId = "";
			String seqno = "", sender = "", senddate = "", messageuniquekey = "";
			// Same shape rule as the read confirmation: an "mps" object means GCM with stored ids,
			// otherwise flat UPNS keys.
			if(jObj.has("mps")) {
				JSONObject mps_jObj = jObj.getJSONObject("mps");
				psId = PushUtils.getStringFromStorage("GCM_PSID", mContext);
				cuId = PushUtils.getStringFromStorage("CUID", mContext);
				messageuniquekey = PushUtils.getStringJson(mps_jObj, "messageuniquekey");
				seqno = PushUtils.getStringJson(mps_jObj, "seqno");
				sender = PushUtils.getStringJson(mps_jObj, "sender");
				senddate = PushUtils.getStringJson(mps_jObj, "senddate");
				PushUtils.getStringJson(mps_jObj, "db_in");
				
				readMsg.setPnsid("GCM");
			} else {
				cuId = PushUtils.getStringJson(jObj, "CUID");
				psId = PushUtils.getStringJson(jObj, "PSID");
				messageuniquekey = PushUtils.getStringJson(jObj, "MESSAGEID");
				seqno = PushUtils.getStringJson(jObj, "SEQNO");
				sender = PushUtils.getStringJson(jObj, "SENDERCODE");
				senddate = PushUtils.getStringJson(jObj, "SENDDATE");
				PushUtils.getStringJson(jObj, "DB_IN", "");
				
				readMsg.setPnsid("UPNS");
			}
			
			readMsg.setAppId(PushUtils.getAppId(mContext));
			readMsg.setStatus("2");
			readMsg.setSeqNo(seqno);
			readMsg.setSenderCode(sender);
			readMsg.setSendDate(senddate);
			readMsg.setMsgUniqueKey(messageuniquekey);
			readMsg.setPsid(psId);
			readMsg.setCuid(cuId);
			// Requires a configuration object; a failure here lands in the catch below and no
			// confirmation is sent.
			readMsg.setVersion(PushHandler.getInstance().getPushConfigInfo(mContext).getVersion());
			
			PushHandler.getInstance().pushMessageReceiveConfirm(mContext, readMsg);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns early without any setup when there is no network. Registers only if PushUtils says
	 * registration was never completed; otherwise it checks the existing service and reports the
	 * app as alive.
	 */
	public void registerPushService(Context mContext) {
		if(!PushUtils.checkNetwork(mContext)) {
			PushLog.e(TAG, "[registerPushService] network is not connected.");
			return;
		}
		
		if(!mIsInitialised) initPushConfigInfo(mContext);
		if(!PushUtils.isDoneRegisterService(mContext)) {
			PushHandler.getInstance().registerPushService(mContext);
		} else {
			// Goes through getInstance, which is this same singleton, to run the
			// already-registered path.
			PushManager mPush = PushManager.getInstance();
			mPush.checkOnService(mContext);
		}
	}
	
	@Deprecated
	public void registerPushService(Context mContext, String stbId) {
		if(!PushUtils.checkNetwork(mContext)) {
			PushLog.e(TAG, "[registerPushService] network is not connected.");
			return;
		}
		
		if(!mIsInitialised) initPushConfigInfo(mContext);
		if(!TextUtils.isEmpty(stbId)) {
			PushUtils.setStringToStorage("STB_ID", stbId, mContext);
			PushUtils.setStbId(stbId);
		} else {
			PushLog.e(TAG, "[registerPushService] stbId is null.");
		}
		
		registerPushService(mContext);
	}
	
	/**
	 * Parses the parameters string into JSON; an unparsable or null string leaves params null and
	 * the call still continues.
	 */
	@Deprecated
	public void registerPushService(Context mContext, String stbId, String parameters) {
		if(!PushUtils.checkNetwork(mContext)) {
			PushLog.e(TAG, "[registerPushService] network is not connected.");
			return;
		}
		
		if(!mIsInitialised) initPushConfigInfo(mContext);
		if(!TextUtils.isEmpty(stbId)) {
			PushUtils.setStringToStorage("STB_ID", stbId, mContext);
			PushUtils.setStbId(stbId);
		} else {
			PushLog.e(TAG, "[registerPushService] stbId is null.");
		}
		JSONObject params = null;
		try {
			params = new JSONObject(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Resolves to the JSONObject overload, which always registers again rather than checking
		// whether registration was already done.
		registerPushService(mContext, params);
	}
	
	/**
	 * Applies the extra params and always asks PushHandler to register, without the
	 * already-registered check of the single-argument overload.
	 */
	public void registerPushService(Context mContext, JSONObject params) {
		if(!PushUtils.checkNetwork(mContext)) {
			PushLog.e(TAG, "[registerPushService] network is not connected.");
			return;
		}
		
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushUtils.setEtcParamSettings(mContext, params);		
		PushHandler.getInstance().registerPushService(mContext);
	}
	
	@Deprecated
	public void registerPushUser(Context mContext, String cuId, String cName) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushHandler.getInstance().registPushUser(mContext, cuId, cName);
	}
	
	/**
	 * Missing CUID or CNAME keys are sent as empty strings; a JSONException is printed and the
	 * user is not registered.
	 */
	public void registerPushUser(Context mContext, JSONObject params) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		try {
			PushUtils.setEtcParamSettings(mContext, params);
			
			String cuId = "";
			String cName = "";
			
			if (params.has("CUID")) {
				cuId = params.getString("CUID");
			}
			
			if (params.has("CNAME")) {
				cName = params.getString("CNAME");
			}
			
			PushHandler.getInstance().registPushUser(mContext, cuId, cName);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers the service and the user in one PushHandler call, after the network and
	 * initialisation checks.
	 */
	public void registerServiceAndUser(Context mContext, String cuId, String cName) {
		if(!PushUtils.checkNetwork(mContext)) {
			PushLog.e(TAG, "[registerServiceAndUser] network is not connected.");
			return;
		}
		
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushHandler.getInstance().registerServiceAndUser(mContext, cuId, cName);
	}
	
	@Deprecated
	public void registerServiceAndUser(Context mContext, String cuId, String cName, String stbId) {
		if(!PushUtils.checkNetwork(mContext)) {
			PushLog.e(TAG, "[registerServiceAndUser] network is not connected.");
			return;
		}
		
		if(!mIsInitialised) initPushConfigInfo(mContext);
		if(!TextUtils.isEmpty(stbId)) {
			PushUtils.setStringToStorage("STB_ID", stbId, mContext);
			PushUtils.setStbId(stbId);
		} else {
			PushLog.e(TAG, "[registerServiceAndUser] stbId is null.");
		}
		
		registerServiceAndUser(mContext, cuId, cName);
	}
	
	/**
	 * Logs the params, initialises, applies the custom server URLs and extra params, then
	 * registers service and user with CUID and CNAME, each defaulting to "" when missing.
	 */
	public void registerServiceAndUser(Context mContext, JSONObject params) {
		if(!PushUtils.checkNetwork(mContext)) {
			PushLog.e(TAG, "[registerServiceAndUser] network is not connected.");
			return;
		}
		
		try {
			PushLog.i("custom setting info", null!=params?params.toString(2):"null");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if(!mIsInitialised) initPushConfigInfo(mContext);
		try {
			
			// Custom URLs are applied after initialisation so they override the loaded receiver
			// URL before registration uses it.
			setCustomParams(mContext, params);
			PushUtils.setEtcParamSettings(mContext, params);
			
			String cuId = "";
			String cName = "";
			if(params.has("CUID")) {
				cuId = params.getString("CUID");
			}
			if(params.has("CNAME")) {
				cName = params.getString("CNAME");
			}
			PushHandler.getInstance().registerServiceAndUser(mContext, cuId, cName);
			
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void registerUserGroup(Context mContext, String userGroup){
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushHandler.getInstance().registerUserGroup(mContext, userGroup);
	}
	
	public void removePushJsonData(Context mContext) {
		PushHandler.getInstance().removePushJsonData(mContext);
	}
	
	public void removeUserInfo(Context mContext) {
		PushHandler.getInstance().removeUserInfo(mContext);
	}
	
	public void runPushAgent(Context mContext) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushHandler.getInstance().runPushAgent(mContext);
	}
	
	/**
	 * Sends to the stored CUID when psid is empty; sound, type, target and other fields are fixed
	 * values and the callback is "0002".
	 */
	@Deprecated
	public void sendPushMessage(Context mContext, String message, String image, String psid) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		if(TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("CUID", mContext);
		}
		PushHandler.getInstance().sendPushMessage(mContext, psid, mContext.getPackageName(), message, "alert.aif", "", "E",
				"device-android", image, "3", "N", "0002");
	}
	
	/**
	 * Same fixed fields as above, but with the caller's callback value.
	 */
	public void sendPushMessage(Context mContext, String message, String image, String psid, String call_back) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		if(TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("CUID", mContext);
		}
		PushHandler.getInstance().sendPushMessage(mContext, psid, mContext.getPackageName(), message, "alert.aif", "", "E",
				"device-android", image, "3", "N", call_back);
	}
	
	/**
	 * Forwards the same fixed fields and callback as the five-argument overload.
	 */
	public void sendPushMessage(Context mContext, String message, String image, String psid, String call_back, String intent) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		if(TextUtils.isEmpty(psid)) {
			psid = PushUtils.getStringFromStorage("CUID", mContext);
		}
		PushHandler.getInstance().sendPushMessage(mContext, psid, mContext.getPackageName(), message, "alert.aif", "", "E",
				"device-android", image, "3", "N", call_back);
	}
	
	/**
	 * Full form: only an empty cuId is replaced by the stored CUID; every other field is passed
	 * through unchanged.
	 */
	public void sendPushMessage(Context mContext, String cuId, String psid, String apid,
			String message, String image, String objectURL, String mediaType, String body, String sendType,
			String publicYN, String call_back) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		if(TextUtils.isEmpty(cuId)) {
			cuId = PushUtils.getStringFromStorage("CUID", mContext);
		}
		PushHandler.getInstance().sendPushMessage(mContext, cuId, psid, apid, message, image, objectURL, mediaType,
				body, sendType, publicYN, call_back);
	}
	
	/**
	 * As the full form above, with one more ext value forwarded to PushHandler.
	 */
	public void sendPushMessage(Context mContext, String cuId, String psid, String apid,
			String message, String image, String objectURL, String mediaType, String body, String sendType,
			String publicYN, String call_back, String ext) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		if(TextUtils.isEmpty(cuId)) {
			cuId = PushUtils.getStringFromStorage("CUID", mContext);
		}
		PushHandler.getInstance().sendPushMessage(mContext, cuId, psid, apid, message, image, objectURL, mediaType,
				body, sendType, publicYN, call_back, ext);
	}
	
	public void setCurrentCallback(Context mContext, String classPath) {
		PushHandler.getInstance().setCurrentCallback(mContext, classPath);
	}
	
	/**
	 * Sends the launcher badge broadcast with this package and its launcher class name; a badgeNo
	 * that isn't an integer makes parseInt throw to the caller and nothing is broadcast.
	 */
	public void setDeviceBadgeCount(Context mContext, String badgeNo) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
	    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
	    intent.putExtra("badge_count_package_name", mContext.getPackageName());
	    intent.putExtra("badge_count_class_name", PushUtils.getLauncherClassName(mContext));
	    intent.putExtra("badge_count", Integer.parseInt(badgeNo));
	    mContext.sendBroadcast(intent);
	}
	
	public void setKeepAliveInterval(Context mContext, long interval){
		PushHandler.getInstance().setKeepAliveInterval(mContext, interval);
	}
	
	/**
	 * Stores the file name under "res/", e.g. "push.xml" is saved as "res/push.xml".
	 */
	public void setManifestFile(Context mContext, String fileName) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushUtils.setUserStringToStorage("KEY_MANIFEST_FILE", "res/"+fileName, mContext);	
	}
	
	public void setMqttKeepAliveInterval(Context mContext, long interval) {
		PushHandler.getInstance().setMqttKeepAliveInterval(mContext, interval);
	}
	
	/** Set Debug Status
	 * Debug Mode On and Off setting method 
	 * DEBUG mode is able to show log about push service. 
	 * when you want to check push log, set DebugOn to true 
	 * @param isDebug DebugMode On or Off 
	 */
	public void setPushDebugOn(boolean isDebug) {
		PushLog.setDebugOn(isDebug);
	}
	
	public void setPushJsonData(Context mContext, String data) {
		PushHandler.getInstance().setPushJsonData(mContext, data);
	}
	
	public void setUserInfo(Context mContext, String cuId, String cName, String userInfo) {
		PushHandler.getInstance().setUserInfo(mContext, cuId, cName, userInfo);
	}
	
	public void startPushService(Context mContext) {
		PushHandler.getInstance().startPushService(mContext);
	}
	
	public void stopPushAgent(Context mContext) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushHandler.getInstance().stopPushAgent(mContext);
	}
	
	public void stopPushService(Context mContext) {
		PushHandler.getInstance().stopPushService(mContext);
	}
	
	/**
	 * Initialises if needed so PushHandler has configuration, unregisters, then clears the flag so
	 * the next call loads configuration again.
	 */
	public void unregisterPushService(Context mContext) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushHandler.getInstance().unregisterPushService(mContext);
		mIsInitialised = false;
	}
	
	@Deprecated
	public void unregisterPushService(Context mContext, String stbId) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		if(!TextUtils.isEmpty(stbId)) {
			PushUtils.setStringToStorage("STB_ID", stbId, mContext);
			PushUtils.setStbId(stbId);
		} else {
			PushLog.e(TAG, "[unregisterPushService] stbId is null.");
		}
		PushHandler.getInstance().unregisterPushService(mContext);
		mIsInitialised = false;
	}
	
	/**
	 * Applies the extra params before unregistering so PushHandler sees them, then clears the
	 * flag.
	 */
	public void unregisterPushService(Context mContext, JSONObject params) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		
		PushUtils.setEtcParamSettings(mContext, params);
		
		PushHandler.getInstance().unregisterPushService(mContext);
		
		mIsInitialised = false;
	}
	
	public void unregisterPushUser(Context mContext, String cuId, String cName) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushHandler.getInstance().unregistPushUser(mContext, cuId, cName);
	}
	
	
	/**
	 * Missing CUID or CNAME keys are sent as empty strings; a JSONException is printed and nothing
	 * is unregistered.
	 */
	public void unregisterPushUser(Context mContext, JSONObject params) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		try {
			String cuId = "";
			String cName = "";
			
			if (params.has("CUID")) {
				cuId = params.getString("CUID");
			}
			
			if (params.has("CNAME")) {
				cName = params.getString("CNAME");
			}
			
			PushHandler.getInstance().unregistPushUser(mContext, cuId, cName);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void unregisterUserGroup(Context mContext, String userGroup){
		if(!mIsInitialised) initPushConfigInfo(mContext);
		PushHandler.getInstance().unregisterUserGroup(mContext, userGroup);
	}
	
	/**
	 * Reports a campaign purchase to the stored UMPC server. Without a stored server URL it
	 * returns silently and the listener is never called; any other exception is swallowed.
	 */
	public void updatePurchase(Context mContext, String campainId, String cuid, UMPCNetworkCallbackListener listener) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		try
		{
			// Timeout in milliseconds, 10*1000 = 10000 when none is stored.
			int timeout = PushUtils.getIntFromStorage("UMPC_UMPC_TIMEOUT", mContext, 10*1000);
			String umpcUrl = PushUtils.getStringFromStorage("UMPC_SERVER_URL", mContext, "");
			if(TextUtils.isEmpty(umpcUrl)) {
				return;
			}
			HashMap<String, String> urlMap = new HashMap<String, String>();
			urlMap.put("url", umpcUrl + "mobile/purchase");
			urlMap.put("timeout", ""+timeout);
			urlMap.put("appId", PushUtils.getAppId(mContext));
			urlMap.put("cuid", cuid);
			urlMap.put("id", campainId);
			// 체크 로직..
			String cacheCampainIds = PushUtils.getStringFromStorage("UMPC_CAMPAIN_IDS", mContext, "");
			// The cache is a comma-separated id list written by UMPCNetworkTask.onPostExecute,
			// e.g. "c1,c2,c3".
			if(!TextUtils.isEmpty(cacheCampainIds)) {
				String[] cacheCampainAry = null;
				cacheCampainAry = cacheCampainIds.split(",");
				ArrayList<String> idList = new ArrayList<String>(Arrays.asList(cacheCampainAry));
				// A campaign already in the cache is answered locally with code 201 and no request
				// is made.
				if(idList.contains(campainId)) {
					//이미 체크된 값이 있음.
					try
					{
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", 201);
						jsonObject.put("message", "campain id "+campainId+" is already purchase");
						listener.onResult(jsonObject);
						return;
					}catch(JSONException e)
					{
					}
				}
			}
			// Runs on the thread pool executor so several report tasks can run in parallel; the
			// result reaches the listener through onPostExecute.
			UMPCNetworkTask task = new UMPCNetworkTask(mContext);
			task.setListener(listener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlMap);
		} catch(Exception e) {

		}
	}
	
	/**
	 * Variant taking url, timeout, cuid and id from params: optString gives "" and optInt gives 0
	 * for missing keys, and both fall back to stored values below.
	 */
	public void updatePurchase(Context mContext, JSONObject params, UMPCNetworkCallbackListener listener) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		HashMap<String, String> urlMap = new HashMap<String, String>();
		String umpc_url = params.optString("url");
		int timeout = params.optInt("timeout");
		String cuid = params.optString("cuid");
		String campainid = params.optString("id");
		
		// 체크 로직..
		String cacheCampainIds = PushUtils.getStringFromStorage("UMPC_CAMPAIN_IDS", mContext, "");
		// The repeat check runs before the URL and timeout fallbacks, so a cached campaign is
		// answered with code 201 even when no server is configured.
		if(!TextUtils.isEmpty(cacheCampainIds)) {
			String[] cacheCampainAry = null;
			cacheCampainAry = cacheCampainIds.split(",");
			ArrayList<String> idList = new ArrayList<String>(Arrays.asList(cacheCampainAry));
			if(idList.contains(campainid)) {
				//이미 체크된 값이 있음.
				try
				{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", 201);
					jsonObject.put("message", "campain id "+campainid+" is already purchase");
					listener.onResult(jsonObject);
					return;
				}catch(JSONException e)
				{
				}
			}
		}
		
		// An empty url in params falls back to the stored UMPC server URL; unlike the other
		// overload there is no early return when that is empty too.
		if(TextUtils.isEmpty(umpc_url)) {
			umpc_url = PushUtils.getStringFromStorage("UMPC_SERVER_URL", mContext, "");
			
		}
		
		// A missing, zero or negative timeout falls back to the stored value or 10000 ms.
		if(timeout <= 0 ) {
			timeout = PushUtils.getIntFromStorage("UMPC_UMPC_TIMEOUT", mContext, 10*1000);
		}
		
		urlMap.put("url", umpc_url + "mobile/purchase");
		urlMap.put("timeout", ""+timeout);
		urlMap.put("appId", PushUtils.getAppId(mContext));
		urlMap.put("cuid", cuid);
		urlMap.put("id", campainid);
		
		UMPCNetworkTask task = new UMPCNetworkTask(mContext);
		task.setListener(listener);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlMap);                                          	
	}
	
	/**
	 * Reports the last session for a user to the stored UMPC server; returns silently without
	 * calling the listener when no server URL is stored.
	 */
	public void updateSession(Context mContext, String cuid, UMPCNetworkCallbackListener listener) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		try
		{
			int timeout = PushUtils.getIntFromStorage("UMPC_UMPC_TIMEOUT", mContext, 10*1000);
			String umpcUrl = PushUtils.getStringFromStorage("UMPC_SERVER_URL", mContext, "");
			if(TextUtils.isEmpty(umpcUrl)) {
				return;
			}
			HashMap<String, String> urlMap = new HashMap<String, String>();
			urlMap.put("url", umpcUrl + "mobile/last-session");
			urlMap.put("timeout", ""+timeout);
			urlMap.put("appId", PushUtils.getAppId(mContext));
			urlMap.put("cuid", cuid);

			UMPCNetworkTask task = new UMPCNetworkTask(mContext);
			task.setListener(listener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlMap);
		} catch(Exception e) {

		}
	}
	
	/**
	 * Same fallbacks as the JSON purchase variant: empty url uses the stored server, a timeout of
	 * 0 or less uses the stored or 10000 ms value; there is no campaign cache check.
	 */
	public void updateSession(Context mContext, JSONObject params, UMPCNetworkCallbackListener listener) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		HashMap<String, String> urlMap = new HashMap<String, String>();
		String umpc_url = params.optString("url");
		int timeout = params.optInt("timeout");
		String cuid = params.optString("cuid");
		
		if(TextUtils.isEmpty(umpc_url)) {
			umpc_url = PushUtils.getStringFromStorage("UMPC_SERVER_URL", mContext, "");
			
		}
		
		if(timeout <= 0 ) {
			timeout = PushUtils.getIntFromStorage("UMPC_UMPC_TIMEOUT", mContext, 10*1000);
		}
		
		urlMap.put("url", umpc_url + "mobile/last-session");
		urlMap.put("timeout", ""+timeout);
		urlMap.put("appId", PushUtils.getAppId(mContext));
		urlMap.put("cuid", cuid);
		
		UMPCNetworkTask task = new UMPCNetworkTask(mContext);
		task.setListener(listener);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,urlMap);                                            	
	}
	
	/**
	 * Only a manual receive-confirm type does anything; an empty type or "auto" just logs.
	 */
	public void upnsMessageReceiveConfirm(Context mContext, String messageUniqueKey) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		String receiveConfirmType =  getPushConfigInfo(mContext).getReceiveConfirmType();
		if(TextUtils.isEmpty(receiveConfirmType) || "auto".equals(receiveConfirmType)) {
			//auto
			PushLog.d(TAG, "[upnsMessageReceiveConfirm] Not Supported type.");
		} else {
			//manual
			ReadMessageInfo mUpnsInfo = new ReadMessageInfo();
			// Status "1" marks a UPNS receive confirmation, sent by broadcast with the message key
			// rather than through PushHandler.
			mUpnsInfo.setStatus("1");
			mUpnsInfo.setMsgUniqueKey(messageUniqueKey);
			mUpnsInfo.setPnsid("UPNS");
			// The action name is built by QuaviFenUtils.appendPackageName from the context and
			// ".ACTION_UPNS", and the "BUNDLE" extra selects the operation.
			Intent intent = new Intent(QuaviFenUtils.appendPackageName(mContext, new StringBuilder(), ".ACTION_UPNS"));
			intent.putExtra("BUNDLE", ".UPNS_RECEIVE_CONFIRM");
            intent.putExtra("receive_msg_info", mUpnsInfo);
            PushUtils.sendBroadcast(mContext, intent);
		}
	}
	
	/**
	 * Broadcasts a UPNS subscribe request and then starts the push service.
	 */
	public void upnsSubscribe(Context mContext) {
		if(!mIsInitialised) initPushConfigInfo(mContext);
		Intent intent = new Intent(QuaviFenUtils.appendPackageName(mContext, new StringBuilder(), ".ACTION_UPNS"));
		intent.putExtra("BUNDLE", ".UPNS_SUBSCRIBE");
		PushUtils.sendBroadcast(mContext, intent);
		PushHandler.getInstance().startPushService(mContext);
	}

	/**
	 * Posts one request map as JSON in the background and hands the parsed reply to the listener
	 * on the main thread; purchase replies also update the campaign id cache.
	 */
	public class UMPCNetworkTask extends AsyncTask<Map<String, String>, Integer, JSONObject>
	{

		/**
		 * Used for storage reads and writes and for the network call; set by the constructor.
		 */
		public Context mContext;
		/**
		 * Must be set with setListener before execution, because onPostExecute calls it for every
		 * non-null result.
		 */
		public UMPCNetworkCallbackListener mListener;

		/**
		 * Runs on the main thread after doInBackground.
		 */
		@Override
		public void onPostExecute(JSONObject result) {

			// A null result, which happens when the reply could not be parsed as JSON, ends here
			// and the listener is not called.
			if(null == result)
				return;
			
			String umpcUrl = result.optString("url");
			// Only replies that carry the purchase URL update the cache; the error result built
			// for an IOException has no "url" key, so a failed network call never marks a campaign
			// as purchased.
			if(umpcUrl.contains("mobile/purchase")) {
				// 포스트 프로스 실행 로직.
				
				String campainID = result.optString("id");
				String cacheCampainIds = PushUtils.getStringFromStorage("UMPC_CAMPAIN_IDS", mContext, "");
				StringBuffer updateIdBuffer = new StringBuffer();
				if(!TextUtils.isEmpty(cacheCampainIds)) {
					String[] cacheCampainAry = null;
					cacheCampainAry = cacheCampainIds.split(",");
					ArrayList<String> idList = new ArrayList<String>(Arrays.asList(cacheCampainAry));
					// Adds the new id and caps the list at ten by dropping the oldest, e.g. a full
					// cache "c1,...,c10" plus "c11" becomes "c2,...,c11".
					if(!idList.contains(campainID)) {
						idList.add(campainID);
						if (idList.size() > 10) {
							idList.remove(0);
						}
					}
					// Joins all but the last id with commas and appends the last one, so the
					// stored string has no trailing comma.
					for(int i =0; i<idList.size()-1; i++) {
						updateIdBuffer.append(idList.get(i));
						updateIdBuffer.append(",");
					}
					updateIdBuffer.append(idList.get(idList.size()-1));
				}else {
					// 맨 처음 등록하는 값
					updateIdBuffer.append(campainID);
				}
				PushUtils.setStringToStorage("UMPC_CAMPAIN_IDS", updateIdBuffer.toString(), mContext);
			}

			try
			{
				// The url and id were added in doInBackground only for this routing step, so they
				// are removed before the listener sees the reply.
				result.remove("url");
				result.remove("id");
			}catch(Exception e)
			{
			}
			mListener.onResult(result);

		}


		public UMPCNetworkTask(Context context) 
		{
			mContext = context;
		}

		/**
		 * Expects one map in params[0] holding url and timeout plus the body fields.
		 */
		@Override
		public JSONObject doInBackground(Map<String, String>... params) 
		{
			PushNetworkManager pnm = new PushNetworkManager();
			// The map is cast to HashMap, so callers must pass a HashMap, as every caller in this
			// class does.
			HashMap<String, String> urlMap = (HashMap)params[0];

			String url = urlMap.get("url");

			// Default 30000 ms, used when the map has no timeout; below API 24 it is also kept
			// when the value can't be parsed.
			int timeout = 30 * 1000;

			// getOrDefault is only available from API 24, so older versions use get inside a try
			// block instead.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				timeout = Integer.parseInt(urlMap.getOrDefault("timeout", "30000"));
			} else {
				try
				{
					timeout = Integer.parseInt(urlMap.get("timeout"));
				}catch(Exception e)
				{

				}
			}

			pnm.setTimeout(timeout);

			// Removes the routing keys so only the remaining fields, such as appId, cuid and id,
			// are sent as the JSON body.
			params[0].remove("url");
			params[0].remove("timeout");
			
			JSONObject returnValue = null;

			try
			{	
				// The reply must be JSON; a reply that isn't JSON throws a JSONException and
				// leaves returnValue null.
				String result = pnm.postJSON(url, new JSONObject(params[0]), mContext , "application/json; charset=utf-8");
				returnValue = new JSONObject(result);
				// The url and campaign id are put back into the reply so onPostExecute can tell
				// purchase replies apart and cache the id; session requests carry no id and get
				// "-1".
				returnValue.put("url", url);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					returnValue.put("id", urlMap.getOrDefault("id", "-1"));
				else {
					try
					{
						returnValue.put("id", urlMap.get("id"));
					}catch(Exception e)
					{
						returnValue.put("id", "-1");
					}
				}
			}catch(IOException ie)
			{
				try
				{
					// Network failures are turned into a result with code 9999 and the exception
					// message, so the listener still gets an answer.
					returnValue = new JSONObject();
					returnValue.put("code", 9999);
					returnValue.put("message", ie.getMessage());
				}catch(Exception e)
				{ }
				
				ie.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Either the server reply with url and id added, the code 9999 error object, or null
			// after a JSON failure.
			return returnValue;

		}


		/**
		 * Sets the callback that onPostExecute invokes; the instance methods above call it before
		 * execution.
		 */
		public void setListener(UMPCNetworkCallbackListener listener) {
			mListener = listener;
		}

	}
}
