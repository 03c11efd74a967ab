package com.soltato.jcaos.asn1;

import java.util.ArrayList;

/** An ordered list of encodables, the elements of a SEQUENCE or SET. */
public class DEREncodableVector {
    private final ArrayList<DEREncodable> v = new ArrayList<DEREncodable>();

    public void add(DEREncodable obj) {
        v.add(obj);
    }

    public DEREncodable get(int i) {
        return v.get(i);
    }

    public int size() {
        return v.size();
    }
}
