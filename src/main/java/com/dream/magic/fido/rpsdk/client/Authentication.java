package com.dream.magic.fido.rpsdk.client;

import android.content.Context;
import android.content.Intent;

import com.dream.magic.fido.authenticator.common.FidoLibrary;
import com.dream.magic.fido.authenticator.local.kfido.KFIDOCertInfo;
import com.dream.magic.fido.client.process.UAFProcessor;
import com.dream.magic.fido.rpsdk.FidoOperation;
import com.dream.magic.fido.rpsdk.callback.FIDOCallbackResult;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.rpsdk.util.FidoCallback;
import com.dream.magic.fido.uaf.application.Token;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificateInfo;
import com.dream.magic.fido.uaf.util.ConvertObject;
import com.dream.magic.fido.uaf.util.ForcedFlag;
import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.soltato.etc.TimeUtil;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <pre>
 * 가. Class명 : Authentication
 * 나. 설 명 :  Fido 인증 처리
 * </pre>
 */

public class Authentication
{

	private Context context = null;
	private FIDOCallbackResult callback = null;
	private int fidoType = 1001;
	private MagicFIDOUtil fidoUtil = null;

	private byte[] random = null;
	private KCertificateInfo[] certInfos = null;
	private Token[] tokens = null;
	private String responseData = null;
	private ArrayList<byte[]> signedData = null;

	private String requestUrl = null;
	private String responseUrl = null;
	private int connectTimeout = 30000;
	private int readTimeout = 30000;

	private boolean waitDialogDisabled = false;

	private int localRetryCount = 0;
	private int maxLocalRetry = 5;

	private int certRetryCount = 0;
	private int maxCertRetry = 5;

	private boolean userIdRegistered = false;

	private boolean disableVerifyCert = true;
	private AuthInstallPolicy installPolicy = null;

	private boolean hideBackground = false;

	private String userId_Get = null;
	private boolean bioVerifyStateCheck = false;

	private FidoSdkManager launcher = null;

	// Lock for Rpsdk UI
	private static boolean authInProgress = false;
	private boolean divideAuthStep = false;
	private boolean authRequestPending = false;
	private String tag = this.getClass().getSimpleName();
	private RpStringResolver deviceFilter = null;
	private int localFullScreen = 0;

	private int triedVerifyBioCount = 0;
	private int triedVerifyCertCount = 0;

	/**
	 * This is static and is reassigned only when no other run is active, so a skipped start leaves
	 * the callback the running operation reports to in place.
	 */
	public static FidoCallback mTransCallback = null;

	/**
	 * Fido 인증 초기화
	 * 
	 * @param Context
	 *                    context
	 * @param FIDOCallbackResult
	 *                    callback
	 * @param String
	 *                    requrl (reqNotice_serviceUrl)
	 * @param String
	 *                    resurl (reqNotice_serviceUrl)
	 */
	public Authentication(Context context, FIDOCallbackResult callback, String requrl, String resurl)
	{
		DebugLog.debug(tag, "[Authentication] ======== Authentication 생성 (1) ========");
		DebugLog.debug(tag, "[Authentication] requrl : " + requrl);
		DebugLog.debug(tag, "[Authentication] resurl : " + resurl);
		this.context = context;
		this.callback = callback;
		this.fidoType = 1001;
		this.requestUrl = requrl;
		this.responseUrl = resurl;
		fidoUtil = new MagicFIDOUtil(context);
		// Both constructors share the AuthInstallPolicy singleton and rebind its context to this
		// one.
		installPolicy = AuthInstallPolicy.getInstance(this.context);
	}

	/**
	 * Fido 인증 초기화
	 * 
	 * @param Context
	 *                    context
	 * @param FIDO_Type
	 *                    fidoType (GLOBAL=1001, KR=1002)
	 * @param FIDOCallbackResult
	 *                    callback
	 * @param String
	 *                    requrl (reqNotice_serviceUrl)
	 * @param String
	 *                    resurl (reqNotice_serviceUrl)
	 */
	public Authentication(Context context, int fidoType, FIDOCallbackResult callback, String requrl, String resurl)
	{
		DebugLog.debug(tag, "[Authentication] ======== Authentication 생성 (2) ========");
		DebugLog.debug(tag, "[Authentication] requrl : " + requrl);
		DebugLog.debug(tag, "[Authentication] resurl : " + resurl);
		DebugLog.debug(tag, "[Authentication] fidoType : " + fidoType);
		this.context = context;
		this.callback = callback;
		this.fidoType = fidoType;
		this.requestUrl = requrl;
		this.responseUrl = resurl;
		fidoUtil = new MagicFIDOUtil(context);
		installPolicy = AuthInstallPolicy.getInstance(this.context);
	}

	/**
	 * The casts unbox to int, so if extraData lacks either key this throws NullPointerException
	 * instead of returning 0.
	 */
	private void loadRetryCounts()
	{
		if (FidoOperation.extraData != null)
		{
			triedVerifyBioCount = (Integer) (FidoOperation.extraData).get("ReqAuth_RetryLocal");
			triedVerifyCertCount = (Integer) (FidoOperation.extraData).get("ReqAuth_RetryCertLocal");
		}
		else
		{
			triedVerifyBioCount = 0;
			triedVerifyCertCount = 0;
		}
	}

	/**
	 * UI 없이 사용 금지
	 */
	public void disUseWaitDialog()
	{
		DebugLog.debug(tag, "[Authentication] call disUseWaitDialog ");
		waitDialogDisabled = true;
	}

	/**
	 * Random 값 받기
	 * 
	 * @return byte[] random
	 */
	public byte[] getRandom()
	{
		return random;
	}

	/**
	 * 등록된 인증서 전체를 구한다
	 * 
	 * @return KFIDOCertInfo[]
	 */
	public KFIDOCertInfo[] getRegistedCertList()
	{
		FidoSdkManager manager = new FidoSdkManager(context);
		return manager.getSignCertList();
	}

	/**
	 * 등록된 인증서 중 userId에 해당하는 인증서를 구한다
	 * 
	 * @return KFIDOCertInfo[]
	 */
	public KFIDOCertInfo[] getRegistedCertListWithUserID(String userid)
	{
		FidoSdkManager manager = new FidoSdkManager(context);
		return manager.getCertListWithUserName(userid);
	}

	/**
	 * SignedData 받기
	 * 
	 * @return ArrayList<byte[]>
	 */
	public ArrayList<byte[]> getSignedData()
	{
		return signedData;
	}

	/**
	 * 서버에 등록 시 Token 값 받기
	 * 
	 * @return String token
	 */
	public String getToken()
	{
		DebugLog.debug(tag, "[Authentication] call getToken ");
		return tokens == null ? null : tokens[0].getValue();
	}

	/**
	 * BIO 인증 재시도 횟수 구하기
	 * 
	 * @return Integer
	 */
	public int getTriedVerifyBioCount()
	{
		loadRetryCounts();
		return triedVerifyBioCount;
	}

	/**
	 * 인증서 인증 재시도 횟수 구하기
	 * 
	 * @return Integer
	 */
	public int getTriedVerifyCertCount()
	{
		loadRetryCounts();
		return triedVerifyCertCount;
	}

	/**
	 * 등록 된 userId 값 받기
	 * 
	 * @return String
	 */
	public String getUserID()
	{
		DebugLog.debug(tag, "[Authentication] call getUserID ");
		return userId_Get;
	}

	/**
	 * 서버의 등록여부 값 받기
	 * 
	 * @return boolean auth 등록 여부 저장 값
	 */
	public boolean isRegistedUserID()
	{
		return userIdRegistered;
	}

	private void launchAuth(Hashtable<Object, Object> contextKey, ArrayList<byte[]> tobeData)
	{
		// The selected certificate is cleared first so one from an earlier run is never reused. It
		// is set again below only when contextKey carries "certificate".
		FidoLibrary.getInstance().setSelectedCert(null);
		DebugLog.debug(this.getClass().getSimpleName(), "[Authentication] Send  fidoSDKActivity");
		DebugLog.debug("TIME", ">>>>>>>1AUTH ST>>>>>>>>>>");

		// Precondition failures report through the callback and return before mTransCallback or
		// the launch lock are touched.
		if (contextKey == null)
		{
			callback.onFIDOResult(178, false, new FidoResult(1001, "RPContext Table is NULL"));
			return;
		}

		if (fidoUtil.getAvailableTypes() == 0)
		{
			callback.onFIDOResult(178, false,
			        new FidoResult(1007, RpStringResolver.loadString(context, "CANNOT_USE_FIDO")));
			return;
		}

		if (authInProgress)
		{
			return;
		}

		// resumeAuthentication can continue only while this stays true.
		if (divideAuthStep)
		{
			authRequestPending = true;
		}

		/**
		 * callback 에 대한 결과 처리 구현
		 */
		mTransCallback = new FidoCallback()
		{

			@Override
			public final void onBytes(byte[] random1)
			{
				random = random1;
			}

			@Override
			public final void onCertificates(KCertificateInfo[] certificates)
			{
				certInfos = certificates;
			}

			@Override
			public final void onTokens(Token[] tokens1)
			{
				tokens = tokens1;
				userId_Get = CommonFunc.getUserIdFromToken(tokens);
			}

			@Override
			public final void onByteArrayList(ArrayList<byte[]> signedData1)
			{
				signedData = signedData1;
			}

			@Override
			public final void onError(String errorMsg)
			{
				responseData = errorMsg;
			}

			@Override
			public final void onResult(boolean success, FidoResult fidoResult)
			{
				DebugLog.debug("TIME", ">>>>>>>10AUTH END>>>>>>>>>>");
				try
				{
					DebugLog.debug("", "[Authentication] onFidoResult Callback " + fidoResult.getDescription() + " ( " + fidoResult.getErrorCode() + " )");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// Error code 10 keeps the request pending for resumeAuthentication. Every other
				// code clears it.
				if (divideAuthStep && fidoResult.getErrorCode() != 10)
				{
					authRequestPending = false;
				}

				// The lock is released before the client callback runs, so that callback can start
				// a new operation.
				authInProgress = false;
				ForcedFlag.endFrocedCancel();
				callback.onFIDOResult(178, success, fidoResult);
				// 선택한 키 해제
				FidoLibrary.getInstance().setSelectedCert(null);
			}
		};

		// 전달된 인증서를 선택 인증서로 설정
		if (contextKey.containsKey("certificate"))
		{
			try
			{
				// The certificate is moved out of the table and handed over through FidoLibrary,
				// so it is never put into the intent. A failed cast reports 1001, but by then
				// mTransCallback has already been replaced.
				KFIDOCertInfo selectCert = (KFIDOCertInfo) contextKey.get("certificate");
				contextKey.remove("certificate");
				FidoLibrary.getInstance().setSelectedCert(selectCert);
				if (!contextKey.containsKey("userName"))
				{
					// The subject DN is used only when the caller gave no userName.
					contextKey.put("userName", selectCert.getSubjectDN());
				}
			}
			catch (Exception e)
			{
				DebugLog.debug(tag, " check certificate error : " + e.getMessage());
				callback.onFIDOResult(178, false,
				        new FidoResult(1001, "RPContext Table type casting error "));
				return;
			}
		}

		Intent intent = new Intent();
		intent.putExtra("fidoType", fidoType);
		intent.putExtra("opCode", "Auth");
		intent.putExtra("contextKey", contextKey);
		intent.putExtra("conTimeOut", connectTimeout);
		intent.putExtra("readTimeOut", readTimeout);

		intent.putExtra("reqURL", requestUrl);
		intent.putExtra("resURL", responseUrl);
		intent.putExtra("checkBioState", bioVerifyStateCheck);

		// tobeData is forwarded only for fidoType 1002. For any other type it is dropped.
		if (tobeData != null && fidoType == 1002)
		{
			intent.putExtra("tobeData", tobeData);
		}

		// "useDialog" is only ever sent as true. When it is false, the extra is simply absent.
		if (waitDialogDisabled)
		{
			intent.putExtra("useDialog", waitDialogDisabled);
		}

		// loadRetryCounts reads the ReqAuth_RetryLocal and ReqAuth_RetryCertLocal key names, so
		// renaming them here breaks that lookup. The table travels serialized as bytes under
		// "localRetry".
		Hashtable<String, Object> extraData = new Hashtable<String, Object>();
		extraData.put("ReqAuth_MAXTryLocal", maxLocalRetry);
		extraData.put("ReqAuth_RetryLocal", localRetryCount);
		extraData.put("ReqAuth_HideBackLocal", hideBackground);

		extraData.put("ReqAuth_MAXTryCertLocal", maxCertRetry);
		extraData.put("ReqAuth_RetryCertLocal", certRetryCount);
		extraData.put("ReqAuth_DisalbeVerifyCert", disableVerifyCert);
		extraData.put("ReqAuth_LocalFullScreen", localFullScreen);
		extraData.put("ReqAuth_CheckBioState", bioVerifyStateCheck);

		intent.putExtra("localRetry", ConvertObject.objectToByteArray(extraData));

		// Reset forced cancel flag
		ForcedFlag.endFrocedCancel();

		// Lock multiple FIDO UI
		if (authInProgress == false)
		{
			authInProgress = true;
			launcher = new FidoSdkManager(context);
			launcher.setAuthFlag(divideAuthStep);
			launcher.startFidoSdk(intent);
		}

	}

	/**
	 * 사용자 인증 시 localfullScreen 설정 한다.
	 * 
	 * @param boolean FullScreen
	 */
	public void setLocalAuthFullScreen(boolean fullscreen)
	{
		DebugLog.debug(tag, "[Authentication] call setLocalAuthFullScreen  " + fullscreen);
		// 0 means never set. Once set, 1 requests full screen and 2 requests not full screen.
		if (fullscreen)
			localFullScreen = 1;
		else
			localFullScreen = 2;
	}

	/**
	 * 인증서 인증 실패 허용 횟수 및 현재 시도 횟수 설정.
	 * 
	 * @param int MaxRetryCount
	 * @param int RetryCount
	 */
	public void setLocalCertRetryCount(int maxRetry, int tryCount)
	{
		this.maxCertRetry = maxRetry;
		this.certRetryCount = tryCount;
	}

	/**
	 * 로컬 인증 실패 허용 횟수 및 현재 시도 횟수 설정.
	 * 
	 * @param int MaxRetryCount
	 * @param int RetryCount
	 */
	public void setLocalRetryCount(int maxRetry, int tryCount)
	{
		this.maxLocalRetry = maxRetry;
		this.localRetryCount = tryCount;
	}

	/**
	 * 서버와 통신 네트워크 타임 아웃 설정.
	 * 
	 * @param int connectTimeout
	 * @param int readTimeout
	 */
	public void setNetworkTimeout(int conTimeout, int readTimeout)
	{
		DebugLog.debug(tag, "[Authentication] call connectTimeOut " + "connectTimeOut : " + conTimeout + " , readTimeOut : " + readTimeout);
		this.connectTimeout = conTimeout;
		this.readTimeout = readTimeout;
	}

	/**
	 * Fido 인증 생체 인증 상태 체크 여부 설정.
	 * 
	 * @param boolean chkEnable (default: disable)
	 */
	public void setBioVerifyStateCheckEnable(boolean chkEnable)
	{
		DebugLog.debug(tag, "[Authentication] call setBioVerifyStateCheckEnable ");
		this.bioVerifyStateCheck = chkEnable;
	}

	/**
	 * Fido 인증 요청을 분리함
	 * 
	 * @param boolean disabled (default: false)
	 */
	public void setDivideAuthStep(boolean disabled)
	{
		// Despite the parameter name, true turns on split mode, where launchAuth marks the request
		// pending for resumeAuthentication.
		this.divideAuthStep = disabled;

	}

	/**
	 * Fido 인증에서 사용 금지할 Device 설정.
	 * 
	 * @param ArrayList
	 *                    deviceList
	 */
	public void setFIDOBlackDeviceList(ArrayList<String> deviceList)
	{
		DebugLog.debug(tag, "[Authentication] call setFIDOBlackDeviceList ");

		if (deviceList != null)
		{
			try
			{
				for (int i = 0; i < deviceList.size(); i++)
				{
					DebugLog.debug(tag, "deviceList[" + i + "] is " + deviceList.get(i));
				}

				DebugLog.debug(tag, "deviceList finish");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// A new resolver is built on every call, and a null list is passed through as is.
		deviceFilter = new RpStringResolver();
		deviceFilter.setDeviceBlackList(deviceList);
	}

	/**
	 * Fido 인증에서 인증 동작 화면 없앰. (default:false)
	 * 
	 * @param boolean hideBack
	 */
	public void setHideBackGround(boolean hideBack)
	{
		this.hideBackground = hideBack;
	}

	/**
	 * Fido 인증 선택에서 설치할 인증 타입 (지문, 패스워드, 패턴, 보이스) 설정
	 * 
	 * @param Integers
	 *                    AuthInstallPolicy.LocalPolicy_*
	 */
	public void setInstallAuthenticatorByPolicy(int... authenticatorPolicyNumbers)
	{
		DebugLog.debug(tag, "[Authentication] call setInstallAuthenticatorByPolicy ");
		installPolicy.installPolicies(authenticatorPolicyNumbers);
	}

	/**
	 * 인증서 검증 미수행 설정 (default:true)
	 * 
	 * @param boolean disable
	 */
	public void setIsDiableVerifyCert(boolean disable)
	{
		this.disableVerifyCert = disable;
	}

	/**
	 * 저장된 정보로 분리 인증 진행
	 * 
	 * @param context
	 *                    현재 화면의 컨텍스트
	 * @param callback
	 *                    인증 결과를 전달할 콜백
	 */
	public void resumeAuthentication(Context context, FIDOCallbackResult callback)
	{
		// Without split mode this does nothing and never calls the callback.
		if (divideAuthStep)
		{
			// Only the pending path stores the new callback. The error path answers on the passed
			// callback without keeping it.
			if (authRequestPending == true)
			{
				this.callback = callback;
				UAFProcessor.showFIDOAuthentication(context);
			}
			else
			{
				callback.onFIDOResult(178, false,
				        new FidoResult(1100, RpStringResolver.loadString(this.context, "ERROR_AUTH_REQUEST_NOT_EXIST")));
			}
		}
	}

	/**
	 * 지문 인증 시작. Hashtable 형태의 transaction 과 reqNotice_tran 을 launch activity에 전달.
	 *
	 * @param Hashtable<Object,
	 *                    Object> contextKey
	 */
	public void startAuthentication(Hashtable<Object, Object> contextKey)
	{
		DebugLog.debug(tag, "[Authentication] call startAuthentication  ");

		TimeUtil.timeStart(" start authentication");
		CheckAuthTime.setFidoStartTime(String.valueOf(contextKey));

		launchAuth(contextKey, null);
	}

	/**
	 * 생체인증을 시작합니다. 콜백함수를 매개변수로 직접 전달
	 * 
	 * @param Hashtable<Object,
	 *                    Object> rpcontext
	 * @param callback
	 */
	public void startAuthentication(Hashtable<Object, Object> rpcontext, FIDOCallbackResult callback)
	{
		TimeUtil.timeStart(" start authentication");
		CheckAuthTime.setFidoStartTime(String.valueOf(rpcontext));
		// A null callback keeps the one given to the constructor.
		if (callback != null)
			this.callback = callback;
		launchAuth(rpcontext, null);
	}

	/**
	 * Hashtable 형태의 transaction 과 KR_tran 을 launch activity에 전달 - KR Fido 동작.
	 * 
	 * @param contextKey
	 * @param tobeData
	 */
	public void startAuthentication(Hashtable<Object, Object> contextKey, ArrayList<byte[]> tobeData)
	{
		DebugLog.debug(tag, "[Authentication] call startAuthentication(KFIDO) ");

		CheckAuthTime.setFidoStartTime(String.valueOf(contextKey));
		launchAuth(contextKey, tobeData);
	}

	/**
	 * 생체인증을 시작합니다. 콜백함수를 매개변수로 직접 전달
	 * 
	 * @param contextKey
	 * @param tobeData
	 * @param callback
	 */
	public void startAuthentication(Hashtable<Object, Object> contextKey, ArrayList<byte[]> tobeData, FIDOCallbackResult callback)
	{
		DebugLog.debug(tag, "[Authentication] call startAuthentication(KFIDO) ");
		if (callback != null)
			this.callback = callback;
		launchAuth(contextKey, tobeData);
	}

	/**
	 * ContextTable 형태의 UserID 와 REQNOTICE 를 넣어줍니다.
	 * 
	 * 서버에 사용자 아이디가 등록되었는지 여부를 확인 할 수 있습니다.
	 */
	public void startCheckRegUserID(Hashtable<Object, Object> contextKey)
	{
		if (contextKey == null)
		{
			callback.onFIDOResult(178, false, new FidoResult(1001, "RPContext Table is NULL"));
			return;
		}

		if (fidoUtil.getAvailableTypes() == 0)
		{
			callback.onFIDOResult(178, false,
			        new FidoResult(1007, RpStringResolver.loadString(this.context, "CANNOT_USE_FIDO")));
			return;
		}

		// The handler reads auth.context so the string lookup uses this instance's stored context.
		Authentication auth = this;

		if (authInProgress)
		{
			return;
		}

		mTransCallback = new FidoCallback()
		{

			// 콜백이 정의되어야 컴파일된다 필요하지 않으면 그대로 둘것
			@Override
			public final void onBytes(byte[] random1)
			{
			}

			@Override
			public final void onCertificates(KCertificateInfo[] certificates)
			{
				certInfos = certificates;
			}

			@Override
			public final void onTokens(Token[] tokens1)
			{
			}

			@Override
			public final void onByteArrayList(ArrayList<byte[]> signedData1)
			{
			}

			@Override
			public final void onError(String errorMsg)
			{
			}

			@Override
			public final void onResult(boolean success, FidoResult fidoResult)
			{
				authInProgress = false;
				ForcedFlag.endFrocedCancel();

				// Code 0 records the user as registered. Codes 1010 and 4001 pass through
				// unchanged. Any other failure becomes code 0 with the SUCCESS text but success
				// false, so callers must test the flag, not the code.
				if (fidoResult.getErrorCode() == 0)
				{
					userIdRegistered = true;
					fidoResult = new FidoResult(0, RpStringResolver.loadString(auth.context, "SUCCESS"));
				}
				else
				{
					if (fidoResult.getErrorCode() != 1010 && fidoResult.getErrorCode() != 4001)
					{
						fidoResult = new FidoResult(0, RpStringResolver.loadString(auth.context, "SUCCESS"));
					}
					success = false;
				}
				// Results of this check are reported under 193; authentication results use 178.
				callback.onFIDOResult(193, success, fidoResult);
			}
		};

		Intent intent = new Intent();
		intent.putExtra("fidoType", fidoType);
		// launchAuth sets no intentType, and this value is what separates the two launches.
		intent.putExtra("intentType", 0x1490);
		intent.putExtra("opCode", "Auth");
		intent.putExtra("contextKey", contextKey);
		intent.putExtra("conTimeOut", connectTimeout);
		intent.putExtra("readTimeOut", readTimeout);

		// Only the request URL is sent. The response URL, retry table and selected certificate are
		// not part of this check.
		intent.putExtra("reqURL", requestUrl);

		if (waitDialogDisabled)
		{
			intent.putExtra("useDialog", waitDialogDisabled);
		}

		ForcedFlag.endFrocedCancel();

		if (authInProgress == false)
		{
			authInProgress = true;
			launcher = new FidoSdkManager(context);
			launcher.setAuthFlag(divideAuthStep);
			launcher.startFidoSdk(intent);
		}

	}
}
