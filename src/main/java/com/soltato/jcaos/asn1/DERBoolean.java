/*
 * BOOLEAN, tag 0x01, with a single contents byte; TRUE and FALSE are shared instances. getInstance
 * accepts only a DERBoolean or null, never a wrapper that holds one.
 */
package com.soltato.jcaos.asn1;

/** BOOLEAN. */
public class DERBoolean extends DERObject {
    public static final DERBoolean TRUE = new DERBoolean(true);
    public static final DERBoolean FALSE = new DERBoolean(false);
    private final boolean value;

    public DERBoolean(boolean value) {
        this.value = value;
    }

    public static DERBoolean getInstance(Object obj) {
        if (obj == null || obj instanceof DERBoolean)
            return (DERBoolean) obj;
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static DERBoolean getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x01));
    }

    public boolean isTrue() {
        return value;
    }

    int getTag() {
        return 0x01;
    }

    byte[] getContents() {
        // DER requires all bits set for true, so true is written as 0xff and false as 0.
        return new byte[] { (byte) (value ? 0xff : 0) };
    }
}
