package com.soltato.jcaos.x509;

import com.soltato.jcaos.Logger;
import com.soltato.jcaos.asn1.oid.CTLObjectIdentifiers;
import com.soltato.jcaos.cms.SignedData;
import com.soltato.jcaos.cms.SignerInfo;
import com.soltato.jcaos.ctl.CertificateTrustList;
import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.CRLVerifyException;
import com.soltato.jcaos.exception.CTLException;
import com.soltato.jcaos.exception.CaPubsException;
import com.soltato.jcaos.exception.NotExistSignerCertException;
import com.soltato.jcaos.exception.NotTrustedRootException;
import com.soltato.jcaos.exception.OCSPException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.RevocationCheckException;
import com.soltato.jcaos.exception.RevokedException;
import com.soltato.jcaos.exception.ValidateCertPathException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.ocsp.BasicOCSPResponse;
import com.soltato.jcaos.ocsp.CertID;
import com.soltato.jcaos.ocsp.OCSPRequest;
import com.soltato.jcaos.ocsp.OCSPRequestGenerator;
import com.soltato.jcaos.ocsp.OCSPResponse;
import com.soltato.jcaos.ocsp.Request;
import com.soltato.jcaos.ocsp.SingleResponse;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.protocol.HTTP;
import com.soltato.jcaos.protocol.LDAP;
import com.soltato.jcaos.protocol.OCSP;
import com.soltato.jcaos.protocol.URLParser;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.util.FileUtil;
import com.soltato.jcaos.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

/**
 * <p>X.509 인증서에 대해 전자 서명 검증을 수행 및 검증을 위해 필요한 정보(인증서, CRL, 인증서의 발급기관 정보 등) 획득을 위한 API
 */
public class X509CertVerifier {

    /**
     * Bitmask of DONT_CACHE_* values, e.g. DONT_CACHE_CTL | DONT_CACHE_CRL = 10.
     */
    public int cacheFlags;

    public X509CertPath caPubs;

    public PKCS8PrivateKeyInfo signerPrivateKey;

    public X509CRL crl;

    public X509CRL arl;

    public String ocspUrl;

    public String certType;

    public X509ValidatorParameters validatorParams;

    /**
     * Set only when a revocation is found; nothing here clears it between calls.
     */
    public Object revokedStatus;

    public boolean strictValidation;

    /**
     * Milliseconds, 10 * 1000 = 10 s. Used for LDAP search, HTTP and OCSP receive.
     */
    public int timeout = 10 * 1000;
    
    public int rangeMode;
    
    /**
     * Bitmask of REVOCATION_CHECK_* values. 0 disables revocation checking.
     */
    public int revocationMethod;
    
    public X509Certificate signerCert;
    
    public String baseDirectory;
    
    public Properties caProperties;
    
    public boolean logEnabled = false;
    
    /**
     * Include CA's in range verification.
     */
    public static final int RANGE_FULL_PATH = 1;
   
    /**
     * Include user certificate only in range verification.
     */
    public static final int RANGE_USER_CERT_ONLY = 2;
    
    /**
     * Don't check revocation status.
     */
    public static final int REVOCATION_CHECK_NONE = 0;
    
    /**
     * Use ARL to check revocation status.
     */
    public static final int REVOCATION_CHECK_BY_ARL = 1;
    
    /**
     * Use CRL to check revocation status.
     */
    public static final int REVOCATION_CHECK_BY_CRL = 2;
    
    /**
     * Use OCSP to check revocation of user certificate only.
     */
    public static final int REVOCATION_CHECK_BY_OCSP = 4;
    
    /**
     * Don't cache the CA certificate path.
     */
    public static final int DONT_CACHE_CAPUBS = 1;
    
    /**
     * Don't cache the CTL.
     */
    public static final int DONT_CACHE_CTL = 2;
   
    /**
     * Don't cache the ARL.
     */
    public static final int DONT_CACHE_ARL = 4;
    
    /**
     * Don't cache the CRL.
     */
    public static final int DONT_CACHE_CRL = 8;
    
    /**
     * LDAP으로부터 CTL을 읽어옴
     * @param dn CTL의 발급자 DN
     * @param index 읽어올 CTL의 인덱스
     * @return 읽어 온 CTL
     */
    public SignedData fetchCtl(X500Principal dn, int index) throws IOException, NoSuchMethodException {
 
    	String providerUL = dn.getName().toLowerCase();
    	String dirServer = null;
    	String ctlDN = null;
    	
    	// The DN is lowercased, so the match ignores case. indexOf > 0 does not count a DN that
    	// starts with this attribute. Any other DN reads one fixed CTL entry regardless of dn.
    	if (providerUL.indexOf("ou=gpki") > 0) {
    		dirServer = "ldap://cen.dir.go.kr:389";
    		ctlDN = dn.getName();
		}
    	else {
    		dirServer = "ldap://ds.yessign.or.kr:389";
    		ctlDN = "cn=KISA-CTL,ou=ROOTCA,o=KISA,c=KR";
    	}

    	String url = dirServer + "/" + ctlDN; 
    	    	
    	return (SignedData) fetchObject(url, "certificatetrustlist", index);
    }
    
    /**
     * 사용자 인증서의 CA 인증서 경로 정보 획득
     * @param cert 사용자 인증서
     * @return CA 인증서 경로
     * @throws CaPubsException CA 인증서 정보 획득시 에러가 발생했을 경우
     */
    public X509CertPath getCaPath(X509Certificate cert) throws CaPubsException {
    	return getCaPubs(cert, false);
    }
    
    /**
     * OCSP 응답에 포함된 인증서 중 응답자 인증서를 검색함
     * @param ocspResMsg OCSP 응답 정보
     * @return 응답자 인증서, 없으면 null
     */
    public X509Certificate findResponderCert(OCSPResponse ocspResMsg) throws ParsingException, IOException {
    	ArrayList<X509Certificate> ocspCerts = ((BasicOCSPResponse) ocspResMsg.getResponse()).getCerts();
    	byte[] skid = ((BasicOCSPResponse) ocspResMsg.getResponse()).getResponderKeyId();
    	X500Principal ocspCertDN = ((BasicOCSPResponse) ocspResMsg.getResponse()).getResponderName();
    	for (int i=0; i<ocspCerts.size(); i++) {
    		X509Certificate ocspCert = ocspCerts.get(i);
    		// When the responder is identified by key id, its name is ignored. If nothing matches,
    		// the result is null.
    		if (skid != null) {
    			if (ByteUtil.equals(ocspCert.getSubjectKeyIdentifier(), skid)) {
    				return ocspCert; 
    			}
    		}
    		else {
    			if (ocspCertDN.equals(ocspCert.getSubjectDN())) {
    				return ocspCert;
    			}
    		}
		}
    	return null;
    }
    
    /**
     * LDAP 또는 HTTP로부터 객체를 읽어옴
     * @param url 디렉토리 정보
     * @param objName 객체명
     * @return 읽어 온 객체(CRL, ARL, CA 인증서, CTL)
     */
    public Object fetchObject(String url, String objName) throws IOException, NoSuchMethodException {
    	return fetchObject(url, objName, 0);
    }
    
    /**
     * LDAP 또는 HTTP로부터 객체를 읽어옴
     * @param url 디렉토리 정보
     * @param objName 객체명
     * @param index 읽어 온 값 중 사용할 값의 인덱스
     * @return 읽어 온 객체(CRL, ARL, CA 인증서, CTL)
     */
    public Object fetchObject(String url, String objName, int index) throws IOException, NoSuchMethodException {
    	URLParser urlParser = new URLParser(url);
    	byte[] val = null;
    	// 프로토콜 1: LDAP, 0: HTTP
    	if (urlParser.getProtocol() == 1) {
	    	LDAP ldap = new LDAP();
	    	ldap.setSearchTimeout(timeout);
	    	ldap.connect(urlParser.getIP(), urlParser.getPort());
	    	String attr = urlParser.getAttribute();
	    	// A query attribute in the URL overrides objName for the LDAP search, but objName
	    	// still chooses the parser below.
	    	if (attr.length() == 0) {
	    		attr = objName;
	    	}
	    	if (logEnabled) {
	    		Logger.log(Logger.INFO, getClass(), "verify", "", new StringBuffer().append("read CRL from ldap (").append(url).append("?").append(attr).append(")").toString());
	    	}
	    	ArrayList objs;
	    	try {
	    		ldap.search(urlParser.getURI(), attr);
	    		objs = ldap.getObject();
	    	}
	    	finally {
	    		ldap.close();
	    	}
	    	
	    	for (int i=0; i<objs.size(); i++) {
	    		val = (byte[]) objs.get(i);
	    		// 0x30 is the DER SEQUENCE tag, so only entries that can be an encoded
	    		// certificate, CRL or SignedData are taken. index is compared to the raw list
	    		// position, not to a count of SEQUENCE entries. If no position matches, val stays
	    		// the last entry read, or null for an empty result.
	    		if (val[0] == 0x30) {
	        		if (index == i) {
	        			break;
	        		}
	    		}
	    	}
    	}
    	else if (urlParser.getProtocol() == 0) {
    		HTTP http = new HTTP("GET");
    		http.connect(new URL(url));
    		try {
    			http.setTimeout(timeout);
    			val = http.recv();
    		}
    		finally {
    			http.close();
    		}
    	}

    	// Names are compared case-insensitively. An unknown objName still performs the fetch and
    	// then returns null.
    	if (objName.toLowerCase().equals("cacertificate")) {
    		return X509Certificate.getInstance(val);
    	}
    	else if (objName.toLowerCase().equals("authorityrevocationlist") ||
    			objName.toLowerCase().equals("certificaterevocationlist") ) {
    		return X509CRL.getInstance(val);
    	}
    	else if (objName.toLowerCase().equals("certificatetrustlist")) {
    		return SignedData.getInstance(val);
    	}
    	
		return null;
    }
    
    /**
     * 기본 디렉토리를 지정 및 설정 정보 초기화
     * @param baseDir 캐시파일 및 로그 파일 기본 디렉토리
     */
    public X509CertVerifier(String baseDir) {
		baseDirectory = baseDir;
		// Default revocation method 7 = ARL (1) | CRL (2) | OCSP (4): CAs by ARL, target by OCSP
		// with CRL fallback.
		revocationMethod = 7;
		rangeMode = RANGE_FULL_PATH;
		validatorParams = new X509ValidatorParameters();
		// Explicit policy is required by default. disableExplicitPolicy turns it off.
		validatorParams.setExplicitPolicyRequired(true);
		strictValidation = false;
		logEnabled = Logger.isEnabled();
	}
    
    /**
     * 기본 디렉토리를 지정 및 설정파일 초기화
     * @param props 서명 검증에 필요한 정보가 정의된 Properties
     * @param baseDir 캐시파일 및 로그 파일 기본 디렉토리
     */
    public X509CertVerifier(Properties props, String baseDir) {
    	caProperties = props;
		baseDirectory = baseDir;
		revocationMethod = 7;
		rangeMode = RANGE_FULL_PATH;
		validatorParams = new X509ValidatorParameters();
		validatorParams.setExplicitPolicyRequired(true);
		strictValidation = false;
		logEnabled = Logger.isEnabled();
	}

    // 서버 모듈 클래스가 없으면 클라이언트 모듈로 판단함
    private boolean isClientModule() {
    	// Whether this is a client module depends only on whether that class can be loaded. It is
    	// tested on every call.
    	try {
			Class.forName("com.soltato.jcaos.zzz.Zebra");
			return false;
		} catch (ClassNotFoundException e) {
			return true;
		}
    }

    // 캐시 하위 디렉토리 안에 위치하는 파일명만 반환함, 벗어나면 null
    private String cacheFileName(String subDir, String name, String ext) throws IOException {
    	String dirName = baseDirectory + "/cache/" + subDir;
    	String fileName = dirName + "/" + name + ext;
    	// The directory path gets a trailing separator before the prefix test. A name that
    	// resolves outside the cache subdirectory, or into a sibling whose name merely starts the
    	// same, gives null. Callers then neither read nor write a cache file.
    	String dirPath = new File(dirName).getCanonicalPath() + File.separator;
    	if (!new File(fileName).getCanonicalPath().startsWith(dirPath)) {
    		return null;
    	}
    	return fileName;
    }

    /**
     * Exception을 디버깅 형식의 String으로 변환
     * @param e Exception 객체
     * @return Exception의 디버깅 시 사용되는 형식
     */
    public String stackTraceToString(Exception e) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		e.printStackTrace(pw);
		// PrintWriter buffers, so without the flush the returned text may be empty.
		pw.flush();
		return baos.toString();
    }

    /**
     * 캐시 사용 옵션 설정
     * @param flags DONT_CACHE_* 값의 조합
     */
    public void setCacheFlags(int flags) {
        cacheFlags = flags;
    }
	
    /**
     * 사용자 인증서 검증 시 사용될 CRL 값 지정
     * @param crl 사용자 인증서 검증 시 사용될 CRL
     */
    public void setCrl(X509CRL crl) {
    	this.crl = crl;
    }
	
    /**
     * 사용자 인증서 검증 시 OCSP 요청 메시지에 서명정보 생성시 사용될 인증서 & 개인키 지정
     * @param cert 인증서
     * @param privKey 개인키
     */
    public void setSigner(X509Certificate cert, PKCS8PrivateKeyInfo privKey) {
    	signerCert = cert; 
    	signerPrivateKey = privKey;
    }
	
    /**
     * 생성자에서 지정한 기본 디렉토리 하위에 위치한 cache 디렉토리를 사용하여 전자서명 검증을 수행함
     * @param cert 인증서 서명검증 대상 인증서
     * @param isOcspCert OCSP 응답 메시지의 서명 검증용 인증서 검증 여부
     * @throws CaPubsException CA 인증서 경로 획득에 실패한 경우
     * @throws BuildCertPathException 검증을 위한 인증서 경로 생성 실패시
     * @throws NotTrustedRootException 최상위 인증서를 신뢰할 수 없는 경우
     * @throws ValidateCertPathException 인증서 경로 검증시 오류 발생한 경우 
     * @throws CertificateNotYetValidException 인증서가 유효하지 않은 경우
     * @throws CertificateExpiredException 인증서가 만료된 경우
     * @throws RevocationCheckException 인증서 폐지 여부 확인에 실패한 경우
     * @throws RevokedException 인증서가 폐지된 경우
     */
    public void verifyCertificate(X509Certificate cert, boolean isOcspCert) {
    	// 검사 예외를 선언 없이 그대로 전달함
    	try {
	    	String prefix = isOcspCert ? "[OCSP CERT] " : "";
	    	if (isClientModule()) {
	    		// On a client module every cache is switched off on each call. This overwrites any
	    		// value given to setCacheFlags.
	    		cacheFlags = DONT_CACHE_ARL | DONT_CACHE_CAPUBS | DONT_CACHE_CRL | DONT_CACHE_CTL; 
	    	}
	
	    	if (logEnabled) {
	        	Logger.enter(this.getClass(), "verify");
	        	Logger.log(Logger.INFO, getClass(), "verify", "(IN) Cert", cert.getEncoded());
	        	if (this.certType != null) {
	        		Logger.log(Logger.INFO, getClass(), "verify", "(IN) CertType", certType);
	        	}
	        	
	        	ArrayList taList = validatorParams.getTrustAnchors();
	        	Logger.log(Logger.INFO, getClass(), "verify", "(IN) TrustAnchors count ", Integer.toString(taList.size()));
	        	for (int i=0; i<taList.size(); i++) {
	        		X509Certificate taCert = (X509Certificate) taList.get(i);
	        		try {
						Logger.log(Logger.INFO, getClass(), "verify", "(IN) TrustAnchors[" + (i+1) + "]", taCert.getSubjectDN().getName());
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        	
	        	String[] policies = validatorParams.getPolicies();
	        	if (policies != null) { 
	        		for (int i=0; i<policies.length; i++) {
	        			Logger.log(Logger.INFO, getClass(), "verify", "(IN) Policy[" + (i+1) + "]", policies[i]);
	        		}
	        	}
	
	        	if (signerCert != null && signerPrivateKey != null) {
	            	Logger.log(Logger.INFO, getClass(), "verify", "(IN) MyCert", signerCert.getEncoded());
	        	}
	    	}
	    
	    	X509CertPath certPaths = getCaPubs(cert, isOcspCert);
	
	    	X509CertPath buildCertPaths = null;
	    	try {
	    		X509CertPathBuilder builder = new X509CertPathBuilder(certPaths, cert);
	    		if (rangeMode == RANGE_USER_CERT_ONLY) {
	    			buildCertPaths = builder.build(RANGE_USER_CERT_ONLY);
	    		}
	    		else {
	    			buildCertPaths = builder.build();
	    		}
	    	}
	    	catch (Exception e) {
	    		throw new BuildCertPathException(prefix + stackTraceToString(e));
	    	}
			
	    	X509CertPathValidator validator = null;
	    	// The responder certificate gets its own parameters: the same anchors and date,
	    	// explicit policy off, and no configured policies. Strict mode below still applies to
	    	// it.
	    	if (isOcspCert) {
	    		X509ValidatorParameters params = new X509ValidatorParameters();
	    		params.setTrustAnchors(validatorParams.getTrustAnchors());
	    		params.setValidationDate(validatorParams.getValidationDate());
	    		params.setExplicitPolicyRequired(false);
	    		validator = new X509CertPathValidator(params, buildCertPaths);
	    	}
	    	else {
	    		validator = new X509CertPathValidator(validatorParams, buildCertPaths);
	    	}
	
			try {
				// If the root is not among the trust anchors, the CTLs of the anchors are
				// consulted. Any exception from that check, including the one thrown just below,
				// is rewrapped as NotTrustedRootException with the prefix.
				if (rangeMode != RANGE_USER_CERT_ONLY) {
	    			boolean isCa = validator.trustRoot();
	    			if (! isCa) {
	    				// Index 0 of the built path is the root.
	    				X509Certificate root = (X509Certificate) buildCertPaths.getCertificates().get(0);
	    				boolean isCtlTrusted = isCtlTrusted(root);
	    				if (! isCtlTrusted) {
	    					throw new NotTrustedRootException("Can't trust root cert.");
	    				}
	    			}
				}
	    	}
			catch (Exception e) {
	    		throw new NotTrustedRootException(prefix + stackTraceToString(e));
	    	}
	
	    	if (strictValidation) {
	    		validator.enableStrictMode();
	    	}
	    	
	    	if (rangeMode == RANGE_USER_CERT_ONLY) { 
	    		validator.setValidationMode(X509CertPathValidator.TARGET_ONLY);
	    	}
	    	
	    	try {
	    		if (isOcspCert) {
	    			validator.validate("ocsp");
	    		}
	    		else {
	    			if (logEnabled) {
	    				Logger.log(Logger.INFO, getClass(), "verify", "", "CertPath verify");
	    			}
	    			validator.validate(certType);
	    		}
	    	}
	    	catch (CertificateNotYetValidException e) {
	    		throw new CertificateNotYetValidException(prefix + stackTraceToString(e));
	    	}
	    	catch (CertificateExpiredException e) {
	    		throw new CertificateExpiredException(prefix + stackTraceToString(e));
	    	}
	    	catch(SecurityException e) {
	    		throw e;
	    	}
	    	catch (Exception e) {
	    		throw new ValidateCertPathException(prefix + stackTraceToString(e));
	    	}
	    	
	    	boolean revoked;
			try {
				if (logEnabled) {
					Logger.log(Logger.INFO, getClass(), "verify", "", "revocation check.");
				}
	    		revoked = checkRevocation(buildCertPaths, isOcspCert);
	    	}
	    	catch (Exception e) {
	    		throw new RevocationCheckException(prefix + stackTraceToString(e));
	    	}
	    	
    		if (revoked) {
    			BigInteger serialNumber = null;
    			int reason = -1;
    			Date revokeDate = null;
    			
    			// revokedStatus holds an X509CRLEntry from checkCrl or a SingleResponse from
    			// checkOcsp.
    			if (revokedStatus instanceof X509CRLEntry) {
    				X509CRLEntry crlEntry = (X509CRLEntry) revokedStatus;
    				serialNumber = crlEntry.getSerialNumber();
    				reason = crlEntry.getReasonCode();
    				revokeDate = crlEntry.getRevocationDate();
    			}
    			else {
    				SingleResponse ocspResp = (SingleResponse) revokedStatus;
    				serialNumber = ocspResp.getCertID().getSerialNumber();
    				reason = ocspResp.getCertStat().getStatus();
    				revokeDate = ocspResp.getCertStat().getRevokedInfo().getRevocationTime();
    			}
    			
    			// The serial is hex of its two's-complement bytes, e.g. serial 255 -> bytes 00 FF
    			// -> "00ff".
    			String msg = prefix + "The certificate( serial number = " + new String(Hex.encode(serialNumber.toByteArray())) + ") is revoked." + 
    									"(reason code = " + Integer.toString(reason) + ", " +
    									"revoked date = " + revokeDate + ")";
    			if (logEnabled) {
    				Logger.log(Logger.ERROR, getClass(), "verify", "", msg);
    			}
    			throw new RevokedException(msg);
    		}
	    	
	    	if (logEnabled) {
	    		Logger.exit(this.getClass(), "verify");
	    	}
    	}
    	catch (Throwable t) {
    		// Every exception, including the checked CaPubsException, RevokedException and the
    		// others in the javadoc, reaches the caller as is even though none is declared.
    		// Callers must catch Exception (or Throwable) to see them.
    		throw rethrow(t);
    	}
    }
    
    /**
     * OCSP 요청 시 요청 정보에 포함될 URL 값 지정
     * @param url OCSP 요청 메시지를 수신할 OCSP 서버의 URL/IP 
     */
    public void setOcspUrl(String url) {
    	if (logEnabled) {
    		Logger.log(Logger.INFO, getClass(), "setOCSPUrl", "(IN) URL", url);
    	}
    	this.ocspUrl = url;
    }
    
    /**
     * 서명 검증 결과 확인을 위한  시스템 시각 설정
     * @param dt 서명 검증 시 사용할 시스템 시각 정보
     */
    public void setValidationDate(Date dt) {
    	this.validatorParams.setValidationDate(dt);
    }
    
    /**
     * 정책 설정
     * @param policies 정책 OID 배열
     */
    public void setPolicies(String[] policies) {
    	this.validatorParams.setPolicies(policies);
    }

    /**
     * 인증서 폐지 여부 확인
     * @param certPath 사용자 인증서 및 사용자 인증서 발급과 관련있는 CA 인증서 
     * @param isOCSPRespCert OCSP 응답 메시지 서명 검증용 인증서 여부
     * @return 폐지여부
     * @throws OCSPException OCSP를 통한 확인에 실패하고 CRL 확인이 설정되지 않은 경우
     */
    public boolean checkRevocation(X509CertPath certPath, boolean isOCSPRespCert) 
    							throws OCSPException, ParsingException, CRLVerifyException, IOException, NoSuchMethodException, InvalidKeyException, NoSuchAlgorithmException,  
    								NoSuchProviderException, SignatureException, CRLException, InvalidKeySpecException, ParseException {
        // Certificates are ordered root first (index 0) and the target certificate last. Every CA
        // is checked only by ARL. Only the last certificate uses OCSP and/or CRL. In
        // RANGE_USER_CERT_ONLY mode the loop starts at the last entry, so only the target is
        // checked.
        ArrayList certs = certPath.getCertificates();
        int index = 0;
        if (rangeMode == RANGE_USER_CERT_ONLY) {	
            index = certs.size()-1;
        }
		for (; index<certs.size(); index++) {
    		X509Certificate cert = (X509Certificate) certs.get(index);
    		X509Certificate issuerCert = null;
    		// The root has no issuer in the path and is checked against its own certificate. A
    		// one-element path therefore treats the target as its own issuer.
    		if (index == 0) {
    			issuerCert = cert;
    		}
    		else {
    			issuerCert = (X509Certificate) certs.get(index - 1);
    		}

			if (index != certs.size()-1) {
				if ((revocationMethod & REVOCATION_CHECK_BY_ARL)!= 0) {
					if (checkCrl(true, cert, issuerCert)) {
						return true;
					}
				}
			}
			else {
				// The OCSP responder certificate is checked with isOCSPRespCert true, so OCSP is
				// skipped for it. Without this, checkOcsp -> verifyCertificate -> checkRevocation
				// -> checkOcsp would recurse with every responder.
				if (!isOCSPRespCert) {
					if ((revocationMethod & REVOCATION_CHECK_BY_OCSP) != 0) {
						try {
							if (checkOcsp(cert)) {
								return true;
							}
							else {
								// A good OCSP answer skips the CRL check for this certificate. CRL
								// is consulted only when OCSP throws and the CRL bit is set. If
								// OCSP throws and the CRL bit is clear, OCSPException is raised.
								continue;
							}
						}
						catch (Exception e) {
							if ((revocationMethod & REVOCATION_CHECK_BY_CRL) == 0) {
								throw new OCSPException(stackTraceToString(e));
							}
							else {
								if (checkCrl(false, cert, issuerCert)) {
									return true;
								}
								continue;
							}
						}
					}
				}
				if ((revocationMethod & REVOCATION_CHECK_BY_CRL) != 0) {
					if (checkCrl(false, cert, issuerCert)) {
						return true;
					}
				}
			}
		}
    	
        return false;
    }

    /**
     * 루트 인증서에 대한 CTL 검증 및 인증서 등록 여부 확인을 수행
     * @param cert 확인할 루트 인증서
     * @param index 디렉토리에서 읽어올 CTL의 인덱스
     * @return 등록 여부
     * @throws CTLException CTL 정보가 올바르지 않거나 CTL 서명자를 신뢰할 수 없는 경우
     */
    public boolean checkCtlTrust(X509Certificate cert, int index) 
    						throws NotExistSignerCertException, ParsingException, VerifyException, CTLException, IOException, NoSuchMethodException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException, ParseException {
		ArrayList tainfo = validatorParams.getTrustAnchors();
		for (int i=0; i<tainfo.size(); i++) {
			X509Certificate taCert = (X509Certificate) tainfo.get(i);
			X500Principal ctlDn = taCert.getSubjectDN();
	
			String ctlCacheFile = cacheFileName("ctl", ctlDn.getName(), ".stl");
			SignedData ctl = null;
			CertificateTrustList trustedList = null;

			if (ctlCacheFile != null && (cacheFlags & DONT_CACHE_CTL) == 0) {
				ctl = readCtlFile(ctlCacheFile);
				if (ctl != null) {
					if (!ctl.getContentType().equals(CTLObjectIdentifiers.cTL.getId())) {
						throw new CTLException("The signedData is not for CTL.");
					}
					trustedList = CertificateTrustList.getInstance(ctl.getContent());
					try {
						if (validatorParams.getValidationDate() == null) {
							trustedList.checkValidity();
						}
						else {
							trustedList.checkValidity(validatorParams.getValidationDate());
						}
					}
					catch (Exception e) {
						ctl = null;
						trustedList = null;
					}
				}
			}
			if (ctl == null) {
				if (caProperties != null) {
					ctl = fetchCtlFromConfig(ctlDn, index);
				}
				else {
					ctl = fetchCtl(ctlDn, index);
				}
				if (ctl == null) {
					// No CTL for this anchor moves on to the next anchor. If no anchor lists the
					// certificate, the result is false.
					continue;
				}
				if (!ctl.getContentType().equals(CTLObjectIdentifiers.cTL.getId())) {
					throw new CTLException("The signedData is not for CTL.");
				}
				trustedList = CertificateTrustList.getInstance(ctl.getContent());
				if (validatorParams.getValidationDate() == null) {
					trustedList.checkValidity();
				}
				else {
					trustedList.checkValidity(validatorParams.getValidationDate());
				}
			}
			
			// Only version 0 (v1) is accepted.
			if (trustedList.getVersion() != 0) {
				throw new CTLException("The version of the CTL is not v1(0).");
			}
		
			// The anchor is added to the SignedData before verify so the signer certificate can be
			// found in it.
			ctl.addCertificate(taCert);
			ctl.verify();
		
			String[] purpose = trustedList.getSubjectUsage();
			// Only the first subject usage is compared.
			if (! purpose[0].equals(CTLObjectIdentifiers.electronic_civil_application.getId())) {
				throw new CTLException("The subject usage of the CTL is not electronic civil application.");
			}
		
			SignerInfo si = (SignerInfo) ctl.getSignerInfos().get(0);
			X509Certificate signerCert = ctl.getSignerCert(si.getSid());
		
			// The CTL must be signed by the very trust anchor it was looked up under, compared
			// byte for byte. On mismatch at index 0, the second CTL in the directory is tried
			// once. A mismatch at index 1 throws. The retry starts again from the first anchor,
			// and its result ends this loop.
			if (! ByteUtil.equals(signerCert.getEncoded(), taCert.getEncoded())) {
				if (index != 0) {
					throw new CTLException("Can't trust CTL signer.");
				}
				else {
					return checkCtlTrust(cert, 1);
				}
			}
		
			// The cache is written only after version, signature, usage and signer checks pass. A
			// reused cached copy is rewritten with the same bytes.
			if (ctlCacheFile != null && (cacheFlags & DONT_CACHE_CTL) == 0) {
				FileUtil.write(ctlCacheFile, ctl.getEncoded());
			}
			
			if (trustedList.isTrust(cert)) {
				return true;
			}
		}
    	return false;
    }
    
    /**
     * CRL 를 통한 인증서 폐지 여부 확인을 수행
     * @param isArl ARL 사용여부
     * @param cert 사용자 인증서 및 사용자 인증서 발급과 관련있는 CA 인증서 
     * @param caCert 사용자 인증서의 발급기관 인증서
     * @return 폐지여부
     */
    public boolean checkCrl(boolean isArl, X509Certificate cert, X509Certificate caCert) 
    									throws ParsingException, CRLVerifyException, IOException, NoSuchMethodException, InvalidKeyException, NoSuchAlgorithmException,  NoSuchProviderException, SignatureException, CRLException, InvalidKeySpecException, ParseException {
        X509CRLDistributionPoints crldp = cert.getCRLDistributionPoints();
        // A certificate without a distribution point counts as not revoked.
        if (crldp == null) {
            return false;
        }
        // Only the first name of the first distribution point is used. The cache file name comes
        // from its URI part.
        String urlstr = ((X509GeneralName) crldp.getDistributionPoint(0).get(0)).getStringName();
        URLParser urlParser = new URLParser(urlstr);
        String crlFileName = null;
        if (isArl) {
            crlFileName = cacheFileName("arl", urlParser.getURI(), ".crl");
        }
        else {
            crlFileName = cacheFileName("crl", urlParser.getURI(), ".crl");
        }
		X509CRL tmpCrl = null;
		
		boolean isFileHasCrl = false;
		// A CRL or ARL given with setCrl/setArl is used for every certificate checked, ahead of
		// cache and network, and its validity period is not checked here.
		if (isArl && this.arl != null) {
			tmpCrl = this.arl;
        	isFileHasCrl = true;
        }
		else if (! isArl && this.crl != null) {
			tmpCrl = this.crl;
			isFileHasCrl = true;
		}
		else {
			if (crlFileName != null && (cacheFlags & DONT_CACHE_CRL) == 0) {
				tmpCrl = readCrlFile(crlFileName);
				if (tmpCrl != null) {
					if (logEnabled) {
						Logger.log(Logger.INFO, getClass(), "verify", "", "read CRL from cache (" + crlFileName + ")");
					}
					try {
						if (validatorParams.getValidationDate() == null) {
							tmpCrl.checkValidity();
						}
						else {
							tmpCrl.checkValidity(validatorParams.getValidationDate());
						}
						isFileHasCrl = true;
					}
					catch (Exception e) {
						if (logEnabled) {
							Logger.log(Logger.ERROR, getClass(), "verify", "", "crl expired. retry.");
						}
						tmpCrl = null;
					}
				}
			}
		}

        if (! isFileHasCrl) {
			if (isArl) {
				if (logEnabled) {
					Logger.log(Logger.INFO, getClass(), "verify", "", "read ARL from ldap (" + urlstr + "?" + "authorityrevocationlist" + ")");
				}
				tmpCrl  = (X509CRL) fetchObject(urlstr, "authorityrevocationlist");
			}
			else {
				if (logEnabled) {
					Logger.log(Logger.INFO, getClass(), "verify", "", "read CRL from ldap (" + urlstr + "?" + "certificaterevocationlist" + ")");
				}
				tmpCrl  = (X509CRL) fetchObject(urlstr, "certificaterevocationlist");
			}
		}
		
        if (logEnabled) {
        	Logger.log(Logger.INFO, getClass(), "verify", "", "Verify crl");
        	Logger.log(Logger.INFO, getClass(), "verify", "CRL", tmpCrl.getDEREncoded());
        }
        
        CRLVerifier crlVerifier = new CRLVerifier();
        if (strictValidation) {
        	crlVerifier.enableStrictMode();
        }
        crlVerifier.setValidationDate(validatorParams.getValidationDate());
        // The CRL is verified against the issuer before the revocation lookup and before caching,
        // so a CRL that fails verification is never written to disk.
        crlVerifier.verify(tmpCrl, caCert, cert);
        
        X509CRLEntry crlEntry = tmpCrl.getRevokedCertificate(cert);
        // The cache is written only for a CRL fetched here, not for one set with setArl/setCrl or
        // read from disk. It is written whether or not the certificate is revoked.
        if (! isFileHasCrl && crlFileName != null && (cacheFlags & DONT_CACHE_CRL) == 0) {
            FileUtil.write(crlFileName, tmpCrl.getDEREncoded());
        }
        if (crlEntry != null) {
          	revokedStatus = crlEntry;
            return true;
        }
        return false;
    }
    
    /**
     * Properties 에 정의된 CA정보를 통해 CA의 CTL를 획득
     * @param dn CA의 DN
     * @param index 읽어올 CTL의 인덱스
     * @return CTL정보
     */
    public SignedData fetchCtlFromConfig(X500Principal dn, int index) throws ParsingException, IOException, NoSuchMethodException {
    	int caCount = Integer.parseInt(caProperties.getProperty("ca.count").trim());
    	
    	String ctlRDN = null;
    	String ctlDirectory = null;
    	for (int i=0; i<caCount; i++) {
    		// Entries are numbered from 1: ca1.dn, ca1.ctl, ca1.directory up to ca.count.
    		String ldapDN = caProperties.getProperty("ca" + (i+1) + ".dn");
    		if (dn.equals(ldapDN)) {
    			ctlRDN = caProperties.getProperty("ca" + (i+1) + ".ctl");
    			ctlDirectory = caProperties.getProperty("ca" + (i+1) + ".directory");
    			break;
    		}
    	}
    	
    	// A missing or empty .ctl entry falls back to the built-in directories.
    	if (ctlRDN != null && ctlRDN.length() != 0) {
	   		String url = ctlDirectory + "/" + ctlRDN;
	   		
	   		return (SignedData) fetchObject(url, "certificatetrustlist", index);
    	}
    	else {
    		return fetchCtl(dn, index);
    	}
    }
    
    /**
     * 사용자 인증서의 Authority Info Access 정보에 있는 LDAP 서버로부터 CA 인증서 경로를 획득
     * @param cert 사용자 인증서
     * @return CA 인증서 경로, 획득하지 못한 경우 null
     */
    public X509CertPath getCaPathFromAia(X509Certificate cert) throws ParsingException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException {
        ArrayList caList = new ArrayList();
        X509InformationAccess aia = cert.getAuthorityInformationAccess();
        if (aia == null) {
            return null;
        }
        String caIssuersUrl = aia.getCaIssuers();
        if (caIssuersUrl == null) {
            return null;
        }
        URLParser urlParser = new URLParser(caIssuersUrl);
        // LDAP 주소인 경우에만 사용함
        if (urlParser.getProtocol() != 1) {
            return null;
        }
        LDAP ldap = new LDAP();
        ldap.setSearchTimeout(timeout);
        ldap.connect(urlParser.getIP(), urlParser.getPort());
        boolean isSelfSigned = false;
        try {
            // 최대 5단계까지 상위 CA 인증서를 읽어옴
            for (int level = 0; level < 5; level++) {
                ldap.search(cert.getIssuerDN().getName(), "cacertificate");
                ArrayList objs = ldap.getObject();
                byte[] val = null;
                for (int i = 0; i < objs.size(); i++) {
                    val = (byte[]) objs.get(i);
                    if (val[0] == 0x30) {
                        break;
                    }
                }
                cert = X509Certificate.getInstance(val);
                caList.add(cert);
                if (cert.getSubjectDN().equals(cert.getIssuerDN()) && cert.verify(cert.getPublicKey())) {
                    isSelfSigned = true;
                    break;
                }
            }
        }
        finally {
            ldap.close();
        }
        if (isSelfSigned) {
            return new X509CertPath(caList);
        }
        return null;
    }
    
    /**
     * 사용자 인증서의 CA 인증서 경로 획득 (지정된 경로, 캐시, AIA, 설정 정보, CRL 배포지점 순으로 확인)
     * @param cert 사용자 인증서
     * @param isOcspCert OCSP 응답 메시지 서명 검증시 사용되는 인증서의 발급기관 정보인지 확인(Exception 메시지의  시작 부분에 정보 표시시 사용)
     * @return CA 인증서 경로
     * @throws CaPubsException CA 인증서 정보 획득시 에러가 발생했을 경우
     */
    public X509CertPath getCaPubs(X509Certificate cert, boolean isOcspCert) throws CaPubsException {
		if (logEnabled) {
			Logger.log(Logger.INFO, getClass(), "verify", "", "obtain Cert Path");
		}
        // A path given with setCaPubs is used for every certificate, before the cache and the
        // network.
        if (caPubs != null) {
        	if (logEnabled) {
	        	try {
	        		Logger.log(Logger.INFO, getClass(), "verify", "capubs from setCaPubs", caPubs.getEncoded());
				}
	        	catch (IOException e) {
					e.printStackTrace();
				}
        	}
            return caPubs;
        }
        
        try {
			// The cache is keyed by the issuer DN, so all certificates from one issuer share one
			// cached path.
			String userCertUpper = cert.getIssuerDN().getName();
			
	        // CAPUB가 디스크에 존재하고 사용가능한 상태이면 리턴함.
			String caPubsFileName = cacheFileName("capubs", userCertUpper, ".cpb");
	        X509CertPath caPaths = null;
	        if (caPubsFileName != null && (cacheFlags & DONT_CACHE_CAPUBS) == 0) {
	        	caPaths = readCaPubs(caPubsFileName);
				if (caPaths != null) {
					if (logEnabled) {
						Logger.log(Logger.INFO, getClass(), "verify", "readCaPubs from disk (" + caPubsFileName + ")", caPaths.getEncoded());
					}
					return caPaths;
				}
			}
	    	
			caPaths = getCaPathFromAia(cert);
	        // 사용자 인증서의 Authority Info Access 정보로 CA 인증서를 획득한 경우
	        if (caPaths != null) {
	        	if (logEnabled) {
	        		Logger.log(Logger.INFO, getClass(), "verify", "readCaPubs from Cert AIA field", caPaths.getEncoded());
	        	}
	        	if (caPubsFileName != null && (cacheFlags & DONT_CACHE_CAPUBS) == 0) {
	        		FileUtil.write(caPubsFileName, caPaths.getEncoded());
	        	}
	        	return caPaths;
			}
	        
	        // With Properties the lookup is configuration first and then CRL distribution points;
	        // without them, CRL distribution points only.
	        if (caProperties != null) {
	        	caPaths = getCaPathFromProperties(cert);
	        }
	        else {
	        	caPaths = getCaPathFromCrlDp(cert);
	        }
			    
	        if (caPubsFileName != null && (cacheFlags & DONT_CACHE_CAPUBS) == 0) {
	        	FileUtil.write(caPubsFileName, caPaths.getEncoded());
	        }
	        
	        return caPaths;
        }
		catch (Exception e) {
			if (isOcspCert) {
				throw new CaPubsException("[OCSP CERT] " + stackTraceToString(e));
			}
			else {
				throw new CaPubsException(stackTraceToString(e));
			}
		}
    }

    /**
     * 파일로부터 X509CertPath객체를 읽어옴
     * 읽기에 실패하면 null을 반환함
     * @param caPubsFileName X509CertPath 정보를 획득할 파일명
     * @return 읽어 온 X509CertPath 정보
     */
    public X509CertPath readCaPubs(String caPubsFileName) {
    	try {
			byte[] derCertPath = FileUtil.read(caPubsFileName);
			return new X509CertPath(derCertPath);
		} 
		catch (Exception e) {
			return null;
		}
    }
    
    /**
     * 엄격한 검증<p> 
     * 인증서 경로 검증 및 CRL 검증 시 엄격한 검증을 수행하도록 설정함
     */
    public void enableStrictValidation() {
    	strictValidation = true;
    }

    /**
     * Cert Path 검증 범위 지정
     * @param mode RANGE_FULL_PATH 또는 RANGE_USER_CERT_ONLY 중 하나
     */
    public void setRangeMode(int mode) {
		rangeMode = mode;

		// A client module accepts only RANGE_FULL_PATH.
		if (isClientModule()) {
			if (rangeMode != RANGE_FULL_PATH) {
				throw new IllegalArgumentException("Client module can set RANGE_FULL_PATH only.");
			}
		}
	}
    
    /**
     * 사용자 인증서 검증 시 사용될 ARL 값 지정
     * @param arl 사용자 인증서 검증 시 사용될 ARL
     */
    public void setArl(X509CRL arl) {
    	this.arl = arl;
    }

    /**
     * 디스크를 통해 CTL 정보 획득
     * @param ctlCacheFile 획득할 CTL 정보
     * @return 읽어 온 CTL정보
     */
    public SignedData readCtlFile(String ctlCacheFile) {
    	SignedData ctl = null;
			try {
				byte[] derCtl = FileUtil.read(ctlCacheFile);
				ctl = SignedData.getInstance(derCtl);
			} 
			catch (Exception e) {
					ctl = null;
			}
		return ctl;
	}
    
    /**
     * 인증서 CDP정보를 통해 CA (사용자 인증서를 발급한 CA 부터 root 인증서 까지의)의 인증서 정보를 획득
     * 해당 메소드는 캐시 파일을 사용하지 않음
     * @param cert 사용자 인증서
     * @return CA 인증서 경로
     * @throws CaPubsException 루트 인증서까지의 CA 인증서를 획득하지 못한 경우
     */
    public X509CertPath getCaPathFromCrlDp(X509Certificate cert) throws ParsingException, CaPubsException, IOException, NoSuchMethodException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException {
		if (logEnabled) {
			Logger.log(Logger.INFO, getClass(), "verify", "", "getCaPubs by Cert (CRLdp)");
		}
        ArrayList caList = new ArrayList();
		X509Certificate previousCert = null;
        int errorCount = 0;
		boolean isSelfSigned = false;
        // The loop ends only by break on a self-signed certificate or by the exception above.
        while (true) {
            // One is added per non-root certificate fetched, so the root must appear within 5
            // fetched certificates.
            if (errorCount == 5) {
            	throw new CaPubsException("Can't collect ca certificates.");
            }
			
            String issuerDn = cert.getIssuerDN().getName();
            X509CRLDistributionPoints cdp = cert.getCRLDistributionPoints();
        	String urlstr = ((X509GeneralName) cdp.getDistributionPoint(0).get(0)).getStringName();
        	// Everything after the last '/' of the distribution point URL is cut, so the issuer DN
        	// is looked up on the same directory server. Every certificate in the chain must carry
        	// a distribution point.
        	int pointNumber = urlstr.lastIndexOf("/");
        	urlstr = urlstr.substring(0, pointNumber);

            previousCert = (X509Certificate) fetchObject(urlstr + "/" + issuerDn, "cacertificate");
            if (logEnabled) {
            	Logger.log(Logger.INFO, getClass(), "verify", "LDAP_URL", urlstr + "/" + issuerDn + "cacertificate");
            }
            caList.add(previousCert);
			
            if (isSelfSigned(previousCert)) {
        		if (logEnabled) {
        			Logger.log(Logger.INFO, getClass(), "verify", "", "Success get root certificate");
        		}
        		isSelfSigned =true;
        		break;
            }
            cert = previousCert;
            errorCount++;
		}
        
		if (isSelfSigned) {
			return new X509CertPath(caList);
		}
		else {
			if (logEnabled) {
				Logger.log(Logger.ERROR, getClass(), "verify", "", "can't find ca(" + previousCert.getIssuerDN().getName() + ") cert issuer information.");
			}
			throw new CaPubsException("can't find ca(" + previousCert.getIssuerDN().getName() + ") cert issuer information.");
		}
	}

    /**
     * 인증서 경로 검증 시 명시적 정책을 요구하지 않도록 설정
     */
    public void disableExplicitPolicy() {
    	validatorParams.setExplicitPolicyRequired(false);
    }

    /**
     * 디렉토리, HTTP 및 OCSP 통신 시 사용할 타임아웃 설정
     * @param millisecs 타임아웃(밀리초)
     */
    public void setTimeout(int millisecs) {
    	if (logEnabled) {
    		Logger.log(Logger.INFO, getClass(), "setTimeOut", "(IN) millisecs", Integer.toString(millisecs));
    	}
    	timeout = millisecs;
    }

    /**
     * Properties에 정의된 CA 정보를 기반으로 CA 인증서(사용자 인증서를 발급한 CA 부터 root 인증서 까지의) 정보 획득
     * 루트 인증서를 찾지 못하면 CRL 배포지점 정보를 사용함
     * @param cert 사용자 인증서
     * @return CA 인증서 경로
     * @throws CaPubsException CA 인증서 정보 획득시 에러가 발생했을 경우
     */
    public X509CertPath getCaPathFromProperties(X509Certificate cert) throws ParsingException, CaPubsException, IOException, NoSuchMethodException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException {
		if (logEnabled) {
			Logger.log(Logger.INFO, getClass(), "verify", "", "getCaPubs by ca_env_info file.");
		}

		/*
		 * Request CA pubs from ldap server
		 */
        ArrayList caList = new ArrayList();
        int errorCount = 0;
        X509Certificate curCert = cert;
		boolean isSelfSigned = false;
        
        int caCount = Integer.parseInt(caProperties.getProperty("ca.count").trim());

        for (int i=1; i<caCount+1; i++) {
            if (errorCount == 5) {
            	throw new CaPubsException("Can't collect ca certificates.");
            }
            
            String ldapDN = caProperties.getProperty("ca" + i + ".dn");
            if (curCert.getIssuerDN().equals(ldapDN)) {
            	String ldapDirectory = caProperties.getProperty("ca" + i + ".directory");
                curCert = (X509Certificate) fetchObject(ldapDirectory + "/" + ldapDN, "cacertificate");
                if (logEnabled) {
                	Logger.log(Logger.INFO, getClass(), "verify", "LDAP_URL", ldapDirectory + "/" + ldapDN + "cacertificate");
                }
                caList.add(curCert);
                if (isSelfSigned(curCert)) {
            		if (logEnabled) {
            			Logger.log(Logger.INFO, getClass(), "verify", "", "Success get root certificate");
            		}
            		isSelfSigned =true;
            		break;
                }
                else {
                	errorCount++;
                	// Setting i to 0 makes the loop increment restart the scan at entry 1 for the
                	// next issuer. errorCount bounds the chain to 5 non-root certificates before
                	// CaPubsException.
                	i = 0;
                }
            }
        }
		// If no configured entry matches an issuer, whatever was collected is discarded and the
		// whole path is rebuilt from the original certificate's CRL distribution points.
		if (! isSelfSigned) {
			return getCaPathFromCrlDp(cert);
		}
		return new X509CertPath(caList);
    }

    /**
     * 인증서 폐지 검증 시 확인된 폐지 정보(X509CRLEntry or SingleResponse)
     * @return 사용자 인증서 폐지 검증 시 확인된 폐지 정보
     */
    public Object getRevokedStatus() {
    	return revokedStatus;
    }
    
    /**
     * 해당 인증서가 자신이 발행한 인증서인지 확인
     * @param rootCert 루트 인증서라 판단된 인증서
     * @return 자신이 발급한 인증서 여부
     */
    public boolean isSelfSigned(X509Certificate rootCert) throws ParsingException, IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException {
    	// The subject must equal the issuer, and the certificate must verify with its own public
    	// key.
    	if (rootCert.getIssuerDN().equals(rootCert.getSubjectDN())) {
    		if (rootCert.verify(rootCert.getPublicKey())) {
    			return true;
    		}
    		else {
    			return false;
    		}
    	}
    	return false;
    }
    
    /**
     * 루트 인증서에 대한 CTL 검증 및 인증서 등록 여부 확인을 수행
     * @param cert 확인할 루트 인증서
     * @return 등록 여부
     * @throws CTLException CTL 정보가 올바르지 않거나 CTL 서명자를 신뢰할 수 없는 경우
     */
    public boolean isCtlTrusted(X509Certificate cert) throws NotExistSignerCertException, ParsingException, VerifyException, CTLException, IOException, NoSuchMethodException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException, ParseException {
    	return checkCtlTrust(cert, 0);
    }
    
    /**
     * OCSP를 통해 인증서 폐지 여부를 확인함
     * @param cert 폐지 여부를 확인할 인증서
     * @return 폐지여부
     * @throws OCSPException OCSP 정보가 없거나 응답이 올바르지 않은 경우
     */
    public boolean checkOcsp(X509Certificate cert) throws NotExistSignerCertException, OCSPException, ParsingException, VerifyException, IOException, NoSuchMethodException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException  {
    	OCSPRequestGenerator ocspReqGen = new OCSPRequestGenerator();
        ocspReqGen.addRequestCert(cert);

		OCSPRequest ocspReqMsg = null;
        if (signerCert != null && signerPrivateKey != null) {
        	String hashAlg = "SHA256";
        	// SHA256 is used only when the signer's algorithm name starts with "SHA256", e.g.
        	// "SHA256withRSA". Any other name, e.g. "SHA1withRSA", gives SHA1.
        	if (! signerCert.getSigAlgName().startsWith("SHA256")) {
        		hashAlg = "SHA1";
        	}
        	ocspReqMsg = ocspReqGen.generate(signerCert, signerPrivateKey, hashAlg);
        }
        else {
        	ocspReqMsg = ocspReqGen.generate();
        }
        
        String objName = null;
        // A URL set with setOcspUrl overrides the AIA OCSP address of every certificate.
        if (ocspUrl != null && ocspUrl.length() > 0) {
            objName = ocspUrl;
        }
        else {
            X509InformationAccess aia = cert.getAuthorityInformationAccess();
            if (aia == null) {
            	throw new OCSPException("The ocsp information does not exist.");
            }
            objName = aia.getOcsp();
        }
		if (objName == null) {
        	throw new OCSPException("The ocsp information does not exist.");
        }
		
		if (logEnabled) {
			Logger.log(Logger.INFO, getClass(), "verify", "OCSP URL", objName);
		}
		OCSP ocsp = new OCSP();
		ocsp.connect(new URL(objName));
		OCSPResponse ocspResMsg;
		try {
			ocsp.setRecvTimeout(timeout);
			ocspResMsg = ocsp.sendAndRecv(ocspReqMsg);
		}
		finally {
			ocsp.close();
		}

        if (logEnabled) {
			Logger.log(Logger.INFO, getClass(), "verify", "OCSP ReqMsg", ocspReqMsg.getEncoded());
        	Logger.log(Logger.INFO, getClass(), "verify", "OCSP ResMsg", ocspResMsg.getDEREncoded());
        }
		
    	// The signature is checked before the response status and nonce are read.
    	ocspResMsg.verify();
    	
    	if (ocspResMsg.getResponseStatus() != 0) {
    		throw new OCSPException("OCSP request denied. Resonse status = " + ocspResMsg.getResponseStatus());
    	}
    	
    	byte[] nonceReq = ocspReqMsg.getNonce();
    	byte[] nonceResp = ((BasicOCSPResponse) ocspResMsg.getResponse()).getNonce();
    	// The request nonce must match the response nonce byte for byte.
    	if (! ByteUtil.equals(nonceReq, nonceResp)) {
    		throw new OCSPException("The nonce of reqMsg is different from the nonce of resMsg.");
    	}
    	
		ArrayList requestArray = ocspReqMsg.getRequestList();
		ArrayList responseArray = ((BasicOCSPResponse) ocspResMsg.getResponse()).getResponses();
		
		boolean revoked = false;
		for (int i=0; i<responseArray.size(); i++) {
			SingleResponse aSingleResp = (SingleResponse) responseArray.get(i);
			CertID respCertID = aSingleResp.getCertID();
			// Responses are paired with requests by position. Only one certificate is added, so
			// one request is compared.
			CertID reqCertID = ((Request)requestArray.get(i)).getReqCert();
            if (! reqCertID.equals(respCertID)) {
            	throw new OCSPException("The response is not for the request.");
            }
            // 0: good, 1: revoked, 2: unknown
            switch (aSingleResp.getCertStat().getStatus()) {
            	case 0:
            		break;
            	case 1:
            		revokedStatus = aSingleResp;
            		revoked = true;
            		break;
            	case 2:
            		throw new OCSPException("The cert status is unknown.");
            }
        }

        X509Certificate ocspRespCert = findResponderCert(ocspResMsg);
        if (ocspRespCert == null) {
        	throw new OCSPException("The OCSP server cert does not exist.");
        }

        // Validates the responder certificate with the full path, trust and revocation checks. It
        // runs after status parsing, so a revoked result is still reported only if the responder
        // itself passes.
        verifyCertificate(ocspRespCert, true);
        return revoked;
    }

    /**
     * 디스크를 통해 ARL 또는 CRL 정보 획득
     * @param crlFileName 획득할 ARL 또는 CRL 정보
     * @return 읽어 온 ARL 또는 CRL정보
     */
    public X509CRL readCrlFile(String crlFileName) {
		X509CRL crl = null;
		try {
			byte[] derCrl = FileUtil.read(crlFileName);
			crl = X509CRL.getInstance(derCrl);
		} 
		catch (Exception e) {
			crl = null;
		}
		return crl;
	}
	
	/**
     * 사용자 인증서 검증 시 사용될 CAPUB 값 지정
     * @param caPubs 사용자 인증서 검증 시 사용될 CAPUB
     */
	public void setCaPubs(X509CertPath caPubs) {
		this.caPubs = caPubs;
	}
	
	/**
     * 사용자 인증서 검증 시 사용할 인증서 유형 지정
     * @param certType 사용자 인증서의 유형
     */
	public void setCertType(String certType) {
		this.certType = certType;
	}
	
	/**
     * 사용자 인증서의 폐지 여부 검사 방법 설정
     * @param method 사용자 인증서에 대한 폐지 여부 확인시 사용할 정보(ARL, CRL, OCSP)
     */
	public void setRevocationCheckMethod(int method) {
		revocationMethod = method;
	}
	
	/**
     * 신뢰 앵커 인증서 설정
     * @param tas 신뢰 앵커 인증서 목록
     */
	public void setTrustedAnchors(ArrayList tas){
		validatorParams.setTrustAnchors(tas);
	}
	
	/**
     * 서명 검증 수행
     * @param cert 서명 검증 대상 X509인증서 정보
     * @throws CaPubsException CA 인증서 경로 획득에 실패한 경우
     * @throws BuildCertPathException 인증서 경로 생성에 실패한 경우
     * @throws NotTrustedRootException 최상위 인증서를 신뢰할 수 없는 경우
     * @throws ValidateCertPathException 인증서 정보 검증 오류가 발생한 경우
     * @throws RevokedException 인증서가 폐지된 인증서일 경우
     * @throws RevocationCheckException 폐지 여부 확인에 실패한 경우
     * @see com.soltato.jcaos.exception.CaPubsException
     * @see com.soltato.jcaos.exception.RevocationCheckException
     * @see com.soltato.jcaos.exception.RevokedException
     * @see com.soltato.jcaos.exception.NotTrustedRootException
     * @see com.soltato.jcaos.exception.ValidateCertPathException
     * @see com.soltato.jcaos.exception.BuildCertPathException
     */
	public void verify(X509Certificate cert) {
		verifyCertificate(cert, false);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Unchecked generic cast: T is erased, so any Throwable, checked or not, leaves here
		// unchanged and without wrapping. The method never returns. Its RuntimeException return
		// type only lets callers write "throw rethrow(t)" so the compiler sees the path end.
		throw (T) thrown;
	}
	
}
