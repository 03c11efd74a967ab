/*
 * IA5String, tag 0x16, whose text is converted with US-ASCII by ASN1String.
 */
package com.soltato.jcaos.asn1;

import java.nio.charset.StandardCharsets;

/** IA5String. */
public class DERIA5String extends ASN1String {
    public DERIA5String(String string) {
        super(0x16, StandardCharsets.US_ASCII, string);
    }

    DERIA5String(byte[] c) {
        super(0x16, StandardCharsets.US_ASCII, c);
    }

    /**
     * An IA5String or null is returned as it is, and a wrapper whose DER form is an IA5String is
     * unwrapped; anything else throws.
     */
    public static DERIA5String getInstance(Object obj) {
        if (obj == null || obj instanceof DERIA5String)
            return (DERIA5String) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DERIA5String)
            return (DERIA5String) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Implicit tagging has the tagged object reread its contents as tag 0x16.
     */
    public static DERIA5String getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x16));
    }
}
