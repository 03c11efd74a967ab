/*
 * State for one ASM. It holds the intent used to call the ASM, the authenticators its GetInfo
 * returned, the authenticator the user selected, certificate info, and registrations keyed by
 * authenticator index. ASMSessionRegistry keeps one of these per slot and searches them by
 * authenticator or AAID.
 */
package com.dream.magic.fido.client;

import android.content.Intent;

import com.dream.magic.fido.client.asm.protocol.AppRegistration;
import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 한 ASM 과의 연결: ASM 을 부르는 intent, GetInfo 로 받은 인증장치들, 인증장치별 등록 정보
 */
public class ASMConnection {

	private final Intent intent;
	/**
	 * Raw GetInfo array; authenticatorInfos is the searchable copy rebuilt from it.
	 */
	private AuthenticatorInfo[] authenticators;
	private final Vector<AuthenticatorInfo> authenticatorInfos = new Vector<AuthenticatorInfo>();
	private final Hashtable<Integer, AppRegistration[]> appRegistrations = new Hashtable<Integer, AppRegistration[]>();
	private AuthenticatorInfo selected;
	private String certificateInfo;

	public ASMConnection(Intent intent) {
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}

	public void setAuthenticators(AuthenticatorInfo[] authenticators) {
		this.authenticators = authenticators;
		// The lookup vector is rebuilt right away, so searches reflect the new array.
		loadAuthenticatorInfos();
	}

	/** GetInfo 로 받은 인증장치 목록을 다시 읽는다. */
	public void loadAuthenticatorInfos() {
		// Clearing first keeps repeated calls from duplicating entries; a null array leaves the
		// vector empty.
		authenticatorInfos.clear();
		if (authenticators != null) {
			for (AuthenticatorInfo ai : authenticators) {
				authenticatorInfos.add(ai);
			}
		}
	}

	public Vector<AuthenticatorInfo> getAuthenticatorInfos() {
		return authenticatorInfos;
	}

	public boolean hasAuthenticator(AuthenticatorInfo ai) {
		// Matches by equals first, then by AAID ignoring case; ai must not be null because its
		// AAID is read when equals finds nothing.
		return authenticatorInfos.contains(ai) || getAuthenticatorIndexByAAID(ai.getAAID()) != -1;
	}

	/** aaid 인 인증장치의 index, 없으면 -1 */
	public Short getAuthenticatorIndexByAAID(String aaid) {
		for (AuthenticatorInfo ai : authenticatorInfos) {
			// A null aaid never matches, because equalsIgnoreCase(null) is false, so the result is
			// -1; the first matching authenticator wins.
			if (ai.getAAID() != null && ai.getAAID().equalsIgnoreCase(aaid)) {
				return ai.getAuthenticatorIndex();
			}
		}
		return (short) -1;
	}

	public void selectAuthenticator(AuthenticatorInfo ai) {
		selected = ai;
	}

	public AuthenticatorInfo getSelectedAuthenticator() {
		return selected;
	}

	public void setCertificateInfo(String certificateInfo) {
		this.certificateInfo = certificateInfo;
	}

	public String getCertificateInfo() {
		return certificateInfo;
	}

	public void setAppRegistrations(int authenticatorIndex, AppRegistration[] regs) {
		// Hashtable rejects null values, so passing null regs throws NullPointerException; a
		// second call for the same index replaces the earlier array.
		appRegistrations.put(authenticatorIndex, regs);
	}

	public AppRegistration[] getAppRegistrations(int authenticatorIndex) {
		// Null when no registrations were stored for that index.
		return appRegistrations.get(authenticatorIndex);
	}
}
