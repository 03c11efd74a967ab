/*
 * Parses the contents of a certificatePolicies extension as a SEQUENCE of PolicyInformation and
 * exposes each entry's policy OID by index. The qualifiers after each OID are not read, and
 * toString joins the OIDs in order.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.exception.ParsingException;

/** The certificatePolicies extension: a sequence of PolicyInformation, read for its policy OIDs. */
public class X509CertificatePolicies {
    private final ASN1Sequence policies;

    public X509CertificatePolicies(byte[] extensionValue) throws ParsingException {
        try {
            policies = ASN1Sequence.getInstance(new ASN1InputStream(extensionValue).readObject());
        } catch (RuntimeException e) {
            throw new ParsingException("invalid certificate policies: " + e.getMessage());
        }
    }

    public int size() {
        return policies.size();
    }

    public String getPolicyIdentifier(int index) {
        // index must lie in 0..size()-1. An index outside that range, or an entry that is not a
        // sequence starting with an OID, throws a runtime exception.
        return DERObjectIdentifier.getInstance(ASN1Sequence.getInstance(policies.getObjectAt(index)).getObjectAt(0)).getId();
    }

    /** The policy OIDs, comma-separated. */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++)
            sb.append(i > 0 ? "," : "").append(getPolicyIdentifier(i));
        return sb.toString();
    }
}
