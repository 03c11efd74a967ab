package com.dream.magic.fido.authenticator.local.kfido;

import com.dream.magic.fido.uaf.protocol.kfido.KCertificateInfo;

import java.io.Serializable;

/**
 * FIDO 에 등록된 서명용 인증서 정보 (KCertificateInfo 와 그 인증서가 등록된 인증장치 AAID)
 */
public class KFIDOCertInfo extends KCertificateInfo implements Serializable {

	private String fidoAAID;

	public String getFidoAAID() {
		return fidoAAID;
	}

	public void setFidoAAID(String fidoAAID) {
		this.fidoAAID = fidoAAID;
	}
}
