package com.soltato.jcaos.asn1;

/** A context-specific tagged value encoded in DER. */
public class DERTaggedObject extends ASN1TaggedObject {
    public DERTaggedObject(int tagNo, DEREncodable obj) {
        this(true, tagNo, obj);
    }

    public DERTaggedObject(boolean explicit, int tagNo, DEREncodable obj) {
        this.tagNo = tagNo;
        // a CHOICE has no tag of its own to replace
        this.explicit = explicit || obj instanceof ASN1Choice;
        this.obj = obj;
    }

    /** An empty tagged value. */
    public DERTaggedObject(int tagNo) {
        this.tagNo = tagNo;
    }

    DERTaggedObject(int tagNo, boolean constructed, byte[] raw) {
        this.tagNo = tagNo;
        this.constructed = constructed;
        this.explicit = constructed;
        this.raw = raw;
    }
}
