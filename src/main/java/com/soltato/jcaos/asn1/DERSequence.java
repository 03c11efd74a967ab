/*
 * A SEQUENCE whose elements are added in the order given, through ASN1Sequence.addObject.
 */
package com.soltato.jcaos.asn1;

/** A SEQUENCE encoded in DER. */
public class DERSequence extends ASN1Sequence {
    public DERSequence() {
    }

    public DERSequence(DEREncodable obj) {
        addObject(obj);
    }

    public DERSequence(DEREncodableVector v) {
        for (int i = 0; i < v.size(); i++)
            addObject(v.get(i));
    }
}
