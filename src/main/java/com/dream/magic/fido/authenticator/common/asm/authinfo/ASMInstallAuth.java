/*
 * Installs and removes authenticator records by AAID, sending each known AAID string to its
 * installer class, and asks AuthWrapper whether a user-verification type is in a state that allows
 * installation. uninstallAuthenticatorInfoAll clears the default shared preferences and then
 * resets the authenticator and ASM databases.
 */
package com.dream.magic.fido.authenticator.common.asm.authinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.lib_authwrapper.AuthWrapper;

public class ASMInstallAuth {

	// Byte 배열을 16진수 문자열로 변환
	public static String byteArrayToHex(byte[] bytes) {
		// Each byte becomes two lowercase hex digits, masked with 0xff so negative bytes print as
		// 00 to ff; e.g. {0x0A, (byte)0xFF} gives "0aff". The builder is presized to twice the
		// array length.
		StringBuilder sb = new StringBuilder(bytes.length << 1);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// AAID에 해당하는 Authenticator 정보를 설치
	public static boolean installAuthenticatorInfo(Context ctx, String aaid) {
		// Matching ignores case, and an AAID that matches none of the four strings returns false.
		if (aaid.equalsIgnoreCase("0020#A101"))
			return DreamFingerAuthInfo.installAuthenticator(ctx);
		if (aaid.equalsIgnoreCase("0020#A201"))
			return AuthenticatorInstaller.register(ctx);
		if (aaid.equalsIgnoreCase("0020#A701"))
			return PatternAuthInstaller.install(ctx);
		if (aaid.equalsIgnoreCase("0020#A301"))
			return AuthenticatorInstaller2.install(ctx);
		return false;
	}
	
	// 각 Authenticator 정보들을 레지스터하는 과정
	public static void installAuthenticatorInfoAll(Context ctx) {
		// Runs three of the four installers that installAuthenticatorInfo can reach and ignores
		// their results; the 0020#A301 installer is not called here.
		DreamFingerAuthInfo.installAuthenticator(ctx);
		AuthenticatorInstaller.register(ctx);
		PatternAuthInstaller.install(ctx);
	}
	
	// 인증 상태가 201 또는 202이면 true 반환합니다.
	public static boolean isAvailableInstallAuth(Context ctx, int intUv) {
		// Only ClassNotFoundException is caught; any status other than 201 or 202 from
		// checkAuthState gives false.
		try {
			String strFinger = AuthWrapper.key_fingerprint;
			
			AuthWrapper auth = new AuthWrapper(ctx, null);
			auth.setUserVerificationType(intUv);
			int n_res = auth.checkAuthState();
 
			if (n_res == 201 || n_res == 202)
				return true;
		} catch (ClassNotFoundException e) {
			FidoLog.debug("ASMInstallAuth", "라이브러리 없음");
		}
		return false;
	}


	// AAID에 해당하는 Authenticator 정보를 제거
	public static boolean uninstallAuthenticatorInfo(Context ctx, String aaid) {
		if (aaid.equalsIgnoreCase("0020#A101"))
			return DreamFingerAuthInfo.uninstallAuthenticator(ctx);
		if (aaid.equalsIgnoreCase("0020#A201"))
			return AuthenticatorInstaller.unregister(ctx);
		if (aaid.equalsIgnoreCase("0020#A701"))
			return PatternAuthInstaller.uninstall(ctx);
		if (aaid.equalsIgnoreCase("0020#A301"))
			return AuthenticatorInstaller2.uninstall(ctx);
		return false;
	}

	public static void uninstallAuthenticatorInfoAll(Context ctx) {
		// shared preference 초기화
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = pref.edit();
		// clear removes every key in the app's default preferences, not just authenticator
		// entries, and commit writes them synchronously.
		editor.clear();
		editor.commit();
		
		// Preferences are already cleared at this point; if the auth DB reset throws, the ASM DB
		// reset is skipped and the error is only logged.
		try {
			AuthDBHelper auth_db = AuthDBHelper.getInstance(ctx);
			auth_db.onResetAuthDB();
			ASMDBHelper asm_db = ASMDBHelper.getInstance(ctx);
			asm_db.onResetAsmDB();
		} catch (Exception e) {
			FidoLog.debug("ASMInstallAuth", e.getMessage());
		}
		
	}
	
}
