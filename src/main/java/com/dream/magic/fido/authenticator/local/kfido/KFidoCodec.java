/*
 * Builds the DER pieces that AuthenticatorHelper serializes into an Attribute: an OID, an OCTET
 * STRING value, a SET around one encoded value, and a SEQUENCE around several concatenated encoded
 * objects. Each method returns the encoded bytes.
 */
package com.dream.magic.fido.authenticator.local.kfido;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;

import java.io.IOException;
import java.util.ArrayList;

/**
 * AuthenticatorHelper 의 DER 직렬화: 속성 Attribute ::= SEQUENCE { OID, SET OF OCTET STRING }
 */
public class KFidoCodec {

	public static byte[] encodeKeyHandle(String oid) throws IOException {
		// An invalid dotted OID string makes the ASN1ObjectIdentifier constructor throw
		// IllegalArgumentException.
		return new ASN1ObjectIdentifier(oid).getEncoded();
	}

	public static byte[] encodePublicKey(byte[] value) throws IOException {
		return new DEROctetString(value).getEncoded();
	}

	public static byte[] wrapPublicKey(byte[] encoded) throws IOException {
		// Parses one already-encoded DER object and wraps it in a SET with one element.
		return new DERSet(ASN1Primitive.fromByteArray(encoded)).getEncoded();
	}

	public static byte[] wrapSerialized(byte[] encoded) throws IOException {
		ArrayList<ASN1Encodable> items = new ArrayList<ASN1Encodable>();
		ASN1InputStream in = new ASN1InputStream(encoded);
		ASN1Primitive p;
		// Reads each concatenated DER object until the end of input and keeps their order; empty
		// input gives an empty SEQUENCE.
		while ((p = in.readObject()) != null) {
			items.add(p);
		}
		in.close();
		return new DERSequence(items.toArray(new ASN1Encodable[0])).getEncoded();
	}
}
