package com.soltato.jcaos.x509;

import com.soltato.jcaos.exception.BuildCertPathException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.util.ByteUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

/**
 * 'X.509 인증서 패스를 구축하는 빌더' 클래스<br/>
 * 기본적으로 하나의 인증서 패스가 구축되며, 구축된 인증서들은 ASN1Sequence와 같이 신뢰점이 처음으로 오는 순서이다.
 * 
 * @see X509CertPath
 */
public class X509CertPathBuilder {

	public static final int DEFAULT_BUILD_MODE = 1;
	public static final int POLICY_BUILD_MODE = 2;
	
	public ArrayList certificates;

	public X509CertPathBuilder(X509CertPath certPath, X509Certificate targetCert) {
		this(certPath.getCertificates(), targetCert);
	}
	
	public X509CertPathBuilder(ArrayList certificates, X509Certificate targetCert) {
		this.certificates = new ArrayList(certificates);
		
		this.certificates.add(targetCert);
	}

	private boolean isSelfSigned(X509Certificate cert)
		throws ParsingException, IOException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, SignatureException, InvalidKeySpecException {

		if(! cert.getIssuerDN().equals(cert.getSubjectDN()) )
			return false;

		return cert.verify(cert.getPublicKey());
	}
	
	private boolean isIssuerOf(X509Certificate issuer, X509Certificate cert)
		throws ParsingException, IOException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, SignatureException, InvalidKeySpecException {

		X509AuthorityKeyIdentifier aki = cert.getAuthorityKeyIdentifier();
		if(aki != null) {
			//	Check issuer
			ArrayList names = aki.getAuthorityCertIssuer();
			if(names != null)
				if(! ((X509GeneralName)names.get(0)).getDirectoryName().equals(issuer.getIssuerDN()) )
					return false;
			
			//	Check serial
			BigInteger serial = aki.getAuthorityCertSerialNumber();
			if(serial != null)
				if(serial.compareTo(issuer.getSerialNumber()) != 0)
					return false;
			
			//	Check key identifier
			byte[] keyId = aki.getKeyIdentifier();
			byte[] skiId = issuer.getSubjectKeyIdentifier();
			if(skiId != null && keyId != null)
				return ByteUtil.equals(keyId, skiId);
			
			return true;
		} else {
			if(! cert.getIssuerDN().equals(issuer.getSubjectDN()) )
				return false;
			
			return cert.verify(issuer.getPublicKey());
		}
	}
	
	/**
	 * '주어진 정보에 따라 X.509 인증서 패스를 구축한다.<br/>
	 * DEFAULT_BUILD_MODE로 build() 함수를 호출하는 것과 같다.
	 * 
	 * @return 구축된 인증서 패스
	 * 
	 * @throws BuildCertPathException 인증서 패승를 구축하지 못한 경우
	 */
	public X509CertPath build() 
		throws BuildCertPathException, ParsingException, IOException, InvalidKeyException,
				NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException {
		return build(DEFAULT_BUILD_MODE);
	}
	
	/**
	 * '주어진 정보에 따라 X.509 인증서 패스를 구축한다.<br/>
	 * POLICY_BUILD_MODE인 경우, 첫 번째 발급자 인증서를 찾으면 구축을 멈춘다. 
	 * 
	 * @param mode 빌딩 모드
	 * @return	구축된 인증서 패스
	 * 
	 * @throws BuildCertPathException 인증서 패스를 구축하지 못한 경우
	 * @throws ParsingException
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 * @throws InvalidKeySpecException
	 */
	public X509CertPath build(int mode) 
		throws BuildCertPathException, ParsingException, IOException, InvalidKeyException,
				NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeySpecException {
		
		int size = certificates.size();
		ArrayList certPathArr = new ArrayList();
		
		X509Certificate targetCert = (X509Certificate)certificates.get(size-1);
		certPathArr.add(targetCert);
		
		boolean isLoop = true;
		for(int i=0 ; i<size-1 && isLoop ; i++) {
			X509Certificate currentCert = (X509Certificate)certificates.get(i);
			
			//	Is it the issuer of the previous one?
			if(! certPathArr.contains(currentCert) && isIssuerOf(currentCert, targetCert)) {
				//	add certificate to the cert path
				certPathArr.add(currentCert);
				
				if(mode == POLICY_BUILD_MODE) {
					isLoop = false;
					continue;
				}
				
				//	is self signed? or not..
				if( isSelfSigned(currentCert) ) {
					//	self-signed ca cert
					isLoop = false;
					continue;
				} else {
					i = -1;
					targetCert = currentCert;
				}
			}
		}
		
		if(isLoop)
			throw new BuildCertPathException("Can't find an issuer.");
		
		ArrayList newArr = new ArrayList();
		for(int i=certPathArr.size()-1 ; i>=0 ; i--)
			newArr.add(certPathArr.get(i));
		
		return new X509CertPath(newArr);
	}

}
