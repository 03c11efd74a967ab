/*
 * Shared constants. The integers code authenticator types, user states and registration or
 * authentication states. The strings are the result codes that the pattern callback passes to its
 * register and verify results.
 */
package com.dream.magic.lib_authwrapper.util;

public class AuthUtill {
	
	public static final int    AUTH_PASSCODE   = 103;
	public static final int    AUTH_FINGER   = 101;
	public static final int    AUTH_VOICE    = 102;
	public static final int    AUTH_PATTERN    = 104;
	public static final int    STATE_ABLE_USER = 201;
	public static final int    STATE_NEED_REGI_AUTH = 202; 	// 비교를 위한 인증기 등록이 필요함
	public static final int    STATE_UNABLE_USER = 203; 
	/**
	 * SUCCESS shares value 0 with STATE_REG, and USER_CANCEL shares 1 with STATE_AUTH. The value
	 * alone doesn't tell which group a code came from.
	 */
	public static final int    SUCCESS   = 0;
	public static final int    USER_CANCEL = 1;

	public static final int    INVALID_AUTH_TYPE = 301;		// 설정되지 않는 인증기 타입.
	public static final int    STATE_REG   = 0;
	public static final int    STATE_AUTH    = 1;
	
	
	
	/**
	 * Each string constant's value equals its own name, so a logged or compared result reads the
	 * same as the constant.
	 */
	public static final String AuthResult_Success        = "AuthResult_Success";
	public static final String AuthResult_UserCancel     = "AuthResult_UserCancel";
	public static final String AuthResult_VerifyFail     = "AuthResult_VerifyFail";
	public static final String AuthResult_RegiFail       = "AuthResult_RegiFail";
	public static final String AuthResult_TimeOut        = "AuthResult_TimeOut";
	public static final String AuthResult_ResetCallback  = "AuthResult_ResetCallback";
	public static final String AuthResult_FingerLock     = "AuthResult_FingerLock";
	public static final String AuthResult_FingerChange   = "AuthResult_FingerChange";
	public static final String AuthResult_Locking_Wait   = "AuthResult_Locking_Wait";
	public static final String AuthResult_MaxLockCountOver   = "AuthResult_MaxLockCountOver";	// Max Lock Count 초과
	public static final String AuthResult_IngnoreMaxLockCountSet   = "AuthResult_IngnoreMaxLockCountSet";	// Ingnore Max Lock Count Setting 됨
	
}
