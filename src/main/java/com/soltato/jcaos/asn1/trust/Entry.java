/*
 * Represents one trust-list entry: a DER SEQUENCE holding a certificate hash OCTET STRING,
 * optionally followed by a ReferenceList, converted to and from that form.
 */
package com.soltato.jcaos.asn1.trust;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

public class Entry extends ASN1Encodable {
	public ASN1OctetString certificateHash;
	public ReferenceList references;
	
	public static boolean flipped = false;
	
	/**
	 * The first element is always taken as the hash. The second is read only when the sequence has
	 * exactly two elements, so any elements beyond that are ignored.
	 */
	public Entry(ASN1Sequence seq) {
		this.certificateHash = ASN1OctetString.getInstance(seq.getObjectAt(0));
		
		if (seq.size() == 2) {
			this.references = ReferenceList.getInstance(seq.getObjectAt(1));
		}
	}
	
	/**
	 * The hash bytes are wrapped in a DEROctetString and references stay null, so this entry
	 * encodes as a one-element SEQUENCE.
	 */
	public Entry(byte[] certHash) {
		this.certificateHash = new DEROctetString(certHash);
	}
	
	public Entry(byte[] certHash, ReferenceList references) {
		this.certificateHash = new DEROctetString(certHash);
		this.references = references;
	}
	
	/**
	 * An existing Entry is returned as is; non-sequences, null included, throw.
	 */
	public static Entry getInstance(Object obj) {
		if (obj instanceof Entry) {
			return (Entry)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new Entry((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	public ASN1OctetString getCertificateHash() {
		return this.certificateHash;
	}
	
	public ReferenceList getReferences() {
		return this.references;
	}
	
	@Override
	public DERObject toASN1Object() {
		DEREncodableVector v = new ASN1EncodableVector();
		
		v.add(this.certificateHash);
		
		if (this.references != null) {
			v.add(this.references);
		}
		
		return new DERSequence(v);
	}

}
