/*
 * Stores policy mappings as two parallel vectors, where index i of the issuer list maps to index i
 * of the subject list. It converts them to and from a SEQUENCE of two-element SEQUENCEs. Each
 * constructor and addMapping append to both lists together, which keeps them the same length. size
 * reports the issuer list, and toASN1Object reads both lists at each index.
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

public class PolicyMappings extends ASN1Encodable {
    /**
     * Public and parallel with subjectDomainPolicies, so code that adds here directly must also
     * add there to keep the index pairing used by toASN1Object.
     */
    public ASN1EncodableVector issuerDomainPolicies = new ASN1EncodableVector();
    public ASN1EncodableVector subjectDomainPolicies = new ASN1EncodableVector();

    public PolicyMappings() {
    }
    
    public PolicyMappings(ASN1Sequence seq) {
        int i = 0;
        while(i < seq.size()) {
            // Each element must be a two-element SEQUENCE with the issuer policy first. A pair of
            // any other size rejects the whole input.
            ASN1Sequence    s = ASN1Sequence.getInstance(seq.getObjectAt(i));
            if(s.size() != 2) 
            	throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("PolicyMapping"));

            // Elements are stored unconverted and become DERObjectIdentifier only when the getters
            // read them.
            issuerDomainPolicies.add(s.getObjectAt(0));
            subjectDomainPolicies.add(s.getObjectAt(1));
            i ++;			
        }
    }
    
    /**
     * Builds a mapping list with one pair, and addMapping can append more.
     */
    public PolicyMappings(String issuerDomainPolicy, String subjectDomainPolicy) {
        issuerDomainPolicies.add(new DERObjectIdentifier(issuerDomainPolicy));
        subjectDomainPolicies.add(new DERObjectIdentifier(subjectDomainPolicy));
    }
    
    public static PolicyMappings getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    public static PolicyMappings getInstance(Object obj) {
        if(obj instanceof PolicyMappings)
            return (PolicyMappings)obj;
        if(obj instanceof ASN1Sequence)
            return new PolicyMappings((ASN1Sequence)obj);
        else
            throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
    }
    
    public int size() {
        return issuerDomainPolicies.size();
    }
    
    public DERObjectIdentifier getIssuerDomainPolicy(int idx) {
        return DERObjectIdentifier.getInstance(issuerDomainPolicies.get(idx));
    }
    
    public void addMapping(String issuerDomainPolicy, String subjectDomainPolicy) {
        issuerDomainPolicies.add(new DERObjectIdentifier(issuerDomainPolicy));
        subjectDomainPolicies.add(new DERObjectIdentifier(subjectDomainPolicy));
    }

    public DERObjectIdentifier getSubjectDomainPolicy(int idx) {
        return DERObjectIdentifier.getInstance(subjectDomainPolicies.get(idx));
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector mappings = new ASN1EncodableVector();
        // For two mappings, A to B and C to D, this yields SEQUENCE { SEQUENCE {A, B}, SEQUENCE
        // {C, D} }.
        for(int i = 0; i < issuerDomainPolicies.size(); i ++) {
            ASN1EncodableVector mappingVec = new ASN1EncodableVector();
            mappingVec.add(issuerDomainPolicies.get(i));
            mappingVec.add(subjectDomainPolicies.get(i));
            mappings.add(new DERSequence(mappingVec));
        }
        return new DERSequence(mappings);        
    }
}
