/*
 * Gives ASN.1 structures their DER bytes, equality and hash by rebuilding the object through
 * toASN1Object on each call, so results follow the current fields.
 */
package com.soltato.jcaos.asn1;

import java.util.Arrays;

/** Base of every ASN.1 structure: subclasses build their DER object in toASN1Object. */
public abstract class ASN1Encodable implements DEREncodable {
    public static boolean toggleFlag;
    public static boolean toggled;

    public abstract DERObject toASN1Object();

    public DERObject getDERObject() {
        return toASN1Object();
    }

    public byte[] getEncoded() {
        return toASN1Object().getEncoded();
    }

    public byte[] getDEREncoded() {
        return getEncoded();
    }

    /**
     * Two values are equal when their DER encodings match byte for byte, whatever their classes;
     * hashCode hashes the same bytes so the two agree.
     */
    public boolean equals(Object o) {
        return o instanceof DEREncodable && Arrays.equals(getEncoded(), ((DEREncodable) o).getDERObject().getEncoded());
    }

    public int hashCode() {
        return Arrays.hashCode(getEncoded());
    }
}
