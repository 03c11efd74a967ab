package com.soltato.dstoolkit.cert;

import com.soltato.dstoolkit.exception.DSToolkitException;
import com.soltato.dstoolkit.exception.RevokedCertException;
import com.soltato.dstoolkit.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

/**
 * <pre>
 * 입력 받은 인증서의 유효성을 검증하는 클래스이다.
 * 
 * 설명
 * - USER 인증서의 경우만 검증을 수행할 경우에는 검증을 수행하기 위한 별도의 상위 인증서들이 필요치 않다.
 * </pre>
 * 
 * @version 3.0
 */
public class CertPathValidator {

	/**
	 * Only a positive return code is treated as a failure; zero or below passes validation.
	 */
	private int _simpleVerify(int verifyRange, String[] ca_certs, int ca_certs_cnt, byte[] key) {
		return check(key, ca_certs, ca_certs_cnt, verifyRange != CERT_VERIFY_ONLY_USER);
	}
	private int _verify(String conf_path, String[] trusted_certs, int trusted_certs_cnt, int verifyRange, boolean isUseCache, int revokeType, int verifyType, byte[] key) {
		return check(key, trusted_certs, trusted_certs_cnt, verifyRange != CERT_VERIFY_ONLY_USER);
	}

	/**
	 * The validity period (0x05ee), then, unless only the user certificate is checked, a signature by
	 * one of the given Base64 certificates whose subject is the certificate's issuer. No revocation
	 * list is fetched, so 0x05f5 is never returned.
	 */
	private int check(byte[] cert, String[] issuers, int count, boolean needIssuer) {
		try {
			com.soltato.jcaos.x509.X509Certificate c = com.soltato.jcaos.x509.X509Certificate.getInstance(cert);
			java.util.Date now = new java.util.Date();
			if (now.after(c.getNotAfter())) {
				errBuff = "The certificate has expired.".getBytes();
				return 0x05ee;
			}
			if (now.before(c.getNotBefore())) {
				errBuff = "The certificate is not valid yet.".getBytes();
				return 0x05ee;
			}
			if (!needIssuer)
				return 0;
			for (int i = 0; i < count; i++) {
				com.soltato.jcaos.x509.X509Certificate issuer = com.soltato.jcaos.x509.X509Certificate.getInstance(new Base64().decode(issuers[i]));
				if (issuer.getSubjectDN().equals(c.getIssuerDN()) && c.verify(issuer.getPublicKey()))
					return 0;
			}
			errBuff = "No issuer certificate verifies the certificate.".getBytes();
		} catch (Exception e) {
			errBuff = String.valueOf(e.getMessage()).getBytes();
		}
		return 1;
	}
	/**
	 * CA 설정 정보를 이용하여 인증서 경로 검증
	 */
	public static final int CERT_VERIFY_FULL_PATH = 1;
	/**
	 * trustedCerts 정보만 이용하여 인증서 검증
	 */
	public static final int CERT_VERIFY_ONLY_USER = 4;
	/**
	 * Revokation Check를 하지 않음.
	 */
	public static final int REVOKE_CHECK_NONE = 0;
	/**
	 * Revokation Check를 ARL로 수행
	 */
	public static final int REVOKE_CHECK_ARL = 1;
	/**
	 * Revokation Check를 CRL로 수행
	 */
	public static final int REVOKE_CHECK_CRL = 2;
	/**
	 * 인증서 유효성 검증
	 */
	public static final int CERT_VERIFY_VALIDITY = 512;
	/**
	 * 인증서 서명값 검증
	 */
	public static final int CERT_VERIFY_SIGNATURE = 256;
	/**
	 * 서명용 인증서
	 */
	public static final int CERT_SIGN = 0x01;
	/**
	 * 키 교환용 인증서
	 */
	public static final int CERT_KM = 0x02;

	/**
	 * 인증서 검증 범위
	 */
	private int verifyRange =  CERT_VERIFY_FULL_PATH;
	/**
	 * 인증서 검증시 Revokation Check 활성화 여부
	 */
	private int revokationCheck = REVOKE_CHECK_NONE;
	/**
	 * 인증서 검증시 캐쉬 사용 여부
	 */
	private boolean useCache = true;
	/**
	 * 인증서 검증시 체인 검증을 위해 사용될 상위 인증 기관 인증서의 값
	 */
	private String[] caCerts;
	/**
	 * 인증서 검증시 체인 검증을 위해 사용될 상위 인증 기관 인증서의 갯수
	 */
	private int caCertCnt;
	/**
	 * 인증서 검증시 신뢰할 수 있는 최상위 root 인증기관의 인증서들의 값
	 */
	private String[] rootCerts = null;
	/**
	 * 인증서 검증시 신뢰할 수 있는 최상위 root 인증기관의 인증서의 갯수
	 */
	private int rootCertCnt = 0;
	/**
	 * 인증서 검증시 참고가 되는 configuration 파일의 full path
	 */
	private String confFilePath = "";

	/**
	 * Holds the message bytes that errBuff2String decodes for exception text.
	 */
	private byte[] errBuff;

	/**
	 * 인증서 검증을 위해 CA 설정정보를 사용한다.
	 */
	public CertPathValidator() {
		verifyRange = CERT_VERIFY_FULL_PATH;
	}

	/**
	 * 지정한 범위로 검증한다.
	 *
	 * @param verifyRange
	 */
	public CertPathValidator(int verifyRange) {
		this.verifyRange = verifyRange;
	}

	/**
	 * Configuration 파일을 이용하여서 인증서를 검증한다.
     * <pre>
     * 생성자. Configuration을 이용하여서 인증서의 유효성을 검증한다. Revokation
     * Check를 하고, 기본 옵션을 사용한다. 기본 옵션은 다음과 같다.
     *
     * <ul>
     * <li>검증할 인증서 경로 : CA 설정 정보 이용</li>
     * <li>검증 Cache 이용 : true</li>
     * <li>Revokation Check 종류 : CRL, ARL 두가지 다.</li>
     * </ul>
     * </pre>
	 * 
     * @param confFilePath 설정 파일의 경로
      * @throws DSToolkitException Initialize error
	 */
	public CertPathValidator(String confFilePath) throws DSToolkitException {
		if(confFilePath == null || confFilePath.length() == 0) throw new DSToolkitException("The confFilePath is empty. You must input a value for it.");

		this.confFilePath = confFilePath;
		verifyRange = CERT_VERIFY_FULL_PATH;
		// 2 | 1 = 3, so both CRL and ARL checks are requested.
		revokationCheck	    = REVOKE_CHECK_CRL | REVOKE_CHECK_ARL;
	}

	/**
	 * 인증서 검증시 Revokation Check 설정
	 *
	 * @param revokationCheck
	 */
	public void setRevokationCheck(int revokationCheck) {
		this.revokationCheck = revokationCheck;
	}

	/**
	 * 인증서 검증시 범위 지정
	 *
	 * @param verifyRange
	 */
	public void setVerifyRange(int verifyRange) {
		this.verifyRange = verifyRange;
	}

	/**
	 * 인증서 검증시 캐쉬 사용 여부 설정
	 *
	 * @param useCache
	 */
	public void useCache(boolean useCache) {
		this.useCache = useCache;
	}

	/**
	 * 지정한 인증 기관 인증서의 값을 추가한다.
	 * 인증서 검증시 체인 검증을 위해 사용될 상위 인증 기관 인증서를 설정한다.
	 * trustedCerts만을 이용해서 인증서의 유효성을 검증할 때에는 사용하지 않아도 된다.
  	 * 
     * @param caCert CA 인증서
     * @throws DSToolkitException 입력받은 caCert가 null일 경우
	 */
	public void addCACert(X509Certificate caCert) throws DSToolkitException {
		if(caCert == null) throw new DSToolkitException("The caCert is empty. You must input a value for it.");

		// Allocated on first add with room for 20, so a 21st add throws.
		if(caCerts == null) {
			caCerts = new String[20];
			caCertCnt = 0;
		}

		if(caCertCnt == caCerts.length) {
			throw new DSToolkitException("Can not appoint trusted root certification authority more than " + caCerts.length);
		}

		Base64 b64 = new Base64();
		// Stored as Base64 of the certificate bytes, the form passed to the native verifier.
		caCerts[caCertCnt++] = b64.encode(caCert.getCert());
	}

	/**
	 * 지정한 신뢰할 수 있는 최상위 root 인증 기관의 인증서의 값을 추가한다.
     * 
     * @param rootCert ROOT 인증기관의 인증서
     * @throws DSToolkitException 입력받은 rootCert가 null일 경우
	 */
	public void addTrustedRootCert(X509Certificate rootCert) throws DSToolkitException {
		if(rootCert == null) throw new DSToolkitException("The rootCert is empty. You must input a value for it.");

		if(rootCerts == null) {
			// Allocated on first add with room for 10, so an 11th add throws.
			rootCerts = new String[10];
			rootCertCnt = 0;
		}

		if(rootCertCnt == rootCerts.length) {
			throw new DSToolkitException("Can not appoint trusted root certification authority more than " + rootCerts.length);
		}

		Base64 b64 = new Base64();
		rootCerts[rootCertCnt++] = b64.encode(rootCert.getCert());
	}

	/**
	 * 인증서의 유효성을 검증하는 메소드이다.
	 * 
     * @param certOpt 검증을 수행할 인증서 타입 (CERT_SIGN, CERT_KM)
     * @param userCert 검사 대상 사용자 인증서

     * @throws RevokedCertException 입력받은 인증서가 Revoke 되었을 경우
     * @throws DSToolkitException 입력받은 인증서가 null이거나 범위 검사 후 caCert가 없을 경우
     * @throws CertificateExpiredException 입력받은 인증서가 만료되었을 경우
     * @throws CertificateNotYetValidException 입력받은 인증서가 유효하지 않을 경우
	 */
	public void validate(int certOpt, X509Certificate userCert) throws DSToolkitException, RevokedCertException,
			CertificateExpiredException, CertificateNotYetValidException {
		int ret;

		if(userCert == null) throw new DSToolkitException("The cert is null. You must input a value for it.");

		// This overload passes only the root certificates, so certificates added with addCACert
		// are not used here. confFilePath stays "" unless the config constructor was used.
		if(rootCertCnt == 0) throw new DSToolkitException("You must set trust root cert.");

		ret = _verify(confFilePath, rootCerts, rootCertCnt, verifyRange, useCache, revokationCheck, certOpt, userCert.getCert());

		if(ret > 0) {
			switch(ret) {
			// Both overloads map codes the same way. 0x05f5 means revoked. 0x05ee is a
			// validity-period failure, split by the error text. Any other positive code becomes
			// DSToolkitException.
			case 0x05f5: { // revoked
				throw new RevokedCertException(errBuff2String());
			}
			case 0x05ee: { // expired or not yet valid
				int capture_exception = -1;
				try {
					// The error text is first searched for this fixed KSC5601 keyword, then for
					// "expired". A match in either gives CertificateExpiredException, otherwise
					// CertificateNotYetValidException. If the charset is unsupported, only the
					// English search runs.
					byte[] keywordBytes = {(byte) 0xB8, (byte) 0xB8, (byte) 0xB7, (byte) 0xE1};
					String keyword = new String(keywordBytes, "KSC5601");

					capture_exception = errBuff2String().indexOf(keyword);
				} catch (UnsupportedEncodingException e) {
				}
				if(capture_exception == -1) {
					capture_exception = errBuff2String().toLowerCase().indexOf("expired");
				}
				
				if(capture_exception >=  0) {
					throw new CertificateExpiredException(errBuff2String());
				} else {
					throw new CertificateNotYetValidException(errBuff2String());
				}
			}
			default: {
				throw new DSToolkitException(errBuff2String());
			}
			}
		}
	}

	/**
	 * 범위를 지정하지 않는 인증서의 유효성을 검증한다.
     * 
     * @param userCert 검증 대상 사용자 인증서

     * @throws RevokedCertException 입력받은 인증서가 Revoke 되었을 경우
     * @throws DSToolkitException 입력받은 인증서가 null이거나 범위 검사 후 caCert가 없을 경우
     * @throws CertificateExpiredException 입력받은 인증서가 만료되었을 경우
     * @throws CertificateNotYetValidException 입력받은 인증서가 유효하지 않을 경우
	 */
	public void validate(X509Certificate userCert) throws DSToolkitException, RevokedCertException,
			CertificateExpiredException, CertificateNotYetValidException {
		int ret;

		if(userCert == null) throw new DSToolkitException("The cert is null. You must input a value for it.");
		// Only CERT_VERIFY_ONLY_USER works without CA certificates. In that case caCerts may still
		// be null and is passed with a count of 0.
		if(verifyRange != CERT_VERIFY_ONLY_USER) {
			if(caCertCnt == 0) throw new DSToolkitException("You must set ca cert.");
		}

		// Uses the CA certificates from addCACert. Trusted roots are ignored by this overload.
		ret = _simpleVerify(verifyRange, caCerts, caCertCnt, userCert.getCert());

		if(ret > 0) {
			switch(ret) {
			case 0x05f5: // revoked
				throw new RevokedCertException(errBuff2String());
			case 0x05ee: // expired or not yet valid
				int capture_exception = -1;
				try {
					byte[] keywordBytes = {(byte) 0xB8, (byte) 0xB8, (byte) 0xB7, (byte) 0xE1};
					String keyword = new String(keywordBytes, "KSC5601");

					capture_exception = errBuff2String().indexOf(keyword);
				} catch (UnsupportedEncodingException e) {
				}
				if(capture_exception == -1) {
					capture_exception = errBuff2String().toLowerCase().indexOf("expired");
				}

				if(capture_exception >=  0) {
					throw new CertificateExpiredException(errBuff2String());
				} else {
					throw new CertificateNotYetValidException(errBuff2String());
				}
			default:
				throw new DSToolkitException(errBuff2String());
			}
		}
	}

	/**
	 * Decodes as KSC5601 and falls back to the platform default charset when KSC5601 is
	 * unsupported.
	 */
	private String errBuff2String() {
        try {
            return new String(errBuff, "KSC5601");
        } catch (UnsupportedEncodingException e) {
            return new String(errBuff);
        }
    }
}
