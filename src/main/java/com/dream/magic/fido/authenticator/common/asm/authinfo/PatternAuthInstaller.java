/*
 * Installs and removes the pattern authenticator by passing its fixed AAID and display values to
 * DreamFingerAuthInfo, returning that call's boolean result unchanged.
 */
package com.dream.magic.fido.authenticator.common.asm.authinfo;

import android.content.Context;

/**
 * 패턴 인증장치(0020#A701) 설치
 */
public class PatternAuthInstaller {

	public static boolean install(Context ctx) {
		return DreamFingerAuthInfo.install(ctx, "0020#A701", 128, "Pattern", "패턴 인증장치");
	}

	public static boolean uninstall(Context ctx) {
		return DreamFingerAuthInfo.uninstall(ctx, "0020#A701");
	}
}
