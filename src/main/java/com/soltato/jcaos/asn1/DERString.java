/*
 * A shared view of the character string types as Java text.
 */
package com.soltato.jcaos.asn1;

/** A character string type. */
public interface DERString {
    String getString();

    /**
     * A DERString or null is returned as it is, and an encodable whose DER form is a string type
     * is unwrapped; anything else throws.
     */
    static DERString getInstance(Object obj) {
        if (obj == null || obj instanceof DERString)
            return (DERString) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DERString)
            return (DERString) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }
}
