/*
 * Holds one user certificate while it is prepared for registration. parseKCertInfo first fills the
 * signing certificate, the still-encrypted signing key and an optional KM certificate.
 * verfiySignPriKey then decrypts that key with the user's password. Only after both steps succeed
 * does getKRegCert return a usable KRegCert. The KCertificate overloads read the signing
 * certificate again from a protocol object without touching this state.
 */
package com.dream.magic.fido.authenticator.local.kfido;

import android.content.Context;

import com.dream.magic.fido.authenticator.common.auth.command.KCertificateCmd;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.protocol.kfido.KCertificate;
import com.soltato.jcaos.exception.ConfirmPasswordException;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.util.encoders.Base64;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.File;
import java.nio.file.Files;

/**
 * K-FIDO 사용자 인증서: 등록/인증 명령의 인증서 정보(경로 또는 바이너리)에서 서명용 인증서와 암호화된 개인키를 읽고,
 * 사용자가 넣은 인증서 비밀번호로 개인키를 푼다. 결과 코드: 0 성공, 1001 인증서 없음, 1003 비밀번호 틀림, 9999 그 밖의 오류.
 */
public class KCertInfo {

	private static final String TAG = "KCertInfo";
	/**
	 * These file names are looked up inside the certificate folder when the certificate is
	 * delivered by path.
	 */
	private static final String SIGN_CERT_FILE = "signCert.der";
	private static final String SIGN_PRI_FILE = "signPri.key";
	private static final String KM_CERT_FILE = "kmCert.der";

	private final Context context;
	private X509Certificate signCert;
	/**
	 * Raw bytes of the signing key as read; they stay encrypted until verfiySignPriKey succeeds.
	 */
	private byte[] encSignPri;
	private X509Certificate kmCert;
	/**
	 * Set only by a successful verfiySignPriKey; getKRegCert returns null while it is unset.
	 */
	private PKCS8PrivateKeyInfo signPriKey;

	public KCertInfo(Context context) {
		this.context = context;
	}

	private static byte[] read(String dir, String name) throws Exception {
		File f = new File(dir, name);
		// A missing file yields null instead of an exception, so callers can report absence as
		// 1001.
		return f.exists() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** 경로로 받으면 그 폴더의 파일을, 바이너리로 받으면 base64 값을 읽는다. */
	private static byte[][] load(short deliveryType, String path, String cert, String pri, String km) throws Exception {
		// A path delivery reads the three files from the folder; any other delivery type
		// base64-decodes the given strings, and a null string stays a null part.
		if (deliveryType == KCertificate.DELIVERY_TYPE_PATH) {
			return new byte[][]{read(path, SIGN_CERT_FILE), read(path, SIGN_PRI_FILE), read(path, KM_CERT_FILE)};
		}
		return new byte[][]{cert == null ? null : Base64.decode(cert), pri == null ? null : Base64.decode(pri),
				km == null ? null : Base64.decode(km)};
	}

	/**
	 * Must run before verfiySignPriKey, which fails with 1001 if the key was never loaded.
	 */
	public short parseKCertInfo(KCertificateCmd cmd) {
		try {
			String path = cmd.getCertPath() == null ? null : new String(cmd.getCertPath());
			// For path delivery the files are read. Otherwise the command's byte arrays are used
			// as they are, with no base64 decoding, unlike the KCertificate overloads.
			byte[][] parts = cmd.getDeliveryType() == KCertificate.DELIVERY_TYPE_PATH
					? load(cmd.getDeliveryType(), path, null, null, null)
					: new byte[][]{cmd.getSignCert(), cmd.getSignPri(), cmd.getKmCert()};
			// The signing certificate and key are required and the KM certificate is optional, so
			// a missing KM part still gives 0.
			if (parts[0] == null || parts[1] == null) {
				return 1001;
			}
			signCert = X509Certificate.getInstance(parts[0]);
			encSignPri = parts[1];
			// If the KM certificate fails to parse, signCert and encSignPri are already set when
			// 9999 is returned.
			kmCert = parts[2] == null ? null : X509Certificate.getInstance(parts[2]);
			return 0;
		} catch (Exception e) {
			FidoLog.error(TAG, "인증서 정보 해석 실패 : " + e);
			return 9999;
		}
	}

	/** 인증에 쓸 서명용 인증서 (DER) */
	public void setAuth_SignCert(byte[] signCertDer) {
		try {
			// If parsing fails, signCert becomes null, so getKRegCert then returns null.
			signCert = X509Certificate.getInstance(signCertDer);
		} catch (Exception e) {
			FidoLog.error(TAG, "서명용 인증서 해석 실패 : " + e);
			signCert = null;
		}
	}

	/** 인증서 비밀번호로 서명용 개인키를 푼다. */
	public short verfiySignPriKey(byte[] password) {
		if (encSignPri == null) {
			return 1001;
		}
		try {
			// A wrong password raises ConfirmPasswordException and gives 1003; in that case
			// signPriKey keeps its earlier value.
			signPriKey = new PKCS8(password).decrypt(encSignPri);
			return 0;
		} catch (ConfirmPasswordException e) {
			return 1003;
		} catch (Exception e) {
			FidoLog.error(TAG, "개인키 복호화 실패 : " + e);
			return 9999;
		}
	}

	public X509Certificate getSignCert() {
		return signCert;
	}

	/**
	 * Only the signing certificate part is returned, and it is null when the file or string is
	 * absent; binary delivery base64-decodes the strings held in KCertificate.
	 */
	public byte[] getSignCert(KCertificate kcert) throws Exception {
		return load(kcert.getDeliveryType(), kcert.getCertPath(), kcert.getSignCert(), kcert.getSignPri(), kcert.getKmCert())[0];
	}

	public X509Certificate getKCertSignCert(KCertificate kcert) throws Exception {
		byte[] der = getSignCert(kcert);
		return der == null ? null : X509Certificate.getInstance(der);
	}

	/** 비밀번호 확인이 끝났을 때의 등록용 인증서 */
	public KRegCert getKRegCert() {
		// Null until certificate parsing and the password check have both succeeded; kmCert may
		// still be null inside the result.
		return signCert == null || signPriKey == null ? null : new KRegCert(signCert, signPriKey, kmCert);
	}
}
