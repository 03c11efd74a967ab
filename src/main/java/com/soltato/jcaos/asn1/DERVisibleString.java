/*
 * VisibleString, tag 0x1a, whose text is converted with US-ASCII by ASN1String.
 */
package com.soltato.jcaos.asn1;

import java.nio.charset.StandardCharsets;

/** VisibleString. */
public class DERVisibleString extends ASN1String {
    public DERVisibleString(String string) {
        super(0x1a, StandardCharsets.US_ASCII, string);
    }

    DERVisibleString(byte[] c) {
        super(0x1a, StandardCharsets.US_ASCII, c);
    }

    /**
     * A VisibleString or null is returned as it is, and a wrapper whose DER form is a
     * VisibleString is unwrapped; anything else throws.
     */
    public static DERVisibleString getInstance(Object obj) {
        if (obj == null || obj instanceof DERVisibleString)
            return (DERVisibleString) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DERVisibleString)
            return (DERVisibleString) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Implicit tagging has the tagged object reread its contents as tag 0x1a.
     */
    public static DERVisibleString getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x1a));
    }
}
