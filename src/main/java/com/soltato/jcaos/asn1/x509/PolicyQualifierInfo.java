/*
 * Pairs a qualifier OID with a qualifier value of any DER type and maps them to and from a
 * two-element SEQUENCE. The convenience constructors pick the OID themselves. A UserNotice is
 * stored under QualifierId.USER_NOTICE, and a plain string is wrapped as an IA5 string under
 * QualifierId.CPS.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERIA5String;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

public class PolicyQualifierInfo extends ASN1Encodable {
    public DERObjectIdentifier policyQualifierId;
    public DEREncodable qualifier;

    public PolicyQualifierInfo(ASN1Sequence seq) {
    	if(seq.size() != 2)
    		throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PolicyQualifierInfo"));
        policyQualifierId = DERObjectIdentifier.getInstance(seq.getObjectAt(0));
        // The qualifier is kept as the raw element and is not checked against the OID, so callers
        // must interpret it.
        qualifier = seq.getObjectAt(1);
    }
    
    public PolicyQualifierInfo(QualifierId qualifierId, DEREncodable qualifier) {
    	// A QualifierId is stored directly in the DERObjectIdentifier field, so it must be a
    	// subtype of it for this assignment to compile.
    	this.policyQualifierId = qualifierId;
    	this.qualifier = qualifier;
    }
    
    public PolicyQualifierInfo(UserNotice usNotice) {
    	policyQualifierId = QualifierId.USER_NOTICE;
    	qualifier = usNotice;
    }
    
    public PolicyQualifierInfo(String cps) {
    	policyQualifierId = QualifierId.CPS;
    	qualifier = new DERIA5String(cps);
    }

    public static PolicyQualifierInfo getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static PolicyQualifierInfo getInstance(Object obj) {
        if(obj instanceof PolicyQualifierInfo)
            return (PolicyQualifierInfo)obj;
        if(obj instanceof ASN1Sequence)
            return new PolicyQualifierInfo((ASN1Sequence)obj);
        else
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public DERObjectIdentifier getPolicyQualifierId() {
        return policyQualifierId;
    }

    public DEREncodable getQualifier() {
        return qualifier;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v1 = new ASN1EncodableVector();
        // The OID comes first, then the qualifier, matching indices 0 and 1 read by the sequence
        // constructor.
        v1.add(policyQualifierId);
        v1.add(qualifier);
        return new DERSequence(v1);
    }
}
