/*
 * Holds an RSA public key as two DER integers, modulus then public exponent, read from or written
 * to a two-element SEQUENCE. A key can be built from a parsed sequence. It can also be built from
 * a modulus byte array together with the exponent as an int or a byte array.
 */
package com.soltato.jcaos.asn1.x509;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

// RSAPublicKey structure: SEQUENCE { modulus, publicExponent }
public class RSAPublicKey2 extends ASN1Encodable {
	public DERInteger modulus;
	public DERInteger publicExponent;

	public RSAPublicKey2(ASN1Sequence seq) {
		// Any size other than two is rejected before either integer is parsed.
		if(seq.size() != 2)
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSAPublicKey"));
		modulus = DERInteger.getInstance(seq.getObjectAt(0));
		publicExponent = DERInteger.getInstance(seq.getObjectAt(1));
	}

	public RSAPublicKey2(byte[] modulus, int publicExponent) {
		this.modulus = new DERInteger(modulus);
		// An int covers common exponents such as 65537, and exponents beyond int range need the
		// byte-array constructor.
		this.publicExponent = new DERInteger(publicExponent);
	}

	public RSAPublicKey2(byte[] modulus, byte[] publicExponent) {
		this.modulus = new DERInteger(modulus);
		this.publicExponent = new DERInteger(publicExponent);
	}

	public static RSAPublicKey2 getInstance(ASN1TaggedObject obj, boolean explicit) {
		return getInstance(ASN1Sequence.getInstance(obj, explicit));
	}

	public static RSAPublicKey2 getInstance(Object obj) {
		if(obj instanceof RSAPublicKey2)
			return (RSAPublicKey2)obj;
		else if(obj instanceof ASN1Sequence)
			return new RSAPublicKey2((ASN1Sequence)obj);

		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}

	public DERInteger getModulus() {
		return modulus;
	}

	public DERInteger getPublicExponent() {
		return publicExponent;
	}

	public DERObject toASN1Object() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// The modulus must come before the exponent, matching the order read by the sequence
		// constructor.
		v.add(modulus);
		v.add(publicExponent);
		return new DERSequence(v);
	}
}
