/*
 * INTEGER, tag 0x02, holding its two's-complement contents octets. Each getter decodes that array
 * again on every call.
 */
package com.soltato.jcaos.asn1;

import java.math.BigInteger;

/** INTEGER. */
public class DERInteger extends DERObject {
    final byte[] bytes;

    public DERInteger(int value) {
        this(BigInteger.valueOf(value));
    }

    public DERInteger(BigInteger value) {
        // toByteArray keeps the sign bit clear for positive values: 255 gives {0x00, 0xff}, while
        // -1 gives {0xff}.
        this.bytes = value.toByteArray();
    }

    /** From the two's-complement contents octets. */
    public DERInteger(byte[] bytes) {
        this.bytes = bytes;
    }

    public static DERInteger getInstance(Object obj) {
        if (obj == null || obj instanceof DERInteger)
            return (DERInteger) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DERInteger)
            return (DERInteger) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static DERInteger getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x02));
    }

    public BigInteger getValue() {
        return new BigInteger(bytes);
    }

    public BigInteger getBigInteger() {
        return getValue();
    }

    /** The contents read as an unsigned number. */
    public BigInteger getPositiveValue() {
        // Signum 1 ignores the sign bit, so {0xff} gives 255 here but -1 from getValue.
        return new BigInteger(1, bytes);
    }

    public int intValue() {
        // Only the low 32 bits are kept, so a value outside the int range wraps around.
        return getValue().intValue();
    }

    int getTag() {
        return 0x02;
    }

    byte[] getContents() {
        return bytes;
    }

    public String toString() {
        return getValue().toString();
    }
}
