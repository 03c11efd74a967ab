/*
 * Immutable holder for a certificate that is ready for registration: the signing certificate, its
 * decrypted private key and the optional KM certificate. KCertInfo.getKRegCert creates it.
 */
package com.dream.magic.fido.authenticator.local.kfido;

import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

/**
 * 등록에 쓰는 사용자 인증서: 서명용 인증서와 (비밀번호로 푼) 개인키, 있으면 암호용(KM) 인증서
 */
public class KRegCert {

	private final X509Certificate signCert;
	private final PKCS8PrivateKeyInfo signPriKey;
	/**
	 * Null when no KM certificate was supplied.
	 */
	private final X509Certificate kmCert;

	public KRegCert(X509Certificate signCert, PKCS8PrivateKeyInfo signPriKey, X509Certificate kmCert) {
		this.signCert = signCert;
		this.signPriKey = signPriKey;
		this.kmCert = kmCert;
	}

	public X509Certificate getSignCert() {
		return signCert;
	}

	public PKCS8PrivateKeyInfo getSignPriKey() {
		return signPriKey;
	}

	public X509Certificate getKmCert() {
		return kmCert;
	}
}
