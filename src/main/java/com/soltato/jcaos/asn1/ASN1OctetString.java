/*
 * Holds the octets of an OCTET STRING and yields them as its contents under tag 0x04.
 */
package com.soltato.jcaos.asn1;

/** OCTET STRING. */
public abstract class ASN1OctetString extends DERObject {
    final byte[] string;

    protected ASN1OctetString(byte[] string) {
        this.string = string;
    }

    /**
     * Null passes through, and any encodable whose DER object is an OCTET STRING is unwrapped;
     * other objects raise IllegalArgumentException.
     */
    public static ASN1OctetString getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1OctetString)
            return (ASN1OctetString) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof ASN1OctetString)
            return (ASN1OctetString) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * An explicit tag holds a full inner value; an implicit one has its contents rebuilt as an
     * OCTET STRING.
     */
    public static ASN1OctetString getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x04));
    }

    /**
     * Returns the held array itself, so changing it changes the encoding.
     */
    public byte[] getOctets() {
        return string;
    }

    int getTag() {
        return 0x04;
    }

    byte[] getContents() {
        return string;
    }
}
