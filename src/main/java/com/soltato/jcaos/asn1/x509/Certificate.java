/*
 * Holds a signed certificate as three parts, read from or written to a three-element DER SEQUENCE
 * in a fixed order: the to-be-signed body, the signature algorithm and the signature bits.
 * getInstance turns a parsed sequence into an object through the sequence constructor.
 * toASN1Object rebuilds the sequence from the public fields, so any change to those fields shows
 * in the next encoding.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

public class Certificate extends ASN1Encodable {
	public TBSCertificate                  tbsCertificate;
	public AlgorithmIdentifier             signatureAlgorithm;
	public DERBitString                    signatureValue;
	
	public Certificate(ASN1Sequence seq) {
		// Exactly three elements are accepted, so a sequence of two or four is rejected before any
		// element is parsed.
		if(seq.size() != 3)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("Certificate"));

		tbsCertificate   = TBSCertificate.getInstance(seq.getObjectAt(0));
		signatureAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
		signatureValue = DERBitString.getInstance(seq.getObjectAt(2));
	}
	
	public Certificate(TBSCertificate tbsCert, AlgorithmIdentifier sigAlg, DERBitString sig) {
		tbsCertificate = tbsCert;
		signatureAlgorithm = sigAlg;
		signatureValue = sig;
	}

	/**
	 * The explicit flag goes to ASN1Sequence.getInstance, which unwraps the tag before the
	 * sequence is parsed.
	 */
	public static Certificate getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}
	
	public static Certificate getInstance(Object obj) {
		if(obj instanceof Certificate) {
			return (Certificate)obj;
		} else if(obj instanceof ASN1Sequence) {
			return new Certificate((ASN1Sequence)obj);
		} else
			throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	public DERBitString getSignatureValue() {
		return signatureValue;
	}

	public TBSCertificate getTbsCertificate() {
		return tbsCertificate;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// This order must match the indices read by the sequence constructor, or a round trip
		// would put fields in the wrong places.
		v.add(tbsCertificate);
		v.add(signatureAlgorithm);
		v.add(signatureValue);
		return new DERSequence(v);
	}
}
