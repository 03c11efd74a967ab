package com.dream.magic.fido.rpsdk.client;

/**
 * 생체인식 인증 확인창의 구분 (전자서명 / 전자인증)
 */
public enum SIGN_TYPE {
	SIGN(1),
	TCS(2);

	private final int signType;

	SIGN_TYPE(int signType) {
		this.signType = signType;
	}

	public int getSignType() {
		return signType;
	}
}
