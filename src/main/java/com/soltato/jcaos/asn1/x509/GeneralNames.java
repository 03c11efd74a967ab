/*
 * Collects name entries in a vector and always encodes them as a DER SEQUENCE in insertion order.
 * The vector is filled from a parsed SET or SEQUENCE, or through addGeneralName. Elements are
 * stored as given and are converted only when read through getGeneralName.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1Set;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERSet;
import com.soltato.jcaos.resources.Resource;

/**
 * Names are encoded as a SEQUENCE when built; input may be an ASN1Sequence or an ASN1Set to be
 * accepted.
 */
public class GeneralNames extends ASN1Encodable {
	public ASN1EncodableVector  generalNames = new ASN1EncodableVector();
	
	public GeneralNames() {
	}

	/**
	 * Copies the set's elements in index order, and an empty set gives an empty collection.
	 */
	public GeneralNames(ASN1Set names) {
		int i = 0;
		while(i < names.size()) {
			generalNames.add(names.getObjectAt(i++));
		}
	}
	
	public static GeneralNames getInstance(ASN1TaggedObject obj, boolean explicit) {
		// A tagged input is unwrapped as a SEQUENCE, then parsed through getInstance(Object).
		ASN1Sequence names = ASN1Sequence.getInstance(obj, explicit);
		return getInstance(names);
	}
	
	public static GeneralNames getInstance(Object obj) {
		if(obj instanceof GeneralNames)
			return (GeneralNames)obj;
		else if(obj instanceof ASN1Set)
			return new GeneralNames((ASN1Set)obj);
		else if(obj instanceof ASN1Sequence) {
			ASN1Sequence seq = (ASN1Sequence)obj;
			GeneralNames names = new GeneralNames();
			for(int i = 0; i < seq.size(); i++)
				names.generalNames.add(seq.getObjectAt(i));
			return names;
		}
		else 
			throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	public int size() {
		return generalNames.size();
	}
	
	public GeneralNameEntry getGeneralName(int idx) {
		// Each call converts the stored element through GeneralNameEntry.getInstance, since
		// nothing is converted when the names are parsed. An idx outside 0 to size()-1 is passed
		// straight to the vector.
		return GeneralNameEntry.getInstance(generalNames.get(idx));
	}

	public void addGeneralName(GeneralNameEntry gn) {
		generalNames.add(gn);
	}
	
	public DERObject toASN1Object() {
		return new DERSequence(generalNames);
	}
}
