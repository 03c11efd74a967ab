/*
 * Holds two optional integers and maps them to and from a DER SEQUENCE of implicitly tagged
 * integers: requireExplicitPolicy under context tag 0 and inhibitPolicyMapping under tag 1. A null
 * field means the element is absent. The sequence constructor leaves a field null when its tag is
 * missing, and toASN1Object skips null fields.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERTaggedObject;
import com.soltato.jcaos.resources.Resource;

public class PolicyConstraints extends ASN1Encodable {
    public DERInteger requireExplicitPolicy;
    public DERInteger inhibitPolicyMapping;

    /**
     * Only requireExplicitPolicy is set, even when the value is negative, and inhibitPolicyMapping
     * stays null.
     */
    public PolicyConstraints(int requireExplicitPolicyMapping) {
        requireExplicitPolicy = new DERInteger(requireExplicitPolicyMapping);
    }

    public PolicyConstraints(int requireExplicitPolicy, int inhibitPolicyMapping) {
        // A negative argument marks its field as absent, so (-1, 2) encodes only the tag-1
        // element.
        if(requireExplicitPolicy >= 0)
            this.requireExplicitPolicy = new DERInteger(requireExplicitPolicy);
        if(inhibitPolicyMapping >= 0)
            this.inhibitPolicyMapping = new DERInteger(inhibitPolicyMapping);
    }

	public PolicyConstraints(ASN1Sequence seq) {
        int cntSize = seq.size(), i = 0;

        if(cntSize > 0) {       
        	// Each element must be a DERTaggedObject, or the cast throws ClassCastException. Tag 0
        	// must come first, because i advances only after it is consumed.
        	if(((DERTaggedObject)seq.getObjectAt(i)).getTagNo() == 0) {
        		requireExplicitPolicy = DERInteger.getInstance((DERTaggedObject)seq.getObjectAt(i), false);
        		i++;
        		cntSize--;
        	}
        }
        if(cntSize > 0) {
        	// Worked cases: [[0]2,[1]5] fills both fields and ends with cntSize 0. [[1]5] fails
        	// the tag-0 check, fills inhibitPolicyMapping and ends at 0. [[1]5,[0]2] consumes only
        	// the first element and leaves cntSize at 1.
        	if(((DERTaggedObject)seq.getObjectAt(i)).getTagNo() == 1) {
        		inhibitPolicyMapping = DERInteger.getInstance((DERTaggedObject)seq.getObjectAt(i), false);
        		cntSize--;
        	}
        }
        // Any element left unconsumed makes the format invalid, for example from a wrong order, a
        // third element or an unknown tag.
        if(cntSize != 0)
        	throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PolicyConstraints"));
	}

	public static PolicyConstraints getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}
	
    public static PolicyConstraints getInstance(Object obj) {
        if(obj instanceof PolicyConstraints)
            return (PolicyConstraints)obj;
        if(obj instanceof ASN1Sequence)
            return new PolicyConstraints((ASN1Sequence)obj);
        else
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public DERInteger getRequireExplicitPolicy() {
        return requireExplicitPolicy;
    }
    
    public DERInteger getInhibitPolicyMapping() {
        return inhibitPolicyMapping;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v1 = new ASN1EncodableVector();
        if(requireExplicitPolicy != null)
            v1.add(new DERTaggedObject(false, 0, requireExplicitPolicy));
        if(inhibitPolicyMapping != null)
            v1.add(new DERTaggedObject(false, 1, inhibitPolicyMapping));
        return new DERSequence(v1);        
    }
}
