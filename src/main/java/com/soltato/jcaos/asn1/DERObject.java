package com.soltato.jcaos.asn1;

import java.io.ByteArrayOutputStream;

/** A value with its own DER encoding (tag, length, contents). */
public abstract class DERObject extends ASN1Encodable {

    /** The identifier octet of this type (class, constructed bit, tag number below 31). */
    abstract int getTag();

    /** The contents octets. */
    abstract byte[] getContents();

    public DERObject toASN1Object() {
        return this;
    }

    public byte[] getEncoded() {
        return encodeTLV(getTag(), getContents());
    }

    static byte[] encodeTLV(int tag, byte[] contents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(contents.length + 6);
        out.write(tag);
        int len = contents.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            int n = 0;
            for (int l = len; l > 0; l >>>= 8) n++;
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) out.write(len >>> (8 * i));
        }
        out.write(contents, 0, contents.length);
        return out.toByteArray();
    }
}
