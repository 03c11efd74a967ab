package com.soltato.jcaos.ocsp;

import com.soltato.jcaos.asn1.f.ASN1CertStatus;
import com.soltato.jcaos.asn1.f.ASN1RevokedInfo;
import com.soltato.jcaos.asn1.f.ASN1SingleResponse;
import com.soltato.jcaos.asn1.x509.CRLReason;

import java.util.Date;

/**
 * <pre>
 * <b>Request</b>내의 단일 인증서의 상태 요청에 대한 
 * 응답을 구성하기 위한 클래스 이다.
 * 
 * cf. BasicResponseBuilder.addResponse(SingleResponse) 참조.
 * 
 * </pre>
 * 
 *
 */
public class SingleResponseBuilder 
{

	/**
	 * 인증서 유효상태
	 */
	public static final int CERT_GOOD = 0;
	
	/**
	 * 인증서 폐지상태
	 */
	public static final int CERT_REVOKED = 1;
	
	/**
	 * 인증서 확인불가
	 */
	public static final int CERT_UNKNOWN = 2;
	
	
	/**
	 * 폐지사유 - 설정 안함
	 */
	public static final int REASON_UNSPECIFIED = 0;
	
	/**
	 * 폐지사유 - 키 노출
	 */
	public static final int REASON_KEY_COMPROMISE = 1;
	
	/**
	 * 폐지사유 - 인증 기관 노출
	 */
	public static final int REASON_CA_COMPROMISE = 2;
	
	/**
	 * 폐지사유 - 소유자 정보 변경
	 */
	public static final int REASON_AFFILIATION_CHANGED = 3;
	
	/**
	 * 폐지사유 - 인증서 대체
	 */
	public static final int REASON_SUPERSEDED = 4;
	
	/**
	 * 폐지사유 - 운영 중지
	 */
	public static final int REASON_CESSATION_OF_OPERATION = 5;
	
	/**
	 * 폐지사유 - 일시 정지
	 */
	public static final int REASON_CERTIFICATE_HOLD = 6;
	
	/**
	 * 폐지사유 - CRL로 부터 해지
	 */
	public static final int REASON_REMOVE_FROM_CRL = 8;
	
	/**
	 * 폐지사유 - 권한 철수
	 */
	public static final int REASON_PRIVILEGE_WITHDRAWN = 9;
	
	/**
	 * 폐지사유 - 속성 인증 기관 노출
	 */
	public static final int REASON_AA_COMPROMISE = 10;
	
	
	public CertID certID;
	public int certStatus;
	public int revocationReason;
	public Date revocationTime;
	public Date thisUpdate;
	public Date nextUpdate;
	
	
	/**
	 * -1 marks status and reason as not yet set.
	 */
	public SingleResponseBuilder()
	{
		super();
		
		certStatus = -1;
		revocationReason = -1;
	}
	
	/**
	 * Only CERT_GOOD and CERT_UNKNOWN produce a plain status. Every other value, including the
	 * unset -1, is encoded as revoked from revocationTime and revocationReason. certID must be
	 * set, or the call throws NullPointerException. No extensions are written.
	 */
	public SingleResponse build()
	{
		ASN1CertStatus st;
		
		if(certStatus == CERT_GOOD || certStatus == CERT_UNKNOWN)
		{
			st = new ASN1CertStatus(certStatus);
		}
		else
		{
			// The reason is passed through unchanged; it is -1 when setRevocation was never
			// called.
			st = new ASN1CertStatus(new ASN1RevokedInfo(revocationTime, new CRLReason(revocationReason)));
		}
		
		ASN1SingleResponse asn1SResponse = 
			new ASN1SingleResponse(
				certID.getCertID(), 
				st, thisUpdate, nextUpdate, null);
		
		return SingleResponse.getInstance(asn1SResponse);
	}
	
	/**
	 * 인증서의 폐지 상태를 설정한다.
	 * @param status 폐지 상태
	 */
	public void setCertStatus(int status)
	{
		certStatus = status;
	}
	
	/**
	 * 인증서의 정보를 설정한다.
	 * @param certID 인증서의 정보
	 */
	public void setCertID(CertID certID)
	{
		this.certID = certID;
	}
	
	/**
	 * 폐지 정보가 담긴 시간을 설정한다.
	 * @param thisUpdate 폐지된 CRL, 혹은 DB상의 서명 날짜
	 */
	public void setThisUpdate(Date thisUpdate)
	{
		this.thisUpdate = thisUpdate;
	}
	
	/**
	 * 인증서 폐지 정보를 설정한다.
	 * @param revocationTime 폐지 시간
	 * @param reason 폐지 사유
	 */
	public void setRevocation(Date revocationTime, int reason)
	{
		// Does not change certStatus. build encodes a revoked entry only when certStatus is
		// neither CERT_GOOD nor CERT_UNKNOWN.
		this.revocationTime = revocationTime;
		this.revocationReason = reason;
	}
	
	/**
	 * 다음번 업데이트 일자를 설정한다.
	 * @param nextUpdate 다음번 업데이트 일자
	 */
	public void setNextUpdate(Date nextUpdate)
	{
		this.nextUpdate = nextUpdate;
	}
}
