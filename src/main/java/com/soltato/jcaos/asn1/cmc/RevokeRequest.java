package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DEREnumerated;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERUTF8String;
import com.soltato.jcaos.asn1.x509.Name;
import com.soltato.jcaos.asn1.x509.RevocationReason;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;

/**
 * <pre>
 * 	RevokeRequest ::= SEQUENCE {
 * 		issuerName Name,
 * 		serialNumber INTEGER,
 * 		reason CRLReason,
 * 		invalidityDate GeneralizedTime OPTIONAL,
 * 		passphrase OCTETSTRING OPTIONAL,
 * 		comment UTF8String OPTIONAL
 * 	}
 * </pre>
 *
 */
public class RevokeRequest extends ASN1Encodable {
	/**
	 * revocationTime, octetData and detail hold the OPTIONAL invalidityDate, passphrase and
	 * comment. Null means the element is absent, and toASN1Object leaves it out.
	 */
	public Name issuerName;
	public DERInteger serialNumber;
	public DEREnumerated reason;
	public DERGeneralizedTime revocationTime;
	public ASN1OctetString octetData;
	public DERUTF8String detail;
	
	/**
	 * Creates a new instance of RevokeRequest.
	 * 
	 * @param seq an ASN.1 encodable sequence containing the revocation request message.
	 */
	public RevokeRequest(ASN1Sequence seq) {
		boolean flag = CmcFlags.pathFlag;
		// count is the number of optional elements after the three mandatory ones. It must be 0 to
		// 3, so sequences of 3 to 6 elements are accepted. For example, size 5 gives count 2.
		int count = seq.size() - 3;
		// i is the index of the next optional element not yet read.
		int i = 3;
		
		if(count > 3 || count < 0)
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("RevokeRequest"));
		
		this.issuerName   = Name.getInstance(seq.getObjectAt(0));
		this.serialNumber = DERInteger.getInstance(seq.getObjectAt(1));
		this.reason       = DEREnumerated.getInstance(seq.getObjectAt(2));
		
		// Optional elements are recognised by their runtime type, in schema order: time, then
		// octet string, then UTF8 string. An element of any other type leaves its field null and
		// raises no error.
		if(count > 0 && (seq.getObjectAt(3) instanceof DERGeneralizedTime)){
			this.revocationTime = DERGeneralizedTime.getInstance(seq.getObjectAt(3));
			count--;
			i = 4;
		}
		
		// Only the DEROctetString form is matched here, even though the field accepts any
		// ASN1OctetString. i advances only when an octet string is consumed.
		if(count > 0 && (seq.getObjectAt(i) instanceof DEROctetString)){
			this.octetData = ASN1OctetString.getInstance(seq.getObjectAt(i));
			count--;
			i++;
		}
		
		if(count > 0 && (seq.getObjectAt(i) instanceof DERUTF8String)){
			this.detail = DERUTF8String.getInstance(seq.getObjectAt(i));
		}
		
		if(toggleFlag) CmcFlags.pathFlag = !flag;
	}
	
	/**
	 * Creates a new instance of RevokeRequest.
	 * 
	 * @param issuerName an ASN.1 encodable object including issuer information of the revoking certificate.
	 * @param serialNumber an ASN.1 integer object containing a serial number of the certificate to be revoked.
	 * @param reason a code which presents the revocation reason.
	 * @param revocationTime the time and date of the revocation operation.
	 * @param octetData data to be revoked in OCTETSTRING format. 
	 * @param detail detailed information of the revocation operation.
	 */
	public RevokeRequest(Name issuerName, DERInteger serialNumber,
			RevocationReason reason, DERGeneralizedTime revocationTime,
			DEROctetString octetData, DERUTF8String detail) {
		this.issuerName     = issuerName;
		this.serialNumber   = serialNumber;
		// The RevocationReason is stored as is. This assignment compiles only because
		// RevocationReason is assignable to DEREnumerated.
		this.reason         = reason;
		this.revocationTime = revocationTime;
		this.octetData      = octetData;
		this.detail         = detail;
	}
	
	/**
	 * Creates a new instance of RevokeRequest.
	 * 
	 * @param issuerName an ASN.1 encodable object including issuer information of the revoking certificate.
	 * @param serialNumber a <code>BigInteger</code> value containing a serial number of the certificate to be revoked.
	 * @param reason a code which presents the revocation reason.
	 * @param revocationTime the time and date of the revocation operation.
	 * @param octetData data to be revoked in OCTETSTRING format. 
	 * @param s detailed information of the revocation operation.
	 */
	public RevokeRequest(Name issuerName, BigInteger serialNumber, RevocationReason reason, 
			Date revocationTime, byte[] octetData, String s) {
		// The optional arguments may be null. Each one is wrapped only when present, so a null
		// argument produces an absent field. serialNumber is always wrapped.
		this(issuerName, 
			new DERInteger(serialNumber), 
			reason,
			(revocationTime != null ? 
					new DERGeneralizedTime(revocationTime) : null), 
			(octetData != null ? 
					new DEROctetString(octetData) : null), 
			(s != null ? 
					new DERUTF8String(s) : null)
		);
	}

	/**
	 * Gets an instance of a revocation request message.
	 * 
	 * @param obj a given parameter conveys a <code>RevokeRequest</code> instance.
	 * @return the revocation request message.
	 */
	public static RevokeRequest getInstance(Object obj) {
		if (obj instanceof RevokeRequest) {
			return (RevokeRequest)obj;
		}
		
		if (obj instanceof ASN1Sequence) {
			return new RevokeRequest((ASN1Sequence)obj);
		}

		throw new IllegalArgumentException(Resource.getErrMsg(
				"err.unknown.object"));
	}

	/**
	 * Returns the value of issuer name.
	 * 
	 * @return issuer name.
	 */
	public Name getIssuerName() {
		return this.issuerName;
	}

	/**
	 * Returns the value of certificate serial number to be revoked. 
	 * 
	 * @return the certificate serial number.
	 */
	public BigInteger getSerialNumber() {
		return this.serialNumber.getBigInteger();
	}

	/**
	 * Returns the revocation reason code.
	 * 
	 * @return the revocation reason code.
	 */
	public int getReason() {
		return this.reason.getValue().intValue();
	}

	/**
	 * Returns the revocation time.
	 * 
	 * @return the revocation time.
	 */
	public Date getRevocationTime() throws ParseException {
		// These getters for optional fields dereference the field directly, so they throw
		// NullPointerException when the element was absent.
		return this.revocationTime.getDate();
	}

	/**
	 * Returns the revoked data.
	 * 
	 * @return the revoked data.
	 */
	public byte[] getOctets() {
		return this.octetData.getOctets();
	}

	/**
	 * Returns the string which pesents the revocation reason.
	 * 
	 * @return the detail information of the revocation reason in text format. 
	 */
	public String getDetail() {
		return this.detail.getString();
	}
	
	/**
	 * Returns the DER object format of the RevokeRequest. 
	 */
	@Override
	public DERObject toASN1Object() {
		DEREncodableVector vector = new ASN1EncodableVector();
		
		vector.add(this.issuerName);			
		vector.add(this.serialNumber);
		vector.add(this.reason);

		// Optional elements are added in schema order and only when non-null. This keeps the
		// type-driven order that the parsing constructor expects.
		if(this.revocationTime != null)
			vector.add(this.revocationTime);

		if(this.octetData != null)
			vector.add(this.octetData);			

		if(this.detail != null)
			vector.add(this.detail);
		
		return new DERSequence(vector);
	}
}
