/*
 * ENUMERATED, tag 0x0a, kept as the minimal two's-complement bytes of its value, the same form
 * that INTEGER uses.
 */
package com.soltato.jcaos.asn1;

import java.math.BigInteger;

/** ENUMERATED. */
public class DEREnumerated extends DERObject {
    final byte[] bytes;

    public DEREnumerated(int value) {
        // toByteArray gives the shortest signed form: 5 gives {0x05}, 128 gives {0x00, 0x80} and
        // -1 gives {0xff}.
        this.bytes = BigInteger.valueOf(value).toByteArray();
    }

    public DEREnumerated(byte[] bytes) {
        // The array is stored as given, and getContents hands back that same array.
        this.bytes = bytes;
    }

    public static DEREnumerated getInstance(Object obj) {
        if (obj == null || obj instanceof DEREnumerated)
            return (DEREnumerated) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DEREnumerated)
            return (DEREnumerated) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static DEREnumerated getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x0a));
    }

    public BigInteger getValue() {
        // The bytes are read as signed, so {0x80} yields -128.
        return new BigInteger(bytes);
    }

    int getTag() {
        return 0x0a;
    }

    byte[] getContents() {
        return bytes;
    }
}
