/*
 * Ties each of the three local user-verification kinds to its integer code from MAGIC_FIDO_TYPE,
 * which getLocalType hands back unchanged.
 */
package com.dream.magic.fido.rpsdk.client;

import com.dream.magic.fido.rpsdk.util.MAGIC_FIDO_TYPE;

/**
 * 로컬 사용자 인증 종류 (지문, 비밀번호, 패턴)
 */
public enum LOCAL_AUTH_TYPE {
	LOCAL_FINGERPRINT_TYPE(MAGIC_FIDO_TYPE.LOCAL_FINGERPRINT_TYPE),
	LOCAL_PACODE_TYPE(MAGIC_FIDO_TYPE.LOCAL_PASSCODE_TYPE),
	LOCAL_PATTERN_TYPE(MAGIC_FIDO_TYPE.LOCAL_PATTERN_TYPE);

	private final int localType;

	LOCAL_AUTH_TYPE(int localType) {
		this.localType = localType;
	}

	public int getLocalType() {
		return localType;
	}
}
