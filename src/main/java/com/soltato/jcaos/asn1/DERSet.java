/*
 * A SET built from one element or from a vector, with elements passed to ASN1Set.addObject in
 * vector order.
 */
package com.soltato.jcaos.asn1;

/** A SET encoded in DER. */
public class DERSet extends ASN1Set {
    public DERSet() {
    }

    public DERSet(DEREncodable obj) {
        addObject(obj);
    }

    public DERSet(DEREncodableVector v) {
        for (int i = 0; i < v.size(); i++)
            addObject(v.get(i));
    }
}
