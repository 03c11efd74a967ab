package com.soltato.jcaos.asn1;

/** A universal type this package does not model: kept as its tag and contents. */
public class DERUnknownTag extends DERObject {
    private final int tag;
    private final byte[] data;

    public DERUnknownTag(int tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    int getTag() {
        return tag;
    }

    byte[] getContents() {
        return data;
    }
}
