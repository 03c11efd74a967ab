package com.dream.magic.fido.rpsdk.client;

import android.content.Context;
import android.content.Intent;

import com.dream.magic.fido.authenticator.common.FidoLibrary;
import com.dream.magic.fido.rpsdk.callback.FIDOCallbackResult;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.rpsdk.util.FidoCallback;
import com.dream.magic.fido.uaf.application.Token;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificate;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificateInfo;
import com.dream.magic.fido.uaf.util.ConvertObject;
import com.dream.magic.fido.uaf.util.ForcedFlag;
import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.soltato.etc.TimeUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The Class Registration.
 */
public class Registration {

	/**
	 * Private Value.
	 */
	private Context context = null;
	private FIDOCallbackResult callback = null;
	/**
	 * Static, so only one registration can run per process, across all instances. It is set when a
	 * flow starts and cleared only in onResult or by resetRegistrationActive.
	 */
	private static boolean registrationActive;
	private int fidoType = 1001;
	private MagicFIDOUtil fidoUtil = null;

	private Token[] tokens = null;
	private String postData = null;
	private String reqURL = null;
	private String resURL = null;

	private int connectTimeout = 30000;
	private int readTimeout = 30000;
	private boolean useDialog = false;

	private KCertificateInfo[] certInfos = null;

	/**
	 * retryLocal and retryCert start at 0 while the maximums start at 5. The setters below make
	 * each pair equal.
	 */
	private int retryLocal, maxTryLocal = 5;
	private int retryCert, maxTryCert = 5;

	private ArrayList<byte[]> signedData = null;
	private byte[] random = null;

	private AuthInstallPolicy installPolicy = null;
	private boolean hideBack = false;
	private String userID = null;
	private int localFullScreen = 0;

	private RpStringResolver blackListHolder = null;
	/**
	 * Static and replaced on every launch that passes the checks. Flow results reach the
	 * Registration captured as owner in the latest launch.
	 */
	public static FidoCallback mTransCallback;

	/**
	 * The Constructor.
	 * 
	 * 생성자
	 * 
	 * @param context
	 *            the context
	 * @param callback
	 *            the callback
	 * @param reqURL
	 *            the req url
	 * @param resURL
	 *            the res url
	 */
	public Registration(Context context, FIDOCallbackResult callback, String reqURL, String resURL) {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[Registration] ===== Registration 생성 ==== ");

		this.context = context;
		this.callback = callback;
		this.fidoType = 1001;
		this.reqURL = reqURL;
		this.resURL = resURL;

		this.installPolicy = AuthInstallPolicy.getInstance(context);
		this.fidoUtil = new MagicFIDOUtil(this.context);
	}

	/**
	 * The Constructor.
	 * 
	 * 생성자
	 * 
	 * @param context
	 *            the context
	 * @param fidoType
	 *            the fido type
	 * @param callback
	 *            the callback
	 * @param reqURL
	 *            the req url
	 * @param resURL
	 *            the res url
	 */
	public Registration(Context context, int fidoType, FIDOCallbackResult callback, String reqURL, String resURL) {

		this.context = context;
		this.callback = callback;
		this.fidoType = fidoType;
		this.reqURL = reqURL;
		this.resURL = resURL;

		this.installPolicy = AuthInstallPolicy.getInstance(context);
		this.fidoUtil = new MagicFIDOUtil(this.context);
	}

	/**
	 * Launch registration.
	 * 
	 * <pre>
	 * 등록 요청 Intent 를 구성하여 FIDO 등록을 시작한다.
	 * 진행 중인 등록이 있으면 새로 시작하지 않는다.
	 * </pre>
	 * 
	 * @param KFidoData
	 *            the k fido data
	 * @param contextTable
	 *            the context table
	 * @param tobeData
	 *            the tobe data
	 */
	@SuppressWarnings("unused")
	private void launchRegistration(KCertificate KFidoData, Hashtable<Object, Object> contextTable,
			ArrayList<byte[]> tobeData) {

		String cName = getClass().getSimpleName();

		final Registration owner = this;
		FidoResult errorResult;
		String errorMessage;
		int requestCode = 177;
		// Resets the selected certificate before any check, so even a rejected call clears it.
		FidoLibrary.getInstance().setSelectedCert(null);
		
		
		if (contextTable == null) {

			errorMessage = "RPContext Table is NULL";
			FidoResult error = new FidoResult(1001, errorMessage);
			callback.onFIDOResult(requestCode, false, error);
			return;
		}

		int types = this.fidoUtil.getAvailableTypes();
		boolean useFIDO = (types != 0);

		if (!useFIDO) {

			errorMessage = RpStringResolver.loadString(context, "CANNOT_USE_FIDO");
			errorResult = new FidoResult(1007, errorMessage);
			callback.onFIDOResult(requestCode, false, errorResult);
			return;
		}
		
		
		DebugLog.debug(cName, "[Registration] ===== mTransCallback 생성 ==== ");

		if (registrationActive) {
			return;
		}
		
		mTransCallback = new FidoCallback() {
			@Override
			public void onTokens(Token[] token) {
				
				Registration.setTokens(owner, token);
				Registration.setUserID(owner, CommonFunc.getUserIdFromToken(Registration.getTokens(owner)));

			}

			@Override
			public void onResult(boolean success, FidoResult result) {
				try {
					DebugLog.debug("",
							"[Registration] onFidoResult Callback " + result.getDescription() + " ( "
									+ result.getErrorCode() + " )");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// The flag is cleared before the client callback runs, so the client may start a
				// new registration from inside onFIDOResult.
				Registration.resetRegistrationActive(false);
				ForcedFlag.endFrocedCancel();

				DebugLog.debug("TIME", ">>>>>>>10REG END>>>>>>>>>>");

				Registration.getCallback(owner).onFIDOResult(requestCode, success, result);
			}

			@Override
			public void onError(String data) {
				DebugLog.debug("", " onSetPostData : " + data);
				Registration.setPostData(owner, data);

			}

			@SuppressWarnings("rawtypes")
			@Override
			public void onCertificates(KCertificateInfo[] certInfos2) {
				
				Registration.setCertInfos(owner, certInfos2);
			}

			@Override
			public void onBytes(byte[] b) {
				
				Registration.setRandom(owner, b);

			}

			@SuppressWarnings("rawtypes")
			@Override
			public void onByteArrayList(ArrayList<byte[]> signedData2) {
				
				Registration.setSignedData(owner, signedData2);
				
			}

		};
		

		
		Intent requestIntent = new Intent();


		requestIntent.putExtra("fidoType", this.fidoType);
		requestIntent.putExtra("opCode", "Reg");
		requestIntent.putExtra("contextKey", contextTable);
		requestIntent.putExtra("conTimeOut", this.connectTimeout);
		requestIntent.putExtra("readTimeOut", this.readTimeout);
		requestIntent.putExtra("reqURL", this.reqURL);
		requestIntent.putExtra("resURL", this.resURL);

		if (this.useDialog) {
			requestIntent.putExtra("useDialog", this.useDialog);
		}

		Hashtable<String, Object> localRetryParams = new Hashtable<String, Object>();

		// Example: after setLocalRetryCount(3) this sends MAXTryLocal 3 and RetryLocal 3. Without
		// that call it sends 5 and 0.
		localRetryParams.put("ReqAuth_MAXTryLocal", this.maxTryLocal);
		localRetryParams.put("ReqAuth_RetryLocal", this.retryLocal);
		localRetryParams.put("ReqAuth_HideBackLocal", this.hideBack);
		localRetryParams.put("ReqAuth_MAXTryCertLocal", this.maxTryCert);
		localRetryParams.put("ReqAuth_RetryCertLocal", this.retryCert);
		localRetryParams.put("ReqAuth_LocalFullScreen", this.localFullScreen);

		// The table is sent as a serialized byte array, not as a Hashtable extra.
		requestIntent.putExtra("localRetry", ConvertObject.objectToByteArray(localRetryParams));

		// Certificate data and tobeData are forwarded only when fidoType is 1002; for other types
		// they are ignored.
		if ((KFidoData != null) && (this.fidoType == 1002)) {

			try {
				requestIntent.putExtra("kCert", KFidoData.toJSON() );
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = RpStringResolver.loadString(this.context, "INVALID_PARAMETER");
				errorResult = new FidoResult(1001, errorMessage);
				callback.onFIDOResult(requestCode, false, errorResult);
				return;
			}
		}

		if ((tobeData != null) && (this.fidoType == 1002)) {
			requestIntent.putExtra("tobeData", tobeData);
		}

		ForcedFlag.endFrocedCancel();

		// While a registration is active this call returns without starting a flow and without
		// calling the callback.
		if (!registrationActive) {

			registrationActive = true;
			FidoSdkManager mgr = new FidoSdkManager(this.context);
			mgr.startFidoSdk(requestIntent);

		}
	}

	/**
	 * Reset registration active.
	 * 
	 * <pre>
	 * 등록이 끝나면, 중복호출의 방어를 위해 진행 상태 초기화
	 * </pre>
	 * 
	 * @param active
	 *            the active
	 * @return always false
	 */
	public static boolean resetRegistrationActive(boolean active) {

		registrationActive = false;
		return false;
	}

	/**
	 * Disuse wait dialog.
	 * 
	 * <pre>
	 * 요청 Intent 에 useDialog 값을 true 로 전달하도록 설정한다.
	 * </pre>
	 */
	public void disUseWaitDialog() {

		this.useDialog = true;
	}

	/**
	 * Gets the callback.
	 * 
	 * @param owner
	 *            the owner
	 * @return the callback
	 */
	public static FIDOCallbackResult getCallback(Registration owner) {

		return owner.callback;
	}

	/**
	 * Gets the random.
	 * 
	 * @return the random
	 */
	public byte[] getRandom() {

		return random;
	}

	/**
	 * Sets the random.
	 * 
	 * @param owner
	 *            the owner
	 * @param random
	 *            the random
	 * @return the byte[]
	 */
	public static byte[] setRandom(Registration owner, byte[] random) {

		owner.random = random;
		return owner.random;
	}

	/**
	 * Gets the signed data.
	 * 
	 * @return the signed data
	 */
	public ArrayList<byte[]> getSignedData() {

		return signedData;
	}

	/**
	 * Sets the signed data.
	 * 
	 * @param owner
	 *            the owner
	 * @param signedData
	 *            the signed data
	 * @return the array list
	 */
	@SuppressWarnings("rawtypes")
	public static ArrayList setSignedData(Registration owner, ArrayList signedData) {

		owner.signedData = signedData;
		return owner.signedData;

	}

	/**
	 * Gets the token.
	 * 
	 * <pre>
	 * Response 값 tokens[0]의 value 값 추출함
	 * </pre>
	 * 
	 * @return the token
	 */
	public String getToken() {

		if (this.tokens == null) {
			return null;
		}

		String result = this.tokens[0].getValue();
		return result;
	}

	/**
	 * Sets the tokens.
	 * 
	 * @param owner
	 *            the owner
	 * @param tokens
	 *            the tokens
	 * @return the tokens[]
	 */
	public static Token[] setTokens(Registration owner, Token[] tokens) {

		owner.tokens = tokens;
		return owner.tokens;
	}

	/**
	 * Gets the user id.
	 * 
	 * <pre>
	 * Response 값 tokens 에서 추출한 UserID
	 * </pre>
	 * 
	 * @return the user id
	 */
	public String getUserID() {

		return this.userID;
	}

	/**
	 * Sets the user id.
	 * 
	 * @param owner
	 *            the owner
	 * @param in
	 *            the in
	 * @return the string
	 */
	public static String setUserID(Registration owner, String in) {

		owner.userID = in;
		return owner.userID;
	}

	/**
	 * Sets the post data.
	 * 
	 * @param owner
	 *            the owner
	 * @param postData
	 *            the post data
	 * @return the string
	 */
	public static String setPostData(Registration owner, String postData) {

		owner.postData = postData;
		return owner.postData;
	}

	/**
	 * Sets the cert infos.
	 * 
	 * @param owner
	 *            the owner
	 * @param in
	 *            the in
	 * @return the k certificate info[]
	 */
	@SuppressWarnings("rawtypes")
	public static KCertificateInfo[] setCertInfos(Registration owner, KCertificateInfo[] in) {

		owner.certInfos = in;
		return owner.certInfos;
	}

	/**
	 * Gets the tokens.
	 * 
	 * @param owner
	 *            the owner
	 * @return the tokens
	 */
	public static Token[] getTokens(Registration owner) {

		return owner.tokens;
	}

	/**
	 * Sets the fIDO black device list.
	 * 
	 * <pre>
	 * 블랙리스트 (FIDO방식 로컬 인증 사용 불가한 디바이스 정보)
	 * </pre>
	 * 
	 * @param list
	 *            the new fIDO black device list
	 */
	public void setFIDOBlackDeviceList(ArrayList<String> list) {

		// Each call replaces the previous holder and its list.
		this.blackListHolder = new RpStringResolver();
		this.blackListHolder.setDeviceBlackList(list);
	}

	/**
	 * Sets the hide back ground.
	 * 
	 * <pre>
	 * 배경 숨김 여부를 설정한다.
	 * </pre>
	 * 
	 * @param hideOff
	 *            the new hide back ground
	 */
	public void setHideBackGround(boolean hideOff) {

		this.hideBack = hideOff;
	}

	/**
	 * Sets the install authenticator by policy.
	 * 
	 * <pre>
	 * 인증기 설치 정책을 설정한다. 정책은 다중 선택이 가능하다.
	 * </pre>
	 * 
	 * @param policy
	 *            the new install authenticator by policy
	 */
	public void setInstallAuthenticatorByPolicy(int... policy) {

		this.installPolicy.installPolicies(policy);
	}

	/**
	 * Sets the local auth full screen.
	 * 
	 * <pre>
	 *    true - 1 (FullScreen)
	 *    false - 2
	 *    지정하지 않으면 0
	 * </pre>
	 * 
	 * @param isLocalAuthFull
	 *            the new local auth full screen
	 */
	public void setLocalAuthFullScreen(boolean isLocalAuthFull) {

		if (isLocalAuthFull) {
			this.localFullScreen = 1;
		} else {
			this.localFullScreen = 2;
		}
	}

	/**
	 * Sets the local cert retry count.
	 * 
	 * <pre>
	 * 인증서 관련 로컬 인증 재시도 횟수 (기본값 5회)
	 * </pre>
	 * 
	 * @param count
	 *            로컬 인증 재시도 횟수
	 */
	public void setLocalCertRetryCount(int count) {

		this.maxTryCert = count;
		this.retryCert = this.maxTryCert;
	}

	/**
	 * Sets the local retry count.
	 * 
	 * <pre>
	 * 로컬 인증 입력창 재시도 횟수 (기본값 5회)
	 * </pre>
	 * 
	 * @param count
	 *            the new local retry count
	 */
	public void setLocalRetryCount(int count) {

		this.maxTryLocal = count;
		this.retryLocal = this.maxTryLocal;
	}

	/**
	 * Sets the network timeout.
	 * 
	 * <pre>
	 * connection, read 타임 아웃 설정 ( 기본값 30000 )
	 * </pre>
	 * 
	 * @param connectimeout
	 *            the connectimeout
	 * @param readtimeout
	 *            the readtimeout
	 */
	public void setNetworkTimeout(int connectimeout, int readtimeout) {

		this.connectTimeout = connectimeout;
		this.readTimeout = readtimeout;
	}

	/**
	 * Start registration.
	 * 
	 * <pre>
	 * Context Hashtable 을 전달하여 등록을 시작한다.
	 * 결과는 onFIDOResult callback 으로 전달된다.
	 * </pre>
	 * 
	 * @param contextTable
	 *            Context Hashtable
	 */
	public void startRegistration(Hashtable<Object, Object> contextTable) {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[Registration] call startRegistration : " + contextTable);

		try {
			DebugLog.debug("TIME", ">>>>>>>1REG>>>>>>>>>>");
			TimeUtil.timeStart("call startRegistration: " + contextTable.toString());
			CheckAuthTime.setFidoStartTime(contextTable.toString());
			launchRegistration(null, contextTable, null);
		} catch (Exception e) {
			FidoResult error = new FidoResult(1001, e.getMessage());
			this.callback.onFIDOResult(177, false, error);
		}
	}

	/**
	 * Start registration.
	 * 
	 * <pre>
	 * 한국형 FIDO 인증서 데이터를 포함하여 등록을 시작한다.
	 * </pre>
	 * 
	 * @param KFidoData
	 *            인증서 관련 데이터
	 * @param contextTable
	 *            Context Hashtable
	 * @param tobeData
	 *            원형 데이터
	 */
	public void startRegistration(KCertificate KFidoData, Hashtable<Object, Object> contextTable,
			ArrayList<byte[]> tobeData) {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[Registration] call startRegistration(KFIDO) ");
		launchRegistration(KFidoData, contextTable, tobeData);
	}

	/**
	 * Start registration.
	 * 
	 * <pre>
	 * 한국형 FIDO 인증서 데이터를 포함하여 등록을 시작한다.
	 * </pre>
	 * 
	 * @param KFidoData
	 *            인증서 관련 데이터
	 * @param contextTable
	 *            상기 {@link #startRegistration(KCertificate, Hashtable, ArrayList)} 참조
	 */
	public void startRegistration(KCertificate KFidoData, Hashtable<Object, Object> contextTable) {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[Registration] call startRegistration(KFIDO) ");
		launchRegistration(KFidoData, contextTable, null);
	}
}
