/*
 * Holds the three optional algorithm identifiers of the RSAES-OAEP parameters and converts them to
 * and from a DER SEQUENCE whose elements carry context tags 0, 1 and 2. Decoding walks the
 * sequence in tag order. It takes an element only when its tag matches the next expected field, so
 * an absent field leaves that slot null. Encoding writes back only the non-null fields, with the
 * same tags and in the same order.
 */
package com.soltato.jcaos.asn1.crypto;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

public class RSAESOAEPParams extends ASN1Encodable {

	public AlgorithmIdentifier hashAlgorithm;
	public AlgorithmIdentifier maskGenAlgorithm;
	public AlgorithmIdentifier pSourceAlgorithm;

	/**
	 * All fields stay null, so toASN1Object on this instance yields an empty SEQUENCE.
	 */
	public RSAESOAEPParams() {
		this.hashAlgorithm = null;
		this.maskGenAlgorithm = null;
		this.pSourceAlgorithm = null;
	}
	
	public RSAESOAEPParams(ASN1Sequence seq) {
		// More than three elements cannot all be distinct fields, so the sequence is rejected
		// before any parsing.
		if (seq.size() > 3) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSAES_OAEP_params"));
		}
		
		// idx points at the next unread element and size counts the elements still left; each
		// matched field advances idx by one and reduces size by one.
		int idx = 0;
		int size = seq.size();
		
		if (size > 0) {
			// Every element is cast to DERTaggedObject, so an untagged element throws
			// ClassCastException rather than IllegalArgumentException.
			if (((DERTaggedObject)seq.getObjectAt(0)).getTagNo() == 0) {
				this.hashAlgorithm = AlgorithmIdentifier.getInstance((DERTaggedObject)seq.getObjectAt(0), true);
				idx++;
				size--;
			}
		}
		
		if (size > 0) {
			// Tag 1 is looked for only after tag 0, so a sequence ordered [1] then [0] takes [1]
			// and leaves [0] unread, which fails the final check.
			if (((DERTaggedObject)seq.getObjectAt(idx)).getTagNo() == 1) {
				this.maskGenAlgorithm = AlgorithmIdentifier.getInstance((DERTaggedObject)seq.getObjectAt(idx), true);
				idx++;
				size--;
			}
		}
		
		if (size > 0) {
			if (((DERTaggedObject)seq.getObjectAt(idx)).getTagNo() == 2) {
				this.pSourceAlgorithm = AlgorithmIdentifier.getInstance((DERTaggedObject)seq.getObjectAt(idx), true);
				idx++;
				size--;
			}
		}
		
		// Leftover elements mean a tag was out of order, repeated or outside 0 to 2: tags [0],[0]
		// take the first, leave size 1 and throw here.
		if (size != 0) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSAES_OAEP_params"));
		}
	}
	
	public RSAESOAEPParams(AlgorithmIdentifier hashAlgorithm
			, AlgorithmIdentifier maskGenAlgorithm
			, AlgorithmIdentifier pSourceAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
		this.maskGenAlgorithm = maskGenAlgorithm;
		this.pSourceAlgorithm = pSourceAlgorithm;
	}
	
	/**
	 * The sequence is taken from the tagged object, explicitly or implicitly as the flag says, and
	 * then decoded by the sequence constructor.
	 */
	public static RSAESOAEPParams getInstance(ASN1TaggedObject object, boolean explicit) {
		return new RSAESOAEPParams(ASN1Sequence.getInstance(object, explicit));
	}
	
	/**
	 * An existing instance is returned unchanged; any other type, null included, fails both
	 * instanceof tests and is rejected.
	 */
	public static RSAESOAEPParams getInstance(java.lang.Object obj) {
		if (obj instanceof RSAESOAEPParams) {
			return (RSAESOAEPParams)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new RSAESOAEPParams((ASN1Sequence)obj);
		} else {
			throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
		}
	}
	
	public AlgorithmIdentifier getHashAlgorithm() {
		return this.hashAlgorithm;
	}
	
	public AlgorithmIdentifier getMaskGenAlgorithm() {
		return this.maskGenAlgorithm;
	}
	
	public AlgorithmIdentifier getPSourceAlgorithm() {
		return this.pSourceAlgorithm;
	}
	
	@Override
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		
		if (this.hashAlgorithm != null) {
			v.add(new DERTaggedObject(0, this.hashAlgorithm));
		}
		
		if (this.maskGenAlgorithm != null) {
			v.add(new DERTaggedObject(1, this.maskGenAlgorithm));
		}
		
		if (this.pSourceAlgorithm != null) {
			v.add(new DERTaggedObject(2, this.pSourceAlgorithm));
		}
		
		return new DERSequence(v);
	}

}
