package com.soltato.jcaos.asn1.cmc;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

import java.util.Date;

/**
 * PendInfo type syntax
 * <pre>
 * 	PendInfo ::= SEQUENCE {
 *		pendToken OCTET STRING,
 *		pendTime GeneralizedTime 
 * 	}  
 * </pre> 
 * 
 */
public class PendInfo extends ASN1Encodable {
	/**
	 * The field is typed as ASN1OctetString because parsing may produce any octet string form. The
	 * field constructor accepts only DEROctetString.
	 */
	public ASN1OctetString pendToken;
	public DERGeneralizedTime pendTime;

	/**
	 * Creates a new instance of PendInfo. 
	 * 
	 * @param seq an ASN.1 encodable sequence containing the pending information.  
	 */
	public PendInfo(ASN1Sequence seq) {		
		// Both fields are mandatory, so exactly two elements are accepted: the token at index 0
		// and the time at index 1.
		if (seq.size() != 2) {
			throw new IllegalArgumentException(
					Resource.getErrMsg_InvalidFormat("PendInfo"));
		}
		
		this.pendToken = ASN1OctetString.getInstance(seq.getObjectAt(0));
		this.pendTime = DERGeneralizedTime.getInstance(seq.getObjectAt(1));
	}

	/**
	 * Creates a new instance of PendInfo. 
	 * 
	 * @param PendToken an OCTETSTRING type object containing the pending token.
	 * @param PendTime a GeneralizedTime type object containing the pending time.
	 */
	public PendInfo(DEROctetString PendToken, DERGeneralizedTime PendTime) {
		this.pendToken = PendToken;
		this.pendTime = PendTime;
	}

	/**
	 * Creates a new instance of PendInfo. 
	 * 
	 * @param PendToken an OCTETSTRING value containing the pending token.
	 * @param PendTime a Date type value containing the pending time.
	 */
	public PendInfo(byte[] PendToken, Date PendTime) {
		// The byte array and the date are wrapped as DER values. Neither field is OPTIONAL in
		// PendInfo, so there is no null handling here.
		this(
			new DEROctetString(PendToken), 
			new DERGeneralizedTime(PendTime)
		);
	}

	/**
	 * Gets an instance of a pending information extracted from the object. 
	 * 
	 * @param obj a PendInfo object or an ASN.1 sequence.
	 * @return the extracted instance.
	 */
	public static PendInfo getInstance(Object obj) {
		if (obj instanceof PendInfo) {
			return (PendInfo)obj;
		}
		
		if (obj instanceof ASN1Sequence) {
			return new PendInfo((ASN1Sequence)obj);
		}

		throw new IllegalArgumentException(Resource.getErrMsg(
				"err.unknown.object"));
	}

	/**
	 * Returns the value of the pending token.
	 * 
	 * @return the pending token.
	 */
	public ASN1OctetString getPendToken() {
		return this.pendToken;
	}

	/**
	 * Returns the value of the pending time. 
	 * 
	 * @return the pending time.
	 */
	public DERGeneralizedTime getPendTime() {
		return this.pendTime;
	}

	/**
	 * Gets the contents of the pending information returned to the DER object.
	 * 
	 * @return the contents of the pending information in the DER object format.
	 */
	@Override
	public DERObject toASN1Object() {
		// The order matters. The parsing constructor reads the token at index 0 and the time at
		// index 1.
		DEREncodableVector vector = new ASN1EncodableVector();
		vector.add(this.pendToken);			
		vector.add(this.pendTime);
		
		return new DERSequence(vector);
	}
}
