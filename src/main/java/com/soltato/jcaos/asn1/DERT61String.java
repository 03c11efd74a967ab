/*
 * TeletexString, tag 0x14, converted with the charset that ASN1String.latin returns, the same one
 * the time types use.
 */
package com.soltato.jcaos.asn1;

/** TeletexString. */
public class DERT61String extends ASN1String {
    public DERT61String(String string) {
        super(0x14, latin(), string);
    }

    DERT61String(byte[] c) {
        super(0x14, latin(), c);
    }

    /**
     * A TeletexString or null is returned as it is, and a wrapper holding one is unwrapped;
     * anything else throws.
     */
    public static DERT61String getInstance(Object obj) {
        if (obj == null || obj instanceof DERT61String)
            return (DERT61String) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DERT61String)
            return (DERT61String) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Implicit tagging has the tagged object reread its contents as tag 0x14.
     */
    public static DERT61String getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x14));
    }
}
