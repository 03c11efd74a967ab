/*
 * NULL, tag 0x05, with empty contents; INSTANCE is a shared value.
 */
package com.soltato.jcaos.asn1;

/** NULL. */
public class DERNull extends DERObject {
    public static final DERNull INSTANCE = new DERNull();

    public DERNull() {
    }

    int getTag() {
        return 0x05;
    }

    byte[] getContents() {
        return new byte[0];
    }
}
