/*
 * Turns FIDO_* requests from MainActivity into FIDO SDK calls and reports each outcome as a
 * Message to MainActivity's handler. register, authenticate, authenticateQr and deregister only
 * store the operation, context table, request JSON and message code, publish this instance in the
 * static current, and start FidoActivity. That activity's onCreate calls run, which creates the
 * SDK object with the activity as host. The SDK callback adds any token to the request JSON, sends
 * it and finishes the host. getDeviceCount asks the server directly, without the activity.
 */
package nts.app.core.fido;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.rpsdk.callback.FIDOCallbackResult;
import com.dream.magic.fido.rpsdk.client.Authentication;
import com.dream.magic.fido.rpsdk.client.ContextKeys;
import com.dream.magic.fido.rpsdk.client.Deregistration;
import com.dream.magic.fido.rpsdk.client.FidoResult;
import com.dream.magic.fido.rpsdk.client.LOCAL_AUTH_TYPE;
import com.dream.magic.fido.rpsdk.client.MagicFIDOUtil;
import com.dream.magic.fido.rpsdk.client.Registration;
import com.dream.magic.fido.rpsdk.https.RegCheckCallback;

import org.json.JSONObject;

import java.util.Hashtable;

import kr.go.galredor.android.MainActivity;
import kr.go.galredor.android.R;

/**
 * MainActivity 의 FIDO_* 요청을 FIDO SDK(Registration, Authentication, Deregistration, MagicFIDOUtil)로 처리한다.
 * 등록, 인증, 해지는 FidoActivity 를 SDK 의 화면으로 삼아 진행하고(SDK 가 끝나면 그 화면을 닫는다), 결과
 * {action, errorCode, message, result[, token]} 는 MainActivity 의 핸들러로 보낸다.
 */
public class FidoHelper {

	/**
	 * Values of Message.what, so MainActivity's handler can tell which operation a result belongs
	 * to.
	 */
	public static final int MSG_REGIST = 1;
	static final int MSG_AUTH = 2;
	static final int MSG_DEREGIST = 3;
	static final int MSG_DEVICE_COUNT = 6;
	/** QR 인증 결과 {errorCode, token} (MainActivity 가 서버에 확인한다) */
	static final int MSG_AUTH_QR = 11;

	/** FIDO 서버 주소 (끝 "/"): request, response, userDeviceCheck.jspx 가 그 아래에 있다. 없으면 설정 fido_server_url */
	public static String serverUrl = null;

	/** FidoActivity 가 진행할 요청 */
	static FidoHelper current = null;

	private final MainActivity activity;
	private final MagicFIDOUtil fidoUtil;

	/**
	 * Set by start and read by run; because current is static and these fields are overwritten, a
	 * second request started before the first finishes replaces it.
	 */
	private String op;
	private Hashtable<Object, Object> contextTable;
	private JSONObject request;
	private int what;

	public FidoHelper(MainActivity activity) {
		this.activity = activity;
		this.fidoUtil = new MagicFIDOUtil(activity);
		// Read from resources only while serverUrl is still null, so a value assigned before the
		// first constructor call is kept.
		if (serverUrl == null) {
			serverUrl = activity.getString(R.string.fido_server_url);
		}
	}

	public Handler getHandler() {
		return activity.getActivityHandler();
	}

	public boolean isFingerprintAvailable() {
		return fidoUtil.isAvailableFIDO(LOCAL_AUTH_TYPE.LOCAL_FINGERPRINT_TYPE);
	}

	public boolean isFaceAvailable() {
		return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE);
	}

	/** 이 기기에 등록된 FIDO 키가 있는지 */
	public boolean isRegistered() {
		// Counts key handles in the local authenticator database, without asking the server.
		return ASMDBHelper.getInstance(activity).getKeyHandlesCount() > 0;
	}

	public void register(String userId, String authCode, JSONObject request) {
		Hashtable<Object, Object> table = new Hashtable<Object, Object>();
		table.put(ContextKeys.KEY_USERID, userId);
		table.put(ContextKeys.KEY_AUTHCODE, authCode);
		start("Reg", table, request, MSG_REGIST);
	}

	public void authenticate(JSONObject request) {
		start("Auth", authTable(request), request, MSG_AUTH);
	}

	public void authenticateQr(JSONObject request) {
		// Uses the same "Auth" SDK flow as authenticate; only the message code differs, so the
		// handler treats the result as a QR result.
		start("Auth", authTable(request), request, MSG_AUTH_QR);
	}

	public void deregister(String userId, JSONObject request) {
		Hashtable<Object, Object> table = new Hashtable<Object, Object>();
		table.put(ContextKeys.KEY_USERID, userId);
		start("Dereg", table, request, MSG_DEREGIST);
	}

	/** 서버에 등록된 사용자의 기기 수. MagicFIDOUtil 의 두번째 인자는 {site}, 세번째는 {userId} 로 전송된다. */
	public void getDeviceCount(final String userId) {
		fidoUtil.getDeviceCountWithServerURL(serverUrl, "ADMIN", userId, new RegCheckCallback() {
			@Override
			public void onResult(FidoResult result) {
				JSONObject json = new JSONObject();
				try {
					json.put("action", "FIDO_GET_DEVICE_COUNT");
					json.put("userid", userId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On success the result is the description text, which holds the count; on any
				// error code it is "0".
				send(MSG_DEVICE_COUNT, json, result, result.getErrorCode() == 0 ? result.getDescription() : "0");
			}
		});
	}

	private static Hashtable<Object, Object> authTable(JSONObject request) {
		Hashtable<Object, Object> table = new Hashtable<Object, Object>();
		String userId = request.optString("userid");
		// The user id is put in only when non-empty, so authentication can start without one.
		if (!userId.isEmpty()) {
			table.put(ContextKeys.KEY_USERID, userId);
		}
		table.put(ContextKeys.KEY_AUTHCODE, request.optString("authCode"));
		return table;
	}

	private void start(String op, Hashtable<Object, Object> table, JSONObject request, int what) {
		this.op = op;
		this.contextTable = table;
		this.request = request;
		this.what = what;
		// current must be set before starting FidoActivity, because its onCreate reads current and
		// finishes at once when it is null.
		current = this;
		activity.startActivity(new Intent(activity, FidoActivity.class));
	}

	/** FidoActivity 에서 요청을 SDK 로 시작한다. */
	void run(final FidoActivity host) {
		String requestUrl = serverUrl + "request";
		String responseUrl = serverUrl + "response";
		// A one-element array lets the callback, created first, reach the SDK object built after
		// it.
		final Object[] sdk = new Object[1];
		FIDOCallbackResult callback = new FIDOCallbackResult() {
			@Override
			public void onFIDOResult(int requestCode, boolean success, FidoResult result) {
				String token = null;
				// Only Registration and Authentication carry a token; a deregistration result is
				// sent without one.
				if (sdk[0] instanceof Registration) {
					token = ((Registration) sdk[0]).getToken();
				} else if (sdk[0] instanceof Authentication) {
					token = ((Authentication) sdk[0]).getToken();
				}
				if (token != null) {
					try {
						request.put("token", token);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The result is sent before the host is finished, so it is delivered even as
				// FidoActivity closes.
				send(what, request, result, success);
				host.finish();
			}
		};
		if ("Reg".equals(op)) {
			Registration registration = new Registration(host, callback, requestUrl, responseUrl);
			sdk[0] = registration;
			registration.startRegistration(contextTable);
		} else if ("Auth".equals(op)) {
			Authentication authentication = new Authentication(host, callback, requestUrl, responseUrl);
			sdk[0] = authentication;
			authentication.startAuthentication(contextTable);
		} else {
			// Deregistration gets only the request URL, no response URL.
			new Deregistration(host, callback, requestUrl).startDeregistration(contextTable);
		}
	}

	private void send(int what, JSONObject json, FidoResult result, Object value) {
		try {
			json.put("errorCode", result.getErrorCode());
			json.put("message", result.getDescription());
			// value is the SDK success flag for Reg, Auth and Dereg, or the device-count text; the
			// JSON is modified in place, so the caller's request object carries the result.
			json.put("result", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message message = new Message();
		message.what = what;
		message.obj = json;
		getHandler().sendMessage(message);
	}
}
