/*
 * UTF8String, tag 0x0c, whose text is converted with UTF-8 by ASN1String.
 */
package com.soltato.jcaos.asn1;

import java.nio.charset.StandardCharsets;

/** UTF8String. */
public class DERUTF8String extends ASN1String {
    public DERUTF8String(String string) {
        super(0x0c, StandardCharsets.UTF_8, string);
    }

    DERUTF8String(byte[] c) {
        super(0x0c, StandardCharsets.UTF_8, c);
    }

    /**
     * A UTF8String or null is returned as it is, and a wrapper whose DER form is a UTF8String is
     * unwrapped; anything else throws.
     */
    public static DERUTF8String getInstance(Object obj) {
        if (obj == null || obj instanceof DERUTF8String)
            return (DERUTF8String) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DERUTF8String)
            return (DERUTF8String) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Implicit tagging has the tagged object reread its contents as tag 0x0c.
     */
    public static DERUTF8String getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x0c));
    }
}
