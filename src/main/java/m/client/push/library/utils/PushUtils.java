/*
 * Keeps the push library's settings and state in SharedPreferences, routes its broadcasts and
 * holds small identity, JSON, timing and FCM helpers. Every typed getter and setter first calls
 * isEncrypted, which reads KEY_IS_ENCRYPTION from the user store, and then picks the plain or the
 * encrypted store. Only string entries pass through PushAESUtil, so in the encrypted store both
 * the name and the value of a string are ciphertext. encryptSharedInfo copies the plain entries
 * across once encryption is on. Sequence-number lists, keep-alive times, registration checks and
 * FCM tokens all go through these same typed accessors.
 */
package m.client.push.library.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kr.go.galredor.android.R;
import m.client.push.library.AndroidXMLDecompress;
import m.client.push.library.PushHandler;
import m.client.push.library.common.PushLog;
import m.client.push.library.implement.OnTokenListener;
import m.client.push.library.service.UPNSJobService;

import org.json.JSONObject;

/**
 * The push library's helpers: its storage, broadcast routing and small utilities.
 * <p>
 * Two stores: the "user" store (plain preferences {@code <pkg>.PUSH_CONFIG}) and the library's
 * store. While KEY_IS_ENCRYPTION (user store) is on, the library's store is
 * {@code <pkg>.PUSH_CONFIG_40}, where string keys and values are kept encrypted by PushAESUtil and
 * other values plainly under their own key (the form PushHandler.decryptProcess migrates back);
 * while it is off, the library's store is the user store.
 */
public class PushUtils {

	private static final String TAG = "PushUtils";

	public static boolean mIsSendLog = false;

	/**
	 * Process-wide value set by setStbId and returned by getStdId; it is not persisted, so it
	 * starts as "" in each new process.
	 */
	private static String sStbId = "";

	/** Manifest receivers found per action suffix (".UPNS_MESSAGE_ARRIVED" ...). */
	private static final Map<String, List<String>> sManifestReceivers = new HashMap<String, List<String>>();

	/**
	 * Cap on each comma-joined sequence-number list kept by save; beyond it the oldest entries are
	 * dropped.
	 */
	private static final int MAX_SEQ_NOS = 20;

	// ---------------------------------------------------------------- stores

	private static SharedPreferences userPrefs(Context context) {
		// This store is used whatever KEY_IS_ENCRYPTION says, because the encryption flag itself
		// lives here and must be readable before the store is chosen.
		return context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG", Context.MODE_PRIVATE);
	}

	private static SharedPreferences encryptedPrefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(context.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_MULTI_PROCESS);
	}

	private static boolean isEncrypted(Context context) {
		// Read again on every access rather than cached, so switching KEY_IS_ENCRYPTION takes
		// effect on the next call.
		return userPrefs(context).getBoolean("KEY_IS_ENCRYPTION", false);
	}

	public static String getStringFromStorage(String key, Context context) {
		return getStringFromStorage(key, context, "");
	}

	public static String getStringFromStorage(String key, Context context, String defValue) {
		if (!isEncrypted(context)) {
			return userPrefs(context).getString(key, defValue);
		}
		PushAESUtil aes = PushAESUtil.getInstance(context);
		try {
			// The entry is looked up by the ciphertext of its key; this only works because
			// PushAESUtil encrypts deterministically, so the same key always gives the same stored
			// name.
			String value = encryptedPrefs(context).getString(aes.encrypt(key), null);
			return value == null ? defValue : aes.decrypt(value);
		} catch (Exception e) {
			// Any cipher or Base64 failure, such as an entry written under a different device key,
			// reads as defValue instead of throwing.
			return defValue;
		}
	}

	public static void setStringToStorage(String key, String value, Context context) {
		if (!isEncrypted(context)) {
			userPrefs(context).edit().putString(key, value).commit();
			return;
		}
		PushAESUtil aes = PushAESUtil.getInstance(context);
		try {
			SharedPreferences.Editor editor = encryptedPrefs(context).edit();
			// A null value removes the entry, as a plain putString with null does; encrypting null
			// would throw inside PushAESUtil.
			if (value == null) {
				editor.remove(aes.encrypt(key));
			} else {
				editor.putString(aes.encrypt(key), aes.encrypt(value));
			}
			editor.commit();
		} catch (Exception e) {
			// The failure is only logged, so the caller cannot tell that the write was lost.
			PushLog.e(TAG, "setStringToStorage: " + e.getMessage());
		}
	}

	private static SharedPreferences store(Context context) {
		// Booleans, ints and longs are kept under their plain key name even in the encrypted
		// store; only strings are encrypted.
		return isEncrypted(context) ? encryptedPrefs(context) : userPrefs(context);
	}

	public static boolean getBoolFromStorage(String key, Context context) {
		return getBoolFromStorage(key, context, false);
	}

	public static boolean getBoolFromStorage(String key, Context context, boolean defValue) {
		return store(context).getBoolean(key, defValue);
	}

	public static void setBoolToStorage(String key, boolean value, Context context) {
		store(context).edit().putBoolean(key, value).commit();
	}

	public static int getIntFromStorage(String key, Context context) {
		return getIntFromStorage(key, context, 0);
	}

	public static int getIntFromStorage(String key, Context context, int defValue) {
		return store(context).getInt(key, defValue);
	}

	public static void setIntToStorage(String key, int value, Context context) {
		store(context).edit().putInt(key, value).commit();
	}

	public static long getLongFromStorage(String key, Context context, long defValue) {
		return store(context).getLong(key, defValue);
	}

	public static void setLongToStorage(String key, long value, Context context) {
		store(context).edit().putLong(key, value).commit();
	}

	public static String getUserStringFromStorage(String key, Context context) {
		return getUserStringFromStorage(key, context, "");
	}

	public static String getUserStringFromStorage(String key, Context context, String defValue) {
		return userPrefs(context).getString(key, defValue);
	}

	public static void setUserStringToStorage(String key, String value, Context context) {
		userPrefs(context).edit().putString(key, value).commit();
	}

	public static boolean getUserBooleanFromStorage(String key, Context context, boolean defValue) {
		return userPrefs(context).getBoolean(key, defValue);
	}

	public static void setUserBooleanToStorage(String key, boolean value, Context context) {
		userPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setUserIntToStorage(String key, int value, Context context) {
		userPrefs(context).edit().putInt(key, value).commit();
	}

	public static void setUserLongToStorage(String key, long value, Context context) {
		userPrefs(context).edit().putLong(key, value).commit();
	}

	/** The cached auth keys (GCM_AUTHKEY, UPNS_AUTHKEY). */
	public static String getVariable(Context context, String name, String defValue) {
		return getStringFromStorage(name, context, defValue);
	}

	public static void setVariable(Context context, String name, String value) {
		setStringToStorage(name, value, context);
	}

	/**
	 * With storage encryption on, copies the plain entries into the encrypted store once, so
	 * values written while it was off stay readable.
	 */
	public static void encryptSharedInfo(Context context) {
		// Runs at most once: the KEY_IS_ENCRYPTED_STORE marker is set only after the loop, so a
		// copy that is interrupted is repeated on the next call.
		if (!isEncrypted(context) || getUserBooleanFromStorage("KEY_IS_ENCRYPTED_STORE", context, false)) {
			return;
		}
		// Copies every user-store entry, KEY_IS_ENCRYPTION included; Float and string-set values
		// match none of the branches and are not copied.
		for (Map.Entry<String, ?> entry : userPrefs(context).getAll().entrySet()) {
			Object value = entry.getValue();
			String key = entry.getKey();
			if (value instanceof String) {
				// While encryption is on these setters write into the encrypted store, so the
				// user-store originals stay where they are.
				setStringToStorage(key, (String) value, context);
			} else if (value instanceof Boolean) {
				setBoolToStorage(key, (Boolean) value, context);
			} else if (value instanceof Integer) {
				setIntToStorage(key, (Integer) value, context);
			} else if (value instanceof Long) {
				setLongToStorage(key, (Long) value, context);
			}
		}
		setUserBooleanToStorage("KEY_IS_ENCRYPTED_STORE", true, context);
	}

	/** Copies the optional settings that an app may hand to initPushServer/register*. */
	public static void setEtcParamSettings(Context context, JSONObject params) {
		// Only keys present in params are written; settings missing from it keep their stored
		// values.
		if (params == null) {
			return;
		}
		String[] bools = {"KEY_IS_PRIVATE_SSL", "KEY_USE_SCREEN_LOCK", "KEY_IS_UPNS_SSL", "KEY_IS_LIB_SELF_STOP",
				"KEY_IS_DUMMY_RECONNECT", "KEY_IS_DOZEMODE_DELAY_CONNECTION", "KEY_USE_CHANNEL"};
		String[] strings = {"KEY_SSL_PORT", "KEY_TCP_PORT", "CUSTOM_LOG_SERVER_URL", "CUSTOM_UMPC_SERVER_URL"};
		for (String key : bools) {
			if (params.has(key)) {
				// optBoolean also accepts the strings "true" and "false"; any other value stores
				// false.
				setBoolToStorage(key, params.optBoolean(key), context);
			}
		}
		for (String key : strings) {
			if (params.has(key)) {
				// optString turns a number into text, so a port given as a JSON number is stored
				// as its decimal string.
				setStringToStorage(key, params.optString(key), context);
			}
		}
		if (params.has("KEY_FOREGROUND_SERVICE_RUN_TIME")) {
			// A value that is not numeric stores 0.
			setIntToStorage("KEY_FOREGROUND_SERVICE_RUN_TIME", params.optInt("KEY_FOREGROUND_SERVICE_RUN_TIME"), context);
		}
	}

	// ---------------------------------------------------------------- identity

	/** The app id found at initialisation (manifest or license file). */
	public static String getAppId(Context context) {
		return getStringFromStorage("PACKAGE_NAME", context);
	}

	public static String getDeviceId(Context context) {
		// Generated once as a random UUID and persisted; an empty stored value counts as missing
		// and is replaced.
		String deviceId = getStringFromStorage("DEVICE_ID", context);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
			setStringToStorage("DEVICE_ID", deviceId, context);
		}
		return deviceId;
	}

	/** The stored CUID; GCM under a policy other than "user" registers as GUEST. */
	public static String getCUID(Context context, String defValue, String pnsid) {
		if ("GCM".equals(pnsid) && !"user".equals(PushHandler.getInstance().getPushConfigInfo(context).getServerPolicy())) {
			return "GUEST";
		}
		String cuid = getStringFromStorage("CUID", context, defValue);
		// An empty stored CUID falls back to defValue just as a missing one does.
		return TextUtils.isEmpty(cuid) ? defValue : cuid;
	}

	public static String getApplictionVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// versionName can be null; "" is returned then, and also when the package lookup
			// throws.
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLauncherClassName(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName component = intent == null ? null : intent.getComponent();
		// Returns "" when the package has no launcher activity.
		return component == null ? "" : component.getClassName();
	}

	public static String getStdId() {
		return sStbId;
	}

	public static void setStbId(String stbId) {
		sStbId = stbId;
	}

	public static boolean isUpns(String pushType) {
		// UPNS and UPNC both count as the library's own push channel.
		return "UPNS".equals(pushType) || "UPNC".equals(pushType);
	}

	public static boolean isDoneRegisterService(Context context) {
		// Uses the push type stored under API_TYPE as the channel to check.
		return isDoneRegisterService(context, getStringFromStorage("API_TYPE", context));
	}

	/** A channel counts as registered once the server has given it a PSID. */
	public static boolean isDoneRegisterService(Context context, String pushType) {
		// FCM shares the GCM_PSID key; every other type, an empty one included, checks UPNS_PSID.
		String key = "GCM".equals(pushType) || "FCM".equals(pushType) ? "GCM_PSID" : "UPNS_PSID";
		return !TextUtils.isEmpty(getStringFromStorage(key, context));
	}

	/** True while the MQTT connection to the UPNS broker is up. */
	public static boolean isServiceRunning(Context context) {
		// The null check comes first so no field is read through a connection that does not exist
		// yet.
		return UPNSJobService.mConnection != null && UPNSJobService.mConnection.d.c;
	}

	/** The server's VERSION from rcv_comm_configuration is 4.1 or later. */
	public static boolean isServerVersionOver41(Context context) {
		try {
			// A value that is not a plain decimal, such as "4.0.3", throws and counts as false;
			// "4.1" and "4.10" both parse to 4.1 and pass.
			return Double.parseDouble(getStringFromStorage("VERSION", context, "0")) >= 4.1;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean higherVersion3dot1() {
		return true;
	}

	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ---------------------------------------------------------------- broadcasts

	/** Sends an operation broadcast inside this app (or to the agent's package). */
	public static void sendBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		// Actions prefixed with this package are pinned to it; any other action, such as the
		// agent's, leaves the target package open.
		if (action != null && action.startsWith(context.getPackageName() + ".")) {
			intent.setPackage(context.getPackageName());
		}
		// Marks the intent as sent through this helper.
		intent.putExtra("LOCAL_BROADCAST", "Y");
		context.sendBroadcast(intent);
	}

	/** Sends the intent to each manifest receiver of {@code <pkg>+suffix}, by class. */
	public static void registerAndBroadCastForAndroidManifest(Context context, String suffix, Intent intent) {
		List<String> receivers = getObjectAndroidManifestReceiver(suffix);
		// The manifest is parsed only on the first request for a suffix; the result, even an empty
		// list, is cached in sManifestReceivers for the life of the process.
		if (receivers == null) {
			receivers = new AndroidXMLDecompress(context).getReceivers(new String[]{suffix});
			putPathAndroidManifestReceiver(suffix, new ArrayList<String>(receivers));
		}
		for (String className : receivers) {
			// Each receiver gets its own explicit copy; explicit intents reach manifest-declared
			// receivers that implicit broadcasts do not reach on Android 8 and later.
			Intent explicit = new Intent(intent);
			explicit.setClassName(context.getPackageName(), className);
			context.sendBroadcast(explicit);
		}
	}

	public static ArrayList<String> getPathAndroidManifestReceiver(String action) {
		List<String> list = sManifestReceivers.get(action);
		// Returns a copy, whereas getObjectAndroidManifestReceiver returns the cached list itself.
		return list == null ? null : new ArrayList<String>(list);
	}

	public static void putPathAndroidManifestReceiver(String action, ArrayList<String> receivers) {
		sManifestReceivers.put(action, receivers);
	}

	public static List<String> getObjectAndroidManifestReceiver(String action) {
		return sManifestReceivers.get(action);
	}

	// ---------------------------------------------------------------- JSON

	public static String getStringJson(JSONObject object, String key) {
		return getStringJson(object, key, "");
	}

	public static String getStringJson(JSONObject object, String key, String defValue) {
		// A JSON null yields defValue; optString alone would return the text "null".
		if (object == null || !object.has(key) || object.isNull(key)) {
			return defValue;
		}
		return object.optString(key, defValue);
	}

	public static String getJsonString(JSONObject object, String key, String defValue) {
		return getStringJson(object, key, defValue);
	}

	/** Turns JSON values that arrive as quoted, escaped JSON text back into plain JSON. */
	public static String convertStandardJSONString(String data) {
		// Example: {"a":"{\"b\":1}"} becomes {"a":"{"b":1}"} after the first replace, then
		// {"a":{"b":1}"} and finally {"a":{"b":1}}.
		return data.replace("\\\"", "\"").replace("\"{", "{").replace("}\"", "}").replace("\\/", "/");
	}

	// ---------------------------------------------------------------- timing

	/** ms between runs of the keep-alive worker. */
	public static void setKeepAliveTime(long millis, Context context) {
		setLongToStorage("KEY_KEEP_ALIVE_TIME", millis, context);
	}

	/** MQTT keep-alive in seconds. */
	public static long getMqttKeepAliveTime(Context context) {
		// 60 seconds when never set.
		return getLongFromStorage("KEY_MQTT_KEEP_ALIVE_TIME", context, 60);
	}

	public static void setMqttKeepAliveTime(long seconds, Context context) {
		setLongToStorage("KEY_MQTT_KEEP_ALIVE_TIME", seconds, context);
	}

	/** Seconds to wait for the broker's answer to a ping. */
	public static long getMqttKeepAliveWaitTime(Context context) {
		// 10 seconds when never set.
		return getLongFromStorage("KEY_MQTT_KEEP_ALIVE_WAIT", context, 10);
	}

	public static void setMqttKeepAliveWaitSecs(long seconds, Context context) {
		setLongToStorage("KEY_MQTT_KEEP_ALIVE_WAIT", seconds, context);
	}

	public static void setLastConnInterval(long millis, Context context) {
		setLongToStorage("KEY_LAST_CONN_INTERVAL", millis, context);
	}

	/** True when the last app-alive report under this key is a day old or older. */
	public static boolean getIsAppAliveUpdateTime(Context context, String key) {
		// One day is 24*60*60*1000 = 86,400,000 ms; a key never set reads as 0, so the first check
		// for it is always true.
		return System.currentTimeMillis() - getLongFromStorage(key, context, 0) >= 24L * 60 * 60 * 1000;
	}

	public static void setAppAliveUpdate(Context context, String key) {
		setLongToStorage(key, System.currentTimeMillis(), context);
	}

	// ---------------------------------------------------------------- received sequence numbers

	private static boolean isSaved(Context context, String key, String seqNo) {
		// The stored list is comma-joined; an empty store splits into one empty item, which never
		// matches a non-empty seqNo.
		return !TextUtils.isEmpty(seqNo) && Arrays.asList(getStringFromStorage(key, context).split(",")).contains(seqNo);
	}

	private static void save(Context context, String key, String seqNo) {
		if (TextUtils.isEmpty(seqNo) || isSaved(context, key, seqNo)) {
			return;
		}
		// Empty items from the split are dropped so no blank entry is written back.
		List<String> list = new ArrayList<String>();
		for (String s : getStringFromStorage(key, context).split(",")) {
			if (!TextUtils.isEmpty(s)) {
				list.add(s);
			}
		}
		list.add(seqNo);
		// Keeps the newest MAX_SEQ_NOS entries: with 20 stored, adding "21" removes the first,
		// oldest one.
		while (list.size() > MAX_SEQ_NOS) {
			list.remove(0);
		}
		setStringToStorage(key, TextUtils.join(",", list), context);
	}

	public static boolean isSavedSeqNos(Context context, String seqNo) {
		return isSaved(context, "UPNS_SEQNOS", seqNo);
	}

	public static void setPushSeqNos(Context context, String seqNo) {
		save(context, "UPNS_SEQNOS", seqNo);
	}

	public static boolean isSavedFCMSeqNos(Context context, String seqNo) {
		return isSaved(context, "FCM_SEQNOS", seqNo);
	}

	public static void setFCMSeqNos(Context context, String seqNo) {
		save(context, "FCM_SEQNOS", seqNo);
	}

	// ---------------------------------------------------------------- FCM

	/** Asks Firebase for the token; the listener gets "" when there is none. */
	public static void getFcmToken(final Context context, final OnTokenListener listener) {
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
			// A failed task and a null result both become "", and the listener is called in every
			// case.
			String token = task.isSuccessful() && task.getResult() != null ? task.getResult() : "";
			if (TextUtils.isEmpty(token)) {
				showFailAcquireToken(context);
			}
			listener.onCompleted(token);
		});
	}

	/** A new FCM token: registers again when the refresh-token option asks for it. */
	public static void newToken(Context context) {
		// Registers again only when the refresh option is on and a PSID already exists for the
		// stored API_TYPE; CUID and CNAME fall back to GUEST.
		if (isRefreshTokenRegist(context) && isDoneRegisterService(context)) {
			PushHandler.getInstance().registerServiceAndUser(context, getStringFromStorage("CUID", context, "GUEST"),
					getStringFromStorage("CNAME", context, "GUEST"));
		}
	}

	/** A message for this library: its data holds message, mps or DOZ_DUMMY. */
	public static boolean isMorpheusPush(RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();
		// A null data map counts as not for this library.
		return data != null && (data.containsKey("message") || data.containsKey("mps") || data.containsKey("DOZ_DUMMY"));
	}

	public static boolean isRefreshTokenRegist(Context context) {
		return getBoolFromStorage("KEY_REFRESH_TOKEN_REGIST", context, false);
	}

	public static void setRefreshTokenRegist(Context context, boolean refresh) {
		setBoolToStorage("KEY_REFRESH_TOKEN_REGIST", refresh, context);
	}

	public static void setBroadcastFcm(Context context, boolean broadcast) {
		setBoolToStorage("KEY_BROADCAST_FCM", broadcast, context);
	}

	public static void showFailAcquireToken(final Context context) {
		// The toast appears only when KEY_IS_TOKEN_ACQUIRE_INFO is on.
		if (!getBoolFromStorage("KEY_IS_TOKEN_ACQUIRE_INFO", context, false)) {
			return;
		}
		// Posted to the main looper because callers may run on another thread and a Toast needs a
		// looper thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, R.string.mcore_push_token_fail, Toast.LENGTH_LONG).show();
			}
		});
	}
}
