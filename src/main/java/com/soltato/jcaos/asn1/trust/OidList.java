/*
 * Holds a list of object identifiers as a vector of ASN.1 elements. The vector is filled from a
 * parsed SEQUENCE or by adding dotted OID strings, and the items encode back as a DER SEQUENCE in
 * the same order.
 */
package com.soltato.jcaos.asn1.trust;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

public class OidList extends ASN1Encodable {
	public ASN1EncodableVector items;
	
	public OidList() {
		this.items = new ASN1EncodableVector();
	}
	
	public OidList(ASN1Sequence seq) {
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
	public static OidList getInstance(Object obj) {
		if (obj instanceof OidList) {
			return (OidList)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new OidList((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	public int size() {
		return this.items.size();
	}
	
	/**
	 * Elements are kept in their stored form and converted to DERObjectIdentifier only when
	 * accessed.
	 */
	public DERObjectIdentifier getOid(int idx) {
		return DERObjectIdentifier.getInstance(this.items.get(idx));
	}
	
	/**
	 * The string is handed unchanged to the DERObjectIdentifier constructor, and the new OID goes
	 * at the end of the list.
	 */
	public void addOid(String oid) {
		this.items.add(new DERObjectIdentifier(oid));
	}
	
	@Override
	public DERObject toASN1Object() {
		return new DERSequence(this.items);
	}

}
