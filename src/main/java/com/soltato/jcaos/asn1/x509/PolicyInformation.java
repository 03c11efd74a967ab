/*
 * Pairs a policy OID with an optional list of qualifiers and maps them to and from a DER SEQUENCE
 * of one or two elements. policyQualifiers is null when there are no qualifiers. That null makes
 * toASN1Object leave out the second element, getPolicyQualifiers return null and
 * getPolicyQualifierCount return 0. addPolicyQualifierInfo creates the vector on first use, and
 * getPolicyQualifierInfo converts a stored element only when it is read.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

public class PolicyInformation extends ASN1Encodable {
    public DERObjectIdentifier policyIdentifier;
    public ASN1EncodableVector policyQualifiers;

    public PolicyInformation(ASN1Sequence seq) {
    	int cntSize = seq.size(), i;
    	// One element means the OID alone, and two means the second element is the qualifier
    	// sequence. Any other size is rejected.
    	if(cntSize < 1 || cntSize > 2)
    		throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PolicyInformation"));

        policyIdentifier = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
        if(cntSize == 2) {
            // A qualifier sequence that is present but empty still creates an empty vector, so
            // re-encoding keeps an empty inner SEQUENCE.
            policyQualifiers = new ASN1EncodableVector();
            ASN1Sequence str = ASN1Sequence.getInstance(seq.getObjectAt(1));
            for(i = 0; i < str.size(); i++) {
                policyQualifiers.add(str.getObjectAt(i));
            }
        }
    }
    
    public PolicyInformation(DERObjectIdentifier policyIdentifier, ASN1Sequence seq) {
    	int i;
        this.policyIdentifier = policyIdentifier;
        // With an empty seq the vector stays null and the loop does not run, so no qualifier
        // element is encoded.
        if(seq.size() > 0)
            policyQualifiers = new ASN1EncodableVector();
        for(i = 0; i < seq.size(); i++) {
            policyQualifiers.add(seq.getObjectAt(i));
        }
    }
    
    public PolicyInformation(String oid) {
    	policyIdentifier = new DERObjectIdentifier(oid);
    }
    
    public static PolicyInformation getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static PolicyInformation getInstance(Object obj) {
        if(obj instanceof PolicyInformation)
            return (PolicyInformation)obj;
        if(obj instanceof ASN1Sequence)
            return new PolicyInformation((ASN1Sequence)obj);
        else
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }

    public DERObjectIdentifier getPolicyIdentifier() {
        return policyIdentifier;
    }

    public PolicyQualifierInfo getPolicyQualifierInfo(int idx) {
        // With no qualifiers the vector is null, so check getPolicyQualifierCount before calling
        // this.
        return PolicyQualifierInfo.getInstance(policyQualifiers.get(idx));
    }
    
    public void addPolicyQualifierInfo(PolicyQualifierInfo pqInfo) {
    	if(policyQualifiers == null)
    		policyQualifiers = new ASN1EncodableVector();
    	policyQualifiers.add(pqInfo);
    }

    public ASN1Sequence getPolicyQualifiers() {
    	// Builds a new DERSequence from the current vector on each call.
    	return (policyQualifiers != null ? new DERSequence(policyQualifiers) : null);
    }
    
    public int getPolicyQualifierCount() {
    	return (policyQualifiers != null ? policyQualifiers.size() : 0);
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v1 = new ASN1EncodableVector();
        v1.add(policyIdentifier);
        if(policyQualifiers != null)
            v1.add(new DERSequence(policyQualifiers));        
        return new DERSequence(v1);
    }
}
