/*
 * Installs and removes the passcode authenticator by passing its AAID, user-verification value 4
 * and labels to DreamFingerAuthInfo's shared install and uninstall.
 */
package com.dream.magic.fido.authenticator.common.asm.authinfo;

import android.content.Context;

/**
 * 비밀번호 인증장치(0020#A201) 설치
 */
public class AuthenticatorInstaller {

	public static boolean register(Context ctx) {
		return DreamFingerAuthInfo.install(ctx, "0020#A201", 4, "Passcode", "비밀번호 인증장치");
	}

	public static boolean unregister(Context ctx) {
		return DreamFingerAuthInfo.uninstall(ctx, "0020#A201");
	}
}
