/*
 * Holds the four optional RSASSA-PSS parameters: the hash and mask generation algorithm
 * identifiers, plus the salt length and trailer field integers. They are converted to and from a
 * DER SEQUENCE whose elements carry context tags 0 to 3. Decoding takes elements in tag order,
 * leaves absent fields null and rejects leftovers. Encoding writes only the non-null fields, with
 * the same tags and in the same order.
 */
package com.soltato.jcaos.asn1.crypto;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

public class RSASSAPSSParams extends ASN1Encodable {

	public AlgorithmIdentifier hashAlgorithm;
	public AlgorithmIdentifier maskGenAlgorithm;
	public DERInteger saltLength;
	public DERInteger trailerField;
	
	/**
	 * Leaves every field null, which encodes as an empty SEQUENCE.
	 */
	public RSASSAPSSParams() {
		this.hashAlgorithm = null;
		this.maskGenAlgorithm = null;
		this.saltLength = null;
		this.trailerField = null;
	}
	
	public RSASSAPSSParams(ASN1Sequence seq) {
		// Four is the most elements the sequence can hold, one per tag.
		if (seq.size() > 4) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSASSA_PSS_params"));
		}
		
		int idx = 0;
		int size = seq.size();
		
		if (size > 0) {
			// Each element must be a DERTaggedObject, or the cast throws ClassCastException.
			if (((DERTaggedObject)seq.getObjectAt(0)).getTagNo() == 0) {
				this.hashAlgorithm = AlgorithmIdentifier.getInstance((DERTaggedObject)seq.getObjectAt(0), true);
				idx++;
				size--;
			}
		}
		
		if (size > 0) {
			if (((DERTaggedObject)seq.getObjectAt(idx)).getTagNo() == 1) {
				this.maskGenAlgorithm = AlgorithmIdentifier.getInstance((DERTaggedObject)seq.getObjectAt(idx), true);
				idx++;
				size--;
			}
		}
		
		if (size > 0) {
			if (((DERTaggedObject)seq.getObjectAt(idx)).getTagNo() == 2) {
				this.saltLength = DERInteger.getInstance(seq.getObjectAt(idx));
				idx++;
				size--;
			}
		}
		
		if (size > 0) {
			if (((DERTaggedObject)seq.getObjectAt(idx)).getTagNo() == 3) {
				this.trailerField = DERInteger.getInstance(seq.getObjectAt(idx));
				idx++;
				size--;
			}
		}
		
		// Any element left here had a tag out of order, repeated or above 3: tags [1],[0] read [1]
		// as the mask algorithm and then match nothing, leaving size 1.
		if (size != 0) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSASSA_PSS_params"));
		}
	}
	
	/**
	 * A null salt length or trailer field leaves that field null, so it is left out on encoding;
	 * non-null values are wrapped as DERInteger.
	 */
	public RSASSAPSSParams(AlgorithmIdentifier hashAlgorithm
			, AlgorithmIdentifier maskGenAlgorithm
			, BigInteger saltLength
			, BigInteger trailerField) {
		this.hashAlgorithm = hashAlgorithm;
		this.maskGenAlgorithm = maskGenAlgorithm;
		if (saltLength != null) {
			this.saltLength = new DERInteger(saltLength);
		}
		if (trailerField != null) {
			this.trailerField = new DERInteger(trailerField);
		}
	}
	
	public static RSASSAPSSParams getInstance(ASN1TaggedObject object, boolean explicit) {
		return new RSASSAPSSParams(ASN1Sequence.getInstance(object, explicit));
	}
	
	/**
	 * An existing instance is returned unchanged; non-sequences, null included, are rejected.
	 */
	public static RSASSAPSSParams getInstance(java.lang.Object obj) {
		if (obj instanceof RSASSAPSSParams) {
			return (RSASSAPSSParams)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new RSASSAPSSParams((ASN1Sequence)obj);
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
	
	public DERInteger getSaltLength() {
		return this.saltLength;
	}
	
	public DERInteger getTrailerField() {
		return this.trailerField;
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
		
		if (this.saltLength != null) {
			v.add(new DERTaggedObject(2, this.saltLength));
		}
		
		if (this.trailerField != null) {
			v.add(new DERTaggedObject(3, this.trailerField));
		}
		
		return new DERSequence(v);
	}

}
