/*
 * BMPString, tag 0x1e, whose contents are the text as big-endian UTF-16 with no byte order mark.
 */
package com.soltato.jcaos.asn1;

import java.nio.charset.StandardCharsets;

/** BMPString. */
public class DERBMPString extends ASN1String {
    public DERBMPString(String string) {
        super(0x1e, StandardCharsets.UTF_16BE, string);
    }

    DERBMPString(byte[] c) {
        super(0x1e, StandardCharsets.UTF_16BE, c);
    }

    public static DERBMPString getInstance(Object obj) {
        // A DERBMPString or null is returned as it is, and a wrapper whose DER form is a BMPString
        // is unwrapped; anything else throws.
        if (obj == null || obj instanceof DERBMPString)
            return (DERBMPString) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DERBMPString)
            return (DERBMPString) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Explicit tagging takes the inner object; implicit tagging has the tagged object reread its
     * contents as tag 0x1e.
     */
    public static DERBMPString getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x1e));
    }
}
