package com.dream.magic.fido.rpsdk.client;

import android.content.Context;


import com.dream.magic.fido.rpsdk.callback.FIDOCallbackResult;
import com.dream.magic.fido.rpsdk.https.FidoHttpsClient;
import com.dream.magic.fido.rpsdk.https.RegCheckCallback;
import com.dream.magic.fido.rpsdk.util.DebugLog;
import com.dream.magic.fido.rpsdk.util.SdkVersion;
import com.dream.magic.fido.uaf.util.SSLEnableFlag;

import java.util.Hashtable;

/**
 * The Class MagicFIDOUtil.
 */
@SuppressWarnings("unused")
public class MagicFIDOUtil {

	/**
	 * Private Value.
	 */
	private Context context = null;
	/**
	 * Holds no value in any path of this class; loadString is always called statically.
	 */
	private RpStringResolver stringResolver = null;

	/**
	 * Last state read by isAvailableFIDO for each type. -1 means that type has not been checked
	 * yet, and -1 matches neither 3006 nor 3007.
	 */
	private int fingerprintStatus = -1;
	private int patternStatus = -1;
	private int pacodeStatus = -1;

	/**
	 * Keys for the Hashtable passed to setCustomUIValues and setAuthenticatorOptions.
	 */
	public static final String KEY_USE_NUMBER_KEYPAD = "keyUseNumKeypad";
	public static final String KEY_USE_NUMBER_BLANK = "keyUseNumberBlank";
	public static final String KEY_SHUFFLE_DISABLE = "keyShuffleDisable";
	public static final String KEY_MIN_LENGTH = "KeyMinLength";
	public static final String KEY_MAX_LENGTH = "KeyMaxLength";
	public static final String KEY_REGULAR_EXPRESSION = "KeyRegularExpression";
	public static final String KEY_RETRY_COUNT_TO_LOCK = "KeyRetryCountToLock";
	public static final String KEY_LOCK_TIME = "KeyLockTime";
	public static final String KEY_MAX_LOCK_COUNT = "KeyMaxLockCount";
	public static final String KEY_LINE_WIDTH = "keyLineWidth";
	public static final String KEY_LINE_COLOR = "KeyLineColor";
	public static final String KEY_MISMATCH_LINE_COLOR = "KeyMisMatchLineColor";

	/**
	 * 
	 * The Constructor.
	 * 
	 * 생성자
	 * 
	 * @param context
	 *            the context
	 */
	public MagicFIDOUtil(Context context) {
		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] ===== MagicFIDOUtil 생성자 =====");

		this.context = context;
		
	}

	/**
	 *  
	 *  사용자 인증 변경
	 *  
	 * '화면에 나타나는 사용자 인증 타입을 변경한다'
	 * 
	 * @param authType
	 *            변경할 사용자 인증 타입 ( LOCAL_AUTH_TYPE )
	 * @param callback
	 *            the change pincode callback
	 * @param processNo
	 *            변경 처리 구분값
	 */
	private void changeVerification(LOCAL_AUTH_TYPE authType, FIDOCallbackResult callback, int processNo) {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call changeUserVerification ");

		FidoResult quitResult;
		String errorMsg;

		try {

			if (CommonFunc.isMarshmallowOrNewer(1001)) {

				CommonFunc.changeAuth(context, authType, callback, 209, processNo);
			} else {
				errorMsg = RpStringResolver.loadString(context, "CANNOT_USE_FIDO");
				quitResult = new FidoResult(1007, errorMsg);
				callback.onFIDOResult(209, false, quitResult);
			}

		} catch (Exception e) {

			errorMsg = RpStringResolver.loadString(context, "CANNOT_USE_FIDO");
			quitResult = new FidoResult(1007, errorMsg);
			callback.onFIDOResult(209, false, quitResult);
		}
	}

	/**
	 * Get RP SDK 버전 정보
	 * 
	 * @return sdk의 버전정보
	 */
	public static String getVersion() {
		return SdkVersion.getVersion();
	}

	/**
	 * https 동작 여부 적용
	 * 
	 * @param isSSLEnable
	 *            활성/비활성화에 대한 설정 값
	 */
	public static void setSSLEnable(boolean isSSLEnable) {
		SSLEnableFlag.setSSLEnable(isSSLEnable);
	}

	/**
	 * Change user verification.
	 * 
	 * <pre>
	 * 화면에 나타나는 사용자 인증 타입을 변경한다.
	 * </pre>
	 * 
	 * @param authType
	 *            변경할 사용자 인증 타입
	 * @param callback
	 *            the change pincode callback
	 */
	public void changeUserVerification(LOCAL_AUTH_TYPE authType, FIDOCallbackResult callback) {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call changeUserVerification2 ");

		// 0 is the plain change; the three-argument overload sends 1 or 2 instead.
		final int processNo = 0;
		changeVerification(authType, callback, processNo);
	}

	/**
	 * Change user verification.
	 * 
	 * <pre>
	 * 화면에 나타나는 사용자 인증 타입을 변경한다.
	 * withRegist 값에 따라 변경 처리 구분값을 달리하여 전달한다.
	 * </pre>
	 * 
	 * @param authType
	 *            변경할 사용자 인증 타입
	 * @param callback
	 *            the change pincode callback
	 * @param withRegist
	 *            changeType 외에 다른 타입 등록후 변경 여부
	 */
	public void changeUserVerification(LOCAL_AUTH_TYPE authType, FIDOCallbackResult callback, boolean withRegist) {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call changeUserVerification ");

		// withRegist true gives 1 and false gives 2, so changeAuth can tell these apart from the
		// plain change (0).
		final int processNo = (withRegist) ? 1 : 2;

		this.changeVerification(authType, callback, processNo);
	}

	/**
	 * Gets the available types.
	 * 
	 * <pre>
	 * Local Type을 확인하고 비트연산 처리한 값을 리턴한다.
	 * 지문이 사용 가능하면 지문 타입만, 그렇지 않으면 사용 가능한 패턴/PIN 타입을 비트 OR 하여 리턴한다.
	 * </pre>
	 * 
	 * @return the available types
	 */
	public int getAvailableTypes() {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call getAvailableTypes ");
		int returnType = 0;
		boolean useFingerPrint = false;
		boolean usePatternType = false;
		boolean usePinCodeType = false;

		LOCAL_AUTH_TYPE authType;

		authType = LOCAL_AUTH_TYPE.LOCAL_FINGERPRINT_TYPE;
		useFingerPrint = isAvailableFIDO(authType);

		if (useFingerPrint) {
			returnType = returnType | authType.getLocalType();

		} else {
			authType = LOCAL_AUTH_TYPE.LOCAL_PATTERN_TYPE;
			usePatternType = isAvailableFIDO(authType);

			if (usePatternType) {
				returnType = returnType | authType.getLocalType();
			}

			authType = LOCAL_AUTH_TYPE.LOCAL_PACODE_TYPE;
			usePinCodeType = isAvailableFIDO(authType);

			if (usePinCodeType) {
				returnType = returnType | authType.getLocalType();
			}
		}

		return returnType;
	}

	/**
	 * 서버의 userDeviceCheck.jspx 로 등록된 기기 정보를 확인하고 결과를 callback 으로 전달한다.
	 * 
	 * @param url
	 *            SERVER URL
	 * @param userId
	 *            userId
	 * @param checkDeviceId
	 *            카운트를 체크할 디바이스 ID
	 * @param callback
	 *            결과 callback
	 */
	public void getDeviceCountWithServerURL(String url, String userId, String checkDeviceId, RegCheckCallback callback) {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call getDeviceCountWithServerURL ");

		// url must be non-empty, because substring(-1, 0) throws StringIndexOutOfBoundsException.
		String URLEndString = url.substring(url.length() - 1, url.length());

		// Makes sure there is exactly one joining slash: "a/b" and "a/b/" both become
		// "a/b/userDeviceCheck.jspx".
		if (!URLEndString.equals("/")) {
			url = url + "/";
		}

		String SERVER_URL = url + "userDeviceCheck.jspx";

		FidoHttpsClient.checkRegDevice(SERVER_URL, userId, checkDeviceId, callback);
	}

	/**
	 * Gets the local verify state.
	 * 
	 * <pre>
	 * 단말기의 Local 인증 상태를 확인하여 FidoResult Data 형태로 결과값을 리턴한다.
	 * FidoResult 클래스에는 int형 error code와 String 형태의 상태 메시지가 담겨 있다.
	 * 제공되는 상태 값은 아래와 같다.
	 *  3005, Local 인증 사용 불가능한 단말기 (기본값)
	 *  3006, 사용자의 Local 인증 값이 등록된 상태
	 *  3007, 인증장치의 값이 등록되어 있지 않은 상태
	 * </pre>
	 * 
	 * @return fido result
	 */
	public FidoResult getLocalVerifyState(LOCAL_AUTH_TYPE authType) {
		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call getLocalVerifyState " + authType.getLocalType());

		int errCode;
		String message = "Local\uc778\uc99d \uc0ac\uc6a9 \ubd88\uac00\ub2a5\ud55c \ub2e8\ub9d0\uae30 \uc785\ub2c8\ub2e4. (FIDO \uc9c0\uc6d0\ub2e8\ub9d0 \uc544\ub2d8)";
		// This stays the result when the type is unavailable, or when the cached status is neither
		// 3006 nor 3007 (for example -1).
		FidoResult localState = new FidoResult(3005, message);

		if (isAvailableFIDO(authType)) {

			final int REGIST = 3006;
			final int REMOVE = 3007;

			if (authType.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_FINGERPRINT_TYPE.getLocalType()) {

				errCode = fingerprintStatus;
				if (errCode == REGIST) {
					message = "\uc0ac\uc6a9\uc790\uc758 Local \uc778\uc99d \uac12\uc774 \ub4f1\ub85d \ub41c \uc0c1\ud0dc\uc785\ub2c8\ub2e4.";
					localState = new FidoResult(REGIST, message);
				} else if (errCode == REMOVE) {
					message = "\uc778\uc99d\uc7a5\uce58\uc758 \uac12\uc774 \ub4f1\ub85d\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
					localState = new FidoResult(REMOVE, message);
				}

			} else if (authType.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_PATTERN_TYPE.getLocalType()) {
				errCode = patternStatus;

				if (errCode == REGIST) {
					message = "\uc0ac\uc6a9\uc790\uc758 Local \uc778\uc99d \uac12\uc774 \ub4f1\ub85d \ub41c \uc0c1\ud0dc\uc785\ub2c8\ub2e4.";
					localState = new FidoResult(REGIST, message);
				} else if (errCode == REMOVE) {
					message = "\uc778\uc99d\uc7a5\uce58\uc758 \uac12\uc774 \ub4f1\ub85d\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
					localState = new FidoResult(REMOVE, message);
				}

			} else if (authType.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_PACODE_TYPE.getLocalType()) {
				errCode = pacodeStatus;

				if (errCode == REGIST) {
					message = "\uc0ac\uc6a9\uc790\uc758 Local \uc778\uc99d \uac12\uc774 \ub4f1\ub85d \ub41c \uc0c1\ud0dc\uc785\ub2c8\ub2e4.";
					localState = new FidoResult(REGIST, message);
				} else if (errCode == REMOVE) {
					message = "\uc778\uc99d\uc7a5\uce58\uc758 \uac12\uc774 \ub4f1\ub85d\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.";
					localState = new FidoResult(REMOVE, message);
				}
			}
		}

		return localState;
	}

	/**
	 * Checks if is available fido.
	 * 
	 * <pre>
	 * 단말기에서 해당 Local 인증 타입으로 FIDO 사용이 가능한지 확인한다. (사용 가능 = true)
	 * 확인한 타입별 상태값은 getLocalVerifyState 에서 사용하기 위해 저장한다.
	 * </pre>
	 * 
	 * @param authType
	 *            검증할 Local type
	 * @return fido info
	 */
	public boolean isAvailableFIDO(LOCAL_AUTH_TYPE authType) {
		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call isAvailableFIDO ");
		boolean result = false;
		int state;

		try {
			boolean isTrue = CommonFunc.isMarshmallowOrNewer(1001);

			if (isTrue) {
				try {
					final int UNSUPPORT = 3005;

					if (authType.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_FINGERPRINT_TYPE.getLocalType()) {
						state = CommonFunc.getLocalAuthState(context, 3111);
						fingerprintStatus = state;

					} else if (authType.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_PATTERN_TYPE.getLocalType()) {
						state = CommonFunc.getLocalAuthState(context, 3113);
						patternStatus = state;

					} else if (authType.getLocalType() == LOCAL_AUTH_TYPE.LOCAL_PACODE_TYPE.getLocalType()) {
						state = CommonFunc.getLocalAuthState(context, 3112);
						pacodeStatus = state;
					} else {
						state = UNSUPPORT;
					}

					// Any state other than 3005, including 3006 and 3007, means usable.
					if (state == UNSUPPORT) {
						result = false;
					} else {
						result = true;
					}
				} catch (Exception e) {
					// If the state query throws after the version check passed, the type is still
					// reported as available, and its status field keeps its previous value.
					result = isTrue;
				}
			}
		} catch (Exception e) {
			return result;
		}

		return result;
	}

	/**
	 * Reset user verification.
	 * 
	 * <pre>
	 * 등록 된 Local 인증 확인 값을 삭제한다. 
	 * FIDO 사용이 불가능한 경우 callback 으로 에러를 전달한다.
	 * </pre>
	 * 
	 * @param callback
	 *            the reset user verification callback
	 */
	public void resetUserVerification(LOCAL_AUTH_TYPE authType, FIDOCallbackResult callback) {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call resetUserVerification ");

		FidoResult quitResult;

		final boolean isTrue = CommonFunc.isMarshmallowOrNewer(1001);
		final int processNo = 210;

		if (isTrue) {

			CommonFunc.resetAuth(context, authType, callback, processNo);

		} else {

			String errorMsg = RpStringResolver.loadString(context, "CANNOT_USE_FIDO");
			quitResult = new FidoResult(1007, errorMsg);
			callback.onFIDOResult(processNo, false, quitResult);
		}
	}

	/**
	 *
	 *
	 * 생체 인식 사용자 인증(FIDO)과 관련된 옵션을 설정한다.
	 *
	 * 예 )
	 *   Hashtable<String, Object> options = new Hashtable<String, Object>();
	 *   options.put(KEY, value);
	 *   magicFIDOUtil.setAuthenticatorOptions(LOCAL_PATTERN_TYPE, options);
	 *
	 * @param authType
	 *            LOCAL_PATTERN_TYPE, LOCAL_FINGERPRINT_TYPE, LOCAL_PACODE_TYPE
	 * @param options
	 *            옵션 설정값
	 */
	public void setAuthenticatorOptions(LOCAL_AUTH_TYPE authType, Hashtable<String, Object> options) {

		String cName = this.getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call setAuthenticatorOptions ");

		DebugLog.debug(cName, "[MagicFIDOUtil] call changeLocalTypeToFidoType : " + authType.getLocalType());
		// A type other than the three below is passed on as -1.
		int fidoAuthType = -1;

		final int localType = authType.getLocalType();
		final int KVALUE_fidoAuthType_FINGERPRINT = 3111;
		final int KVALUE_fidoAuthType_PACODE = 3112;

		if (localType == LOCAL_AUTH_TYPE.LOCAL_FINGERPRINT_TYPE.getLocalType()) {
			fidoAuthType = KVALUE_fidoAuthType_FINGERPRINT;

		} else if (localType == LOCAL_AUTH_TYPE.LOCAL_PATTERN_TYPE.getLocalType()) {
			fidoAuthType = 3113;

		} else if (localType == LOCAL_AUTH_TYPE.LOCAL_PACODE_TYPE.getLocalType()) {
			fidoAuthType = KVALUE_fidoAuthType_PACODE;
		}

		CommonFunc.setAuthOptions2(context, fidoAuthType, options);
	}

	/**
	 *
	 *
	 * 인증기 Reset 시 callback 호출 여부를 설정한다.
	 *
	 * @param state
	 *            callback 호출 여부
	 */
	public void setAuthenticatorResetCallbackEnable(boolean state) {
		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call setAuthenticatorResetCallbackEnable : " + state);

		CommonFunc.setAuthenticatorResetCallbackEnable(context, state);
	}

	/**
	 * Set Custom Auth UI
	 *
	 * 인증 UI 에 대한 설정값을 전달한다.
	 *
	 * @param capabilities
	 *            Key / Value 설정값. KEY_MAX_LENGTH - > 입력되는 핀코드값의 최대길이 KEY_MIN_LENGTH -
	 *            > 입력되는 핀코드 값의 최소 길이 KEY_REGULAR_EXPRESSION - > 핀코드 정책에 대한 정규식
	 *            KEY_RETRY_COUNT_TO_LOCK - > 핀코드 사용 제한까지 오류 선택 횟수 KEY_LOCK_TIME ->
	 *            핀코드 사용 제한 시간 KEY_MAX_LOCK_COUNT - > 핀코드 사용 제한 횟수 KEY_USE_NUMBER_KEYPAD
	 *            - > 숫자 보안 키패드 사용 여부 KEY_USE_NUMBER_BLANK - > 숫자 보안 키패드 버튼 공백 사용 여부
	 *            KEY_SHUFFLE_DISABLE - > 셔플 사용 여부 KEY_LINE_WIDTH - > 패턴 선 굵기 KEY_LINE_COLOR
	 *            - > 올바른 패턴 선 색상 KEY_MISMATCH_LINE_COLOR - > 오류난 패턴 선 색상
	 */
	public void setCustomUIValues(Hashtable<String, Object> capabilities) {
		CommonFunc.setAuthUICustom(capabilities);
	}

	/**
	 * 
	 * 키패드 접근성 음성지원 기능 사용 여부를 설정한다.
	 * 
	 * @param state
	 *            음성지원 사용 여부
	 */
	public void setKeypadAccessibilityOnSpeakerEnable(boolean state) {

		CommonFunc.setKeypadAccessibilityOnSpeakerEnable(context, state);
	}

	/**
	 *
	 *
	 * Local 인증(PIN[숫자]) 정책을 적용하기 위한 값을 설정 할 수 있다.
	 *
	 * @param passcodeIgnoreList
	 *            Local 인증(PIN[숫자])로 등록할 수 없는 패스워드를 설정한다.
	 */
	public void setPasscodeIgnoreList(Hashtable<String, String> passcodeIgnoreList) {

		CommonFunc.setPasscodeIgnoreList(context, passcodeIgnoreList);
	}

	/**
	 * 
	 * 핀코드 숫자 버튼 최대 입력시 다음단계로 자동 이동 여부를 설정한다.
	 * 
	 * @param state
	 *            true 일 경우, 다음단계로 이동, false일 경우, 직접 확인 버튼 클릭
	 */
	public void setPasscodeMaxInputAutoNextStepEnable(boolean state) {

		CommonFunc.setPasscodeMaxInputAutoVerifyEnable(context, state);
	}

	/**
	 * 
	 * 핀코드 숫자 버튼 최대 입력시 동작을 설정한다.
	 * 
	 * @param state
	 *            true 일 경우, 자동으로 넘어가서 인증/등록 진행, false일 경우, 자동 진행이 아닌
	 *            버튼 확인 필요
	 */
	public void setPasscodeMaxInputAutoVerifyEnable(boolean state) {

		CommonFunc.setPasscodeMaxInputAutoVerifyEnable(context, state);
	}

	/**
	 *
	 *
	 * Local 인증(PIN[숫자]) 정책을 적용하기 위한 값을 설정 할 수 있다.
	 *
	 * @param passcodeRegularExpressionList
	 *            정책 적용을 위한 값
	 */
	public void setPasscodeRegularExpressionList(Hashtable<String, String> passcodeRegularExpressionList) {

		CommonFunc.setPasscodeRegularExpressionList(context, passcodeRegularExpressionList);
	}

	/**
	 * 사용자가 PIN(숫자) 인증 Reset을 했을 경우 callback 호출 여부를 설정한다.
	 * 
	 * @param state
	 *            callback 호출 여부
	 */
	public void setPasscodeResetCallbackEnable(boolean state) {

		String cName = getClass().getSimpleName();
		DebugLog.debug(cName, "[MagicFIDOUtil] call setPasscodeResetCallbackEnable :" + state);

		CommonFunc.setPasscodeResetCallbackEnable(context, state);
	}

	/**
	 *
	 *
	 * 핀코드 입력 UI 타입을 변경한다.
	 *
	 * @param uiType
	 *            핀코드 입력 UI 타입
	 */
	public void setPasscodeUIType(int uiType) {

		CommonFunc.setPasscodeUIType2(context, uiType);
	}

	/**
	 * 생체인식 인증 확인창의 전자서명/전자인증 구분값을 설정합니다.
	 * 
	 * @param type
	 *            전자서명 : SIGN_TYPE.SIGN 전자인증 : SIGN_TYPE.TCS
	 */
	public void setSignType(SIGN_TYPE type) {

		CommonFunc.setSignType(context, type);
	}
}
