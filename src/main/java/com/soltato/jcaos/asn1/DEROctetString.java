package com.soltato.jcaos.asn1;

/** An OCTET STRING encoded in DER. */
public class DEROctetString extends ASN1OctetString {
    public DEROctetString(byte[] string) {
        super(string);
    }

    public DEROctetString(DEREncodable obj) {
        super(obj.getDERObject().getEncoded());
    }
}
