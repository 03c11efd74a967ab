/*
 * PrintableString, tag 0x13, whose text is converted with US-ASCII by ASN1String.
 */
package com.soltato.jcaos.asn1;

import java.nio.charset.StandardCharsets;

/** PrintableString. */
public class DERPrintableString extends ASN1String {
    public DERPrintableString(String string) {
        super(0x13, StandardCharsets.US_ASCII, string);
    }

    DERPrintableString(byte[] c) {
        super(0x13, StandardCharsets.US_ASCII, c);
    }

    /**
     * A PrintableString or null is returned as it is, and a wrapper whose DER form is a
     * PrintableString is unwrapped; anything else throws.
     */
    public static DERPrintableString getInstance(Object obj) {
        if (obj == null || obj instanceof DERPrintableString)
            return (DERPrintableString) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DERPrintableString)
            return (DERPrintableString) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Implicit tagging has the tagged object reread its contents as tag 0x13.
     */
    public static DERPrintableString getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x13));
    }
}
