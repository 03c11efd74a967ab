/*
 * Shared static registry of ASM connections found by discovery. Each GetInfo request code
 * 0x08000000 + n places its connection in slot n. Lookups scan the slots in index order, skipping
 * empty ones. The public counters are cleared together with the slots.
 */
package com.dream.magic.fido.client;

import android.content.Intent;

import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;

import java.util.Vector;

/**
 * 발견(discovery)한 ASM 연결들과 요청/응답 개수. GetInfo 요청 코드 0x08000000 + n 의 n 번째 연결이 그 응답을 받는다.
 */
public class ASMSessionRegistry {

	private static final String TAG = "ASMManager";
	/**
	 * Slots can be null where no request code has registered yet.
	 */
	private static final Vector<ASMConnection> sessions = new Vector<ASMConnection>();

	/**
	 * This class only zeroes these counters in clear; AsmManager.isAsmReady compares
	 * availableASMCount with currentAsmCount.
	 */
	public static int availableASMCount = 0;
	public static int discoveryResultCount = 0;
	public static int currentAsmCount = 0;
	public static int availableAppRegisterCount = 0;
	public static int appRegisterResultCount = 0;
	public static int regInfoRecvCount = 0;

	public static Vector<ASMConnection> getSessions() {
		return sessions;
	}

	public static Vector<ASMConnection> getConnections() {
		// Returns the same vector as getSessions.
		return sessions;
	}

	/** GetInfo 요청 코드(0x08000000 + n)에 그 intent 의 연결을 둔다. */
	public static void registerIntent(int requestCode, Intent intent) {
		// Request code 0x08000002 gives index 2: an empty vector grows to three null slots, then
		// slot 2 gets a new connection. A code below 0x08000000 gives a negative index, and set
		// then throws ArrayIndexOutOfBoundsException.
		int index = requestCode - 0x08000000;
		FidoLog.debug(TAG, "registerIntent : " + index);
		while (sessions.size() <= index) {
			sessions.add(null);
		}
		// Re-registering a slot replaces the earlier connection and its authenticators and
		// registrations.
		sessions.set(index, new ASMConnection(intent));
	}

	public static ASMConnection getConnection(AuthenticatorInfo ai) {
		// The first connection in slot order that holds the authenticator wins.
		for (ASMConnection c : sessions) {
			if (c != null && c.hasAuthenticator(ai)) {
				return c;
			}
		}
		return null;
	}

	public static ASMConnection getConnectionByAAID(String aaid) {
		for (ASMConnection c : sessions) {
			if (c != null && c.getAuthenticatorIndexByAAID(aaid) != -1) {
				return c;
			}
		}
		return null;
	}

	/** 모든 연결의 인증장치 */
	public static AuthenticatorInfo[] getAllAuthenticators() {
		Vector<AuthenticatorInfo> all = new Vector<AuthenticatorInfo>();
		for (ASMConnection c : sessions) {
			if (c != null) {
				all.addAll(c.getAuthenticatorInfos());
			}
		}
		// Authenticators come in slot order, and duplicates across connections are kept.
		return all.toArray(new AuthenticatorInfo[0]);
	}

	/**
	 * Package-private; AsmManager.reset calls it together with the other resets.
	 */
	static void clear() {
		sessions.clear();
		availableASMCount = 0;
		discoveryResultCount = 0;
		currentAsmCount = 0;
		availableAppRegisterCount = 0;
		appRegisterResultCount = 0;
		regInfoRecvCount = 0;
	}
}
