/*
 * Installs and removes the voice authenticator through DreamFingerAuthInfo's shared routines, with
 * its AAID, user-verification value 8 and labels.
 */
package com.dream.magic.fido.authenticator.common.asm.authinfo;

import android.content.Context;

/**
 * 음성 인증장치(0020#A301) 설치
 */
public class AuthenticatorInstaller2 {

	public static boolean install(Context ctx) {
		return DreamFingerAuthInfo.install(ctx, "0020#A301", 8, "Voice", "음성 인증장치");
	}

	public static boolean uninstall(Context ctx) {
		return DreamFingerAuthInfo.uninstall(ctx, "0020#A301");
	}
}
