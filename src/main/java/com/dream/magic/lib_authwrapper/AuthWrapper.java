package com.dream.magic.lib_authwrapper;

import android.content.Context;
import android.os.Handler;

import com.dream.magic.lib_authwrapper.util.CheckAuthTime;
import com.dream.magic.lib_fingerauth.FingerPrintCallBack;
import com.dream.magic.lib_fingerauth.FingerPrintVerify;
import com.soltato.etc.DSCallBack;
import com.soltato.lib_passcode.Passcode_Auth;
import com.soltato.lib_passcode.Passcode_CallBack;
import com.soltato.pattern.DSPattern;

import java.util.Hashtable;

/**
 * 인증 모듈의 호출 방법 및 설정을 관리하는 클래스
 * 
 */
public class AuthWrapper {
	public final static String key_fingerprint = "fingerprint"; //$NON-NLS-1$
	public final static String key_passcode = "passcode"; //$NON-NLS-1$
	public final static String key_pattern = "pattern"; //$NON-NLS-1$

	private Context context = null;

	/**
	 * Holds 101 (0x65, fingerprint), 103 (0x67, passcode) or 104 (0x68, pattern). Every request
	 * method switches on this value and does nothing for any other value.
	 */
	private int verificationType = 0;
	private Auth_callback authCallback = null;

	// Passcode
	private static int passcodeMaxTryCount = 5;
	/**
	 * These passcode and pattern settings are static, so a value set through any instance applies
	 * to every instance created later.
	 */
	private static int passcodeLockTime = 30;
	private static int passcodeMaxLockCount = 0;
	private static boolean useNumKeypad = false;
	private static boolean shuffleDisable = false;
	private static boolean useNumBlank = false;
	private static int minLength = 0;
	private static int maxLength = 256;
	private static int passcodeUIType = Passcode_Auth.FIDO_PASSCODE_NORMAL;
	private static boolean authenticatorResetEnable = false;
	private static boolean passcodeResetEnable = false;
	private static boolean passcodeAutoVerifyEnable = false;
	private static String passcodeRegularExpression = null;
	private static Hashtable passcodeIgnoreList = null;
	private static Hashtable passcodeRegularExpressionList = null;
	private static Hashtable patternUICustom = null;		// Pattern UI 설정
	private static Hashtable fingerUICustom = null;			// FingerPrint UI 설정
	private static Hashtable passcodeUICustom = null;		// Passcode UI 설정
	private static float lineWidth = 0;
	private static String missLineColor = null;
	private static String lineColor = null;
	private static boolean keypadAccessibilityOnSpeakerEnable = false;
	private Passcode_Auth passCodeAuth = null;
	private Passcode_CallBack passcodeCallBack = null;

	// FingerPrint
	private FingerPrintVerify fingerPrintVerify = null;
	private FingerPrintCallBack fingerPrintCallBack = null;

	// Pattern
	private static int patternMaxTryCount = 5;
	private static int patternLockTime = 30;
	private static int patternMaxLockCount = 0;
	private DSPattern dsPattern = null;
	private DSCallBack dsPatternCallback = null;

	// 전체화면 구분 타입
	public static int fullScreen_none = 0;
	public static int fullScreen_full = 1;
	public static int fullScreen_dialog = 2;

	// Authenticator 화면 리스너
	private static ShowAuthViewCallback showAuthViewCallback = null;

	// AuthWrapper 옵션명(JSON)
	public final String KEY_RETRY_COUNT_TO_LOCK = "KeyRetryCountToLock"; //$NON-NLS-1$
	public final String KEY_LOCK_TIME = "KeyLockTime"; //$NON-NLS-1$
	public final String KEY_MIN_LENGTH = "KeyMinLength"; //$NON-NLS-1$
	public final String KEY_MAX_LENGTH = "KeyMaxLength"; //$NON-NLS-1$
	public final String KEY_MAX_LOCK_COUNT = "KeyMaxLockCount";
	public final String KEY_USE_NUMBER_KEYPAD = "keyUseNumKeypad"; //$NON-NLS-1$
	public final String KEY_REGULAR_EXPRESSION = "KeyRegularExpression"; //$NON-NLS-1$
	public final String KEY_LINE_WIDTH = "keyLineWidth";
	public final String KEY_LINE_COLOR = "KeyLineColor";
	public final String KEY_MISMATCH_LINE_COLOR = "KeyMisMatchLineColor";
	public final String KEY_SHUFFLE_DISABLE = "keyShuffleDisable"; //$NON-NLS-1$
	public final String KEY_USE_NUMBER_BLANK = "keyUseNumberBlank"; //$NON-NLS-1$

	// fingerprint 상태 값 설정
	private boolean fingerStateCheck = false;
	private String fingerStateMessage = null;

	// 전체화면 설정
	private int fullScreenType = 0;

	/**
	 * 생성자
	 * @param context_ context
	 * @param authCallback_ 인증 결과를 받기 위한 콜백 리스너
	 */
	public AuthWrapper(Context context_, Auth_callback authCallback_) {
		context = context_;
		authCallback = authCallback_;
	}

	/**
	 * 지문 인증 수행시 지문 변경이 발생했을시 변경된 지문 정보를 출력할지 여부 설정
	 * @param bValue 변경된 지문 정보 출력 여부 값
	 * @param message 변경된 지문 정보 메시지
	 */
	public void setFingerStateCheck(boolean bValue, String message) {
		fingerStateMessage = message;
		fingerStateCheck = bValue;
	}

	/**
	 * 인증 단말 사용자 입력 화면의 전체화면 설정 값
	 * @param fullScreenType 인증 단말 사용자 입력 화면의 전체화면 설정 값
	 * <br>fullScreen_none = 0;<br>fullScreen_full = 1;<br>fullScreen_dialog = 2;
	 */
	public void setFullScreenType(int fullScreenType) {
		// Read when setUserVerificationType builds the fingerprint or pattern module, and again by
		// showAuthView, so set it before both.
		this.fullScreenType = fullScreenType;
	}

	/**
	 * 패스코드 키패드의 스피커 접근성 사용 여부 설정
	 * @param enable
 	 */
	public void setKeypadAccessibilityOnSpeakerEnable(boolean enable) {
		keypadAccessibilityOnSpeakerEnable = enable;
	}

	/**
	 * 지문스캔 화면, 패스코드 화면, 패턴 패스코드화면을 호출하고 나서의 동작을 위한 Callback 함수
	 * @param callback
	 */
	public void setShowAuthViewCallback(ShowAuthViewCallback callback) {
		showAuthViewCallback = callback;
	}

	/**
	 * 사용자 인증 처리 수행시 lockTime을 몇 초로 설정할 것인지 지정하는 함수
	 * @param type 인중타입
	 * <br>VERIFY_FINGER = 0x65;<br>VERIFY_PASSCODE = 0x67;<br>VERIFY_PATTERN = 0x68;
	 * @param time 설정할 최대 잠금 시간 값(초 단위)
	 */
	public void setLockTime(int type, int time) {
		// Only passcode (103) and pattern (104) store a lock time. Fingerprint, unknown types and
		// times of 0 or less are ignored.
		if(time>0) {
			switch (type) {
				case 103:
					passcodeLockTime = time;
					break;
				case 104:
					patternLockTime = time;
					break;
			}
		}
	}

	/**
	 * 인증 단말 사용자가 입력한 최소 입력 자릿수 정보 설정 함수
	 * @param value 최소 입력 자릿수 값
	 */
	public void setMinLength(int value) {
		// A minimum of 0 is accepted, while setMaxLength needs at least 1.
		if(value>=0) {
			minLength = value;
		}
	}

	/**
	 * 인증 단말 사용자가 입력한 최대 입력 자릿수 정보 설정 함수
	 * @param value 최대 입력 자릿수 값
	 */
	public void setMaxLength(int value) {
		if(value>0) {
			maxLength = value;
		}
	}

	/**
	 * 인증 처리 실패시 잠금처리 된 후 몇번 인증 재시도시 단말을 잠글 것인지 설정하는 함수
	 * @param type 입증타입
	 * <br>VERIFY_FINGER = 0x65;<br>VERIFY_PASSCODE = 0x67;<br>VERIFY_PATTERN = 0x68;
	 * @param count 최대 잠금 횟수
	 */
	public void setMaxLockCount(int type, int count) {
		// As in setLockTime, only 103 and 104 are stored, and counts below 1 are ignored.
		if(count>0) {
			switch (type) {
				case 103:
					passcodeMaxLockCount = count;
					break;
				case 104:
					patternMaxLockCount = count;
					break;
			}
		}
	}

	/**
	 * 패스코드로 인증시 정규식 검사를 위한 설정
	 * @param passcodeRegularExpression - 패스코드 유효성 체크를 위한 정규식
	 */
	public void setPasscodeRegularExpression(String passcodeRegularExpression) {
		AuthWrapper.passcodeRegularExpression = passcodeRegularExpression;
	}
	
	/**
	 * 패스코드로 인증시 사용할 정규식 목록 설정
	 * @param passcodeRegularExpressionList 패스코드 정규식 목록
	 */
	public void setPasscodeRegularExpressionList(Hashtable passcodeRegularExpressionList) {
		AuthWrapper.passcodeRegularExpressionList = passcodeRegularExpressionList;
	}
	
	/** 패스코드 입력시 비정상 패스코드(사용자가 입력한)와 일치하는지 여부에 대한 Check 설정
	 * @param passcodeIgnoreList 비정상 패스코드 목록
	 */
	public void setPasscodeIgnoreList(Hashtable passcodeIgnoreList) {
		AuthWrapper.passcodeIgnoreList = passcodeIgnoreList;
	}
	
	
	/**
	 * 패스코드 자동 검증 사용 여부 설정
	 * @param bValue 자동 검증 사용 여부
	 */
	public void setPasscodeAutoVerifyEnable(boolean bValue) {
		passcodeAutoVerifyEnable = bValue;
	}

	/**
	 * 패스코드 입력화면 UI 타입 설정 함수
	 * @param context context
	 * @param type UI 구분 타입
	 */
	public void setPasscodeUIType(Context context, int type) {
		passcodeUIType = type;
	}

	/**
	 * 사용자 인증 화면시 리셋 버튼 사용 여부 설정 함수
	 * @param bValue 사용자 인증 화면시 리셋 버튼 사용 여부 값
	 */
	public void setPasscoeResetEnable(boolean bValue) {
		passcodeResetEnable = bValue;
	}

	/**
	 * 인증 result 함수에 넘어오는 Auth Reset 수행시 Reset Code를 넘길지 여부 설정 함수
	 * @param bValue 인증 result 함수에 넘어오는 Auth Reset 수행시 Reset Code를 넘길지 여부 값
	 */
	public void setAuthenticatorResetEnable(boolean bValue) {
		authenticatorResetEnable = bValue;
	}

	/**
	 * 사용자 인증 처리 수행시 maxRetryCount를 몇 회로 설정할 것인지 지정하는 함수
	 * @param type 인증 타입
	 * <br>VERIFY_FINGER = 0x65;<br>VERIFY_PASSCODE = 0x67;<br>VERIFY_PATTERN = 0x68;
	 * @param count 설정된 잠금 카운트 값
	 */
	public void setMaxTryCount(int type, int count) {
		// As in setLockTime, only 103 and 104 are stored, and counts below 1 are ignored.
		if(count>0) {
			switch (type) {
				case 103:
					passcodeMaxTryCount = count;
					break;
				case 104:
					patternMaxTryCount = count;
					break;
			}
		}
	}

	/**
	 * 요청 동작 타입을 받으나 사용하지 않음
	 * @param requestType 요청 타입
	 */
	@SuppressWarnings("unused")
	public void setRequestOpType(int requestType) {
	}

	//----------------------------------------------------------------------------------------

	/** AuthWrapper사용을 위한 옵션 설정
	 * @param emType 인증 타입
	 * <br>VERIFY_FINGER = 0x65;<br>VERIFY_PASSCODE = 0x67;<br>VERIFY_PATTERN = 0x68;
	 *
	 * @param jsonOptions 옵션명(KEY_*)과 값으로 구성된 Hashtable
	 */
	public void setAuthOptions(int emType, Hashtable jsonOptions) {
		// Values are cast to Integer, Boolean, Float or String, and a value of another type throws
		// ClassCastException. Options applied before the failing key stay set. Pass the same
		// emType that is later given to setUserVerificationType, because retry, lock and
		// lock-count options are stored per type.
		if(jsonOptions!=null) {
			// 인증 시도 허용 횟수
			if(jsonOptions.containsKey(KEY_RETRY_COUNT_TO_LOCK)) {
				Integer maxCount = (Integer)jsonOptions.get(KEY_RETRY_COUNT_TO_LOCK);
				setMaxTryCount(emType, maxCount);
			}
			// 인증 시도 허용 횟수 초과시 단말 잠금 시간
			if(jsonOptions.containsKey(KEY_LOCK_TIME)) {
				Integer maxTime = (Integer)jsonOptions.get(KEY_LOCK_TIME);
				setLockTime(emType, maxTime);
			}
			// 최소 자리수
			if(jsonOptions.containsKey(KEY_MIN_LENGTH)) {
				Integer minLength = (Integer)jsonOptions.get(KEY_MIN_LENGTH);
				setMinLength(minLength);
			}
			// 최대 자리수
			if(jsonOptions.containsKey(KEY_MAX_LENGTH)) {
				Integer maxLength = (Integer)jsonOptions.get(KEY_MAX_LENGTH);
				setMaxLength(maxLength);
			}
			// 인증 단말 잠금 카운트
			if(jsonOptions.containsKey(KEY_MAX_LOCK_COUNT)) {
				Integer maxLockCount = (Integer)jsonOptions.get(KEY_MAX_LOCK_COUNT);
				setMaxLockCount(emType, maxLockCount);
			}
			// 번호키패드 설정
			if(jsonOptions.containsKey(KEY_USE_NUMBER_KEYPAD)) {
				AuthWrapper.useNumKeypad =  (Boolean)jsonOptions.get(KEY_USE_NUMBER_KEYPAD);
			}
			// 패스코드 정규식 설정
			if(jsonOptions.containsKey(KEY_REGULAR_EXPRESSION)) {
				passcodeRegularExpression = (String)jsonOptions.get(KEY_REGULAR_EXPRESSION);
			}
			// 패턴 선두께
			if(jsonOptions.containsKey(KEY_LINE_WIDTH)) {
				// The value must be a Float; a Double or Integer fails the cast.
				float lineWidth = (Float)jsonOptions.get(KEY_LINE_WIDTH);
				AuthWrapper.lineWidth = lineWidth;
			}
			// 패턴 선색깔
			if(jsonOptions.containsKey(KEY_LINE_COLOR)) {
				AuthWrapper.lineColor = (String)jsonOptions.get(KEY_LINE_COLOR);
			}
			// 패턴 불일치 선색깔
			if(jsonOptions.containsKey(KEY_MISMATCH_LINE_COLOR)) {
				AuthWrapper.missLineColor = (String)jsonOptions.get(KEY_MISMATCH_LINE_COLOR);
			}
			// 번호키패드 랜덤위치 설정
			if(jsonOptions.containsKey(KEY_SHUFFLE_DISABLE)) {
				AuthWrapper.shuffleDisable =  (Boolean)jsonOptions.get(KEY_SHUFFLE_DISABLE);
			}
			// 번호키패드 공백키 설정
			if(jsonOptions.containsKey(KEY_USE_NUMBER_BLANK)) {
				AuthWrapper.useNumBlank =  (Boolean) jsonOptions.get(KEY_USE_NUMBER_BLANK);
			}
		}
	}

	/**
	 * 사용자 인증 수행 시 보여줄 UI 색깔 값 설정을 위해 JSON 형태로 전달
	 * @param jsonAuthUICustom 사용자 인증 수행 시 보여줄 UI 색깔 값 설정 JSON 값
	 */
	public static void setAuthUICustom(Hashtable jsonAuthUICustom) {
		// 지문
		fingerUICustom = (Hashtable)jsonAuthUICustom.get(AuthWrapper.key_fingerprint);

		// 패스코드
		passcodeUICustom = (Hashtable)jsonAuthUICustom.get(AuthWrapper.key_passcode);

		// 패턴
		patternUICustom = (Hashtable)jsonAuthUICustom.get(AuthWrapper.key_pattern);
	}

	/**
	 * AuthWrapper 객체로 전달한 인증 콜백 객체 리턴
	 * @param obj AuthWrapper 객체
	 * @return 인증 콜백 객체
	 */
	public static Auth_callback getAuthCallback(AuthWrapper obj) {
		return obj.authCallback;
	}

	/**
	 * @return authenticator UI 화면 진입 콜백 리스너
	 */
	public static ShowAuthViewCallback getShowAuthViewCallback() {
		return showAuthViewCallback;
	}

	/**
	 * Fingerprint outside full screen and pattern in dialog mode get the callback at once; every
	 * other case waits 800 ms. new Handler() binds to the calling thread's Looper, so this must
	 * run on a thread that has one, such as the main thread.
	 */
	private void showAuthView() {
		if(showAuthViewCallback!=null) {
			// 지문(전체화면 아님) 또는 패턴(다이얼로그)인 경우 바로 호출하고, 그 외에는 800ms 후에 호출
			if((verificationType==101 && fullScreenType!=fullScreen_full)
					|| (verificationType==104 && fullScreenType==fullScreen_dialog)) {

				showAuthViewCallback.onShowAuthenticatorView();
			} else {
				Handler handler = new Handler();
				handler.postDelayed(new ShowViewRunnable(this), 800);
			}
		}
	}

	/**
	 * AuthWrapper에서 사용자 검증에 관한 타입을 설정하기 위한 함수
	 * @param verifyType 인증 타입
	 * <br>VERIFY_FINGER = 0x65;<br>VERIFY_PASSCODE = 0x67;<br>VERIFY_PATTERN = 0x68;
	 */
	public void setUserVerificationType(int verifyType) throws ClassNotFoundException {
		// Builds the module for the chosen type from the current static settings. Passcode and
		// pattern retry, lock and length limits are fixed at this point, so setters and
		// setAuthOptions must be called first. An unknown type creates nothing, and later requests
		// then do nothing.
		verificationType = verifyType;

		switch(verifyType) {
			case 101:
				fingerPrintCallBack = new FingerPrintResultAdapter(this);
				fingerPrintVerify = new FingerPrintVerify(context, fingerPrintCallBack,
						fullScreenType);
				break;
			case 103:
				passcodeCallBack = new PasscodeResultAdapter(this);
				passCodeAuth = new Passcode_Auth(context, passcodeCallBack, 
						passcodeMaxTryCount, passcodeLockTime, minLength, maxLength);
				passCodeAuth.setPasscodeMaxLockCount(passcodeMaxLockCount);
				passCodeAuth.setUICustomValue(passcodeUICustom);
				passCodeAuth.setPasscodeUIType(passcodeUIType);
				// Keypad flags are passed only when true; false is never sent to the module.
				if(useNumKeypad) {
					passCodeAuth.setUseNumKeypadEnable(useNumKeypad);
				}
				if(shuffleDisable) {
					passCodeAuth.setShuffleDisableKeypad(shuffleDisable);
				}
				if(useNumBlank) {
					passCodeAuth.setUseNumBlankKeypadEnable(useNumBlank);
				}
				break;
			case 104:
				dsPatternCallback = new AuthPatternCallback(this);
				dsPattern = new DSPattern(context, dsPatternCallback, patternMaxTryCount, patternLockTime,
						fullScreenType);
				dsPattern.setMaxLockCount(patternMaxLockCount);
				dsPattern.setUICustomValue(patternUICustom);
				dsPattern.setPatternViewCustom(lineColor, missLineColor, lineWidth);
				break;
		}
	}
	
	/**
	 * 사용자 인증 강제 중지
	 */
	public void stopVerifyProcess() {
		// Only a fingerprint scan can be stopped; passcode and pattern ignore this call.
		if(verificationType==101) {
			fingerPrintVerify.stopFingerVerify();
		}
	}
	
	
	/**
	 *  인증 수행 상태를 체크하는 함수
	 * @return 인증 상태 결과값 코드(201, 202, 203, 301)
	 */
	public int checkAuthState() {

		// 301 is returned for an unknown type or for a module state not listed below. The other
		// codes are 201 registered, 202 expiring and 203 not registered.
		int state = 301;

		switch (verificationType) {
			case 101:
				switch(fingerPrintVerify.checkAuthState()) {
					case 100: // 미등록
						state = 203;
						break;
					case 101: // 만료 예정
						state = 202;
						// fingerUICustom reaches the fingerprint module only here, and only in
						// states 101 and 102. Run checkAuthState before reqVerify for the
						// fingerprint UI settings to apply.
						fingerPrintVerify.setUICustomValue(fingerUICustom);
						break;
					case 102: // 등록됨
						state = 201;
						fingerPrintVerify.setUICustomValue(fingerUICustom);
						break;
				}
				break;
			case 103:

				int passcodeState = passCodeAuth.getPassCodeState();
				switch(passcodeState) {
					case 100: // 미등록
						state = 203;
						break;
					case 101: // 만료 예정
						state = 202;
						break;
					case 102: // 등록됨
						state = 201;
						break;
				}
				break;
			case 104:
	            // The pattern module gives no not-registered result, so false maps to 202.
	            boolean result = dsPattern.getPatternState();
	            if(result) {
	                state = 201;
	            } 
	            else
	                state = 202;
				break;
		}

		return state;
	}
	
	/**
	 * 사용자 검증을 위한 동작을 수행하는 함수(ex. 지문점검, 패스코드점검, 패턴점검 등)
	 */
	public void reqVerify() {
		switch (verificationType) {
			case 101: // 0x65는 생체 인증 구분(지문)
				// The timing started here is ended by timeEnd in the fingerprint and passcode
				// result adapters.
				CheckAuthTime.timeStart(true);
				fingerPrintVerify.setFingerStateCheck(fingerStateCheck, fingerStateMessage);
				fingerPrintVerify.reqVerify();
				break;
			case 103: // 0x67은 패스코드 인증 구분
				CheckAuthTime.timeStart(true);
				passCodeAuth.setAutoVerify(passcodeAutoVerifyEnable);
				// Passcode offers reset if either reset flag is set, while pattern below follows
				// authenticatorResetEnable only.
				if(passcodeResetEnable || authenticatorResetEnable) {
					passCodeAuth.setResetCallbackEnable(true);
				} else {
					passCodeAuth.setResetCallbackEnable(false);
				}
				
				passCodeAuth.setKeypadAccessibilityOnSpeakerEnable(keypadAccessibilityOnSpeakerEnable);
				
				passCodeAuth.verifyPassCode();
				break;
			case 104: // 0x68은 패턴 인증 방식 구분
				CheckAuthTime.timeStart(true);
				dsPattern.setResetCallbackEnable(authenticatorResetEnable);
				
				dsPattern.verifyPattern();
				break;
		}
		
		// Called for every type, after the module has been asked to start.
		showAuthView();
	}

	/**
	 * 사용자 검증을 위해 [등록] 수행을 위한 동작을 수행하는 함수(ex. 사용자 등록을 위한 지문등록, 패스코드등록, 패턴등록 등)
	 */
	public void reqRegVerification() {
		switch (verificationType) {
			case 101: // 0x65는 생체 인증 구분(지문)
				CheckAuthTime.timeStart(true);
				fingerPrintVerify.reqRegVerification();
				break;
			case 103: // 0x67은 패스코드 인증 구분
				CheckAuthTime.timeStart(true);
				passCodeAuth.setAutoVerify(passcodeAutoVerifyEnable);
				// The regular expression and ignore lists reach the module only on registration
				// and change, never on verify.
				passCodeAuth.setPasscodeRegularExpression(passcodeRegularExpression);
				passCodeAuth.setPasscodeRegularExpressionList(passcodeRegularExpressionList);
				passCodeAuth.setPasscodeIgnoreList(passcodeIgnoreList);
				passCodeAuth.setKeypadAccessibilityOnSpeakerEnable(keypadAccessibilityOnSpeakerEnable);
				
				passCodeAuth.registerPassCode();
				break;
			case 104: // 0x68은 패턴 인증 방식 구분
				CheckAuthTime.timeStart(true);
				
				dsPattern.registerPattern();
				break;
		}
		
		showAuthView();
	}

	/**
	 * 사용자가 재등록을 위해 변경을 수행하는 함수(기등록 PIN번호 체크, 기등록 패턴패스코드 체크 등)
	 */
	public void reqAuthChangeValue() {
		// Fingerprint has no change flow here. Unlike verify and register, this method does not
		// call showAuthView.
		switch (verificationType) {
			case 103: // 0x67은 패스코드 인증 구분
				CheckAuthTime.timeStart(true);
				passCodeAuth.setAutoVerify(passcodeAutoVerifyEnable);
				passCodeAuth.setPasscodeRegularExpression(passcodeRegularExpression);
				passCodeAuth.setPasscodeRegularExpressionList(passcodeRegularExpressionList);
				passCodeAuth.setPasscodeIgnoreList(passcodeIgnoreList);
				passCodeAuth.setKeypadAccessibilityOnSpeakerEnable(keypadAccessibilityOnSpeakerEnable);
				
				passCodeAuth.changePassCode();
				
				break;
			case 104: // 0x68은 패턴 인증 방식 구분
				CheckAuthTime.timeStart(true);
				
				dsPattern.changePattern();
				break;
		}
	}

	/**
	 * 사용자 검증을 위해 '등록'한 인증 정보를 삭제하기 위한 함수
	 */
	public void resetAuth() {
		// Only passcode and pattern data is deleted here; fingerprint is ignored.
		switch (verificationType) {
			case 103:
				if(passCodeAuth!=null) {
					passCodeAuth.deletePassCode();
				}
				break;
			case 104:
				if(dsPattern!=null) {
					dsPattern.deletePattern();
				}
				break;
		}
	}


}
