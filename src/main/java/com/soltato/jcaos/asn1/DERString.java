package com.soltato.jcaos.asn1;

/** A character string type. */
public interface DERString {
    String getString();
}
