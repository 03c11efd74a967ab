package com.soltato.jcaos.asn1;

/** The vector the ASN.1 classes build their sequences from. */
public class ASN1EncodableVector extends DEREncodableVector {
}
