/*
 * Holds the references of a trust-list entry as general name entries in a vector. The vector is
 * filled from a parsed SEQUENCE or by appending, and it encodes back as a DER SEQUENCE in order.
 */
package com.soltato.jcaos.asn1.trust;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.x509.GeneralNameEntry;
import com.soltato.jcaos.resources.Resource;

public class ReferenceList extends ASN1Encodable {
	public ASN1EncodableVector items;
	
	public ReferenceList() {
		this.items = new ASN1EncodableVector();
	}
	
	public ReferenceList(ASN1Sequence seq) {
		boolean flipped = Entry.flipped;
		
		this.items = new ASN1EncodableVector();
		
		int idx = 0;
		
		// collect the sequence's elements
		while (idx < seq.size()) {
			idx = androidx.activity.SharedHelpers.addAndAdvance(seq, idx, this.items, idx, 1);
			
			if (flipped) {
				break;
			}
		}
	}
	
	/**
	 * An existing instance is returned unchanged; non-sequences, null included, throw
	 * IllegalArgumentException.
	 */
	public static ReferenceList getInstance(Object obj) {
		if (obj instanceof ReferenceList) {
			return (ReferenceList)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new ReferenceList((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	public int size() {
		return this.items.size();
	}
	
	/**
	 * Converts the stored element with GeneralNameEntry.getInstance on each access, so parsed
	 * sequence elements are decoded only when requested.
	 */
	public GeneralNameEntry getReference(int idx) {
		return GeneralNameEntry.getInstance(this.items.get(idx));
	}
	
	/**
	 * Appends at the end, so encoding keeps insertion order.
	 */
	public void addReference(GeneralNameEntry reference) {
		this.items.add(reference);
	}
	
	@Override
	public DERObject toASN1Object() {
		return new DERSequence(this.items);
	}
}
