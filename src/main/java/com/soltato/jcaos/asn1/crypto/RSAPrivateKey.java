/*
 * Represents an RSA private key as nine positional DER INTEGERs plus an optional trailing
 * OtherPrimeInfos, and converts it to and from a DER SEQUENCE. Parsing takes elements purely by
 * index, and encoding writes the fields back in that same order. OtherPrimeInfos is appended only
 * when present. getKeyLength derives a bit length from the byte form of the modulus.
 */
package com.soltato.jcaos.asn1.crypto;

import com.soltato.jcaos.asn1.ASN1Encodable;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.resources.Resource;

import java.math.BigInteger;

/**
 * RSA키 ASN.1 구조
 **/
public class RSAPrivateKey extends ASN1Encodable {
	
	public DERInteger version;
	public DERInteger modulus;
	public DERInteger publicExponent;
	public DERInteger privateExponent;
	public DERInteger prime1;
	public DERInteger prime2;
	public DERInteger exponent1;
	public DERInteger exponent2;
	public DERInteger coefficient;
	public OtherPrimeInfos otherPrimeInfos;
	
	public RSAPrivateKey(ASN1Sequence seq) {
		boolean flipped = RSAPublicKey.flipped;
		
		// Exactly nine or ten elements are accepted; a tenth element, if present, is read as
		// OtherPrimeInfos.
		if (seq.size() < 9 || seq.size() > 10) {
			throw new IllegalArgumentException(Resource.getErrMsg_InvalidFormat("RSAPrivateKey"));
		}
		
		// Elements are taken purely by position, indexes 0 to 8 in the order the fields are
		// declared, with no tags to tell them apart.
		this.version = DERInteger.getInstance(seq.getObjectAt(0));
		this.modulus = DERInteger.getInstance(seq.getObjectAt(1));
		this.publicExponent = DERInteger.getInstance(seq.getObjectAt(2));
		this.privateExponent = DERInteger.getInstance(seq.getObjectAt(3));
		this.prime1 = DERInteger.getInstance(seq.getObjectAt(4));
		this.prime2 = DERInteger.getInstance(seq.getObjectAt(5));
		this.exponent1 = DERInteger.getInstance(seq.getObjectAt(6));
		this.exponent2 = DERInteger.getInstance(seq.getObjectAt(7));
		this.coefficient = DERInteger.getInstance(seq.getObjectAt(8));
		if (seq.size() == 10) {
			this.otherPrimeInfos = OtherPrimeInfos.getInstance(seq.getObjectAt(9));
		}
		
		if (flipped) {
			ASN1Encodable.toggled ^= true;
		}
	}
	
	/**
	 * Builds a key from raw values and leaves otherPrimeInfos null, so its encoding always has
	 * nine elements.
	 */
	public RSAPrivateKey(BigInteger modulus
			, BigInteger publicExponent
			, BigInteger privateExponent
			, BigInteger prime1
			, BigInteger prime2
			, BigInteger exponent1
			, BigInteger exp2
			, BigInteger coefficient) {
		boolean flipped = RSAPublicKey.flipped;
		
		this.version = new DERInteger(0);		//two-prime
		this.modulus = new DERInteger(modulus);
		this.publicExponent = new DERInteger(publicExponent);
		this.privateExponent = new DERInteger(privateExponent);
		this.prime1 = new DERInteger(prime1);
		this.prime2= new DERInteger(prime2);
		this.exponent1 = new DERInteger(exponent1);
		this.exponent2 = new DERInteger(exp2);
		this.coefficient = new DERInteger(coefficient);
		
		if (ASN1Encodable.toggled) {
			RSAPublicKey.flipped = !flipped;
		}
	}
	
	public static RSAPrivateKey getInstance(ASN1TaggedObject t, boolean explicit) {
		return new RSAPrivateKey(ASN1Sequence.getInstance(t, explicit));
	}
	
	/**
	 * An existing instance is returned as is; anything that is not an ASN1Sequence, null included,
	 * throws IllegalArgumentException.
	 */
	public static RSAPrivateKey getInstance(Object obj) {
		if (obj instanceof RSAPrivateKey) {
			return (RSAPrivateKey)obj;
		} else if (obj instanceof ASN1Sequence) {
			return new RSAPrivateKey((ASN1Sequence)obj);
		}
		
		throw new IllegalArgumentException(Resource.getErrMsg("err.unknown.object"));
	}
	
	public DERInteger getVersion() {
		return this.version;
	}
	
	public DERInteger getModulus() {
		return this.modulus;
	}
	
	public DERInteger getPublicExponent() {
		return this.publicExponent;
	}
	
	public DERInteger getPrivateExponent() {
		return this.privateExponent;
	}
	
	public DERInteger getPrime1() {
		return this.prime1;
	}
	
	public DERInteger getPrime2() {
		return this.prime2;
	}
	
	public DERInteger getExponent1() {
		return this.exponent1;
	}
	
	public DERInteger getExponent2() {
		return this.exponent2;
	}
	
	public DERInteger getCoefficient() {
		return this.coefficient;
	}
	
	public OtherPrimeInfos getOtherPrimeInfos() {
		return this.otherPrimeInfos;
	}

	/**
	 * Counts the bytes of the modulus in two's-complement form and drops a leading zero sign byte.
	 * A 2048-bit modulus has its top bit set, so toByteArray gives 257 bytes starting with 0, and
	 * (257 - 1) * 8 = 2048.
	 */
	public int getKeyLength() {
		int len;
		byte[] byteMod = modulus.getValue().toByteArray();
		// The result is always a whole number of bytes times eight, so a modulus whose top byte is
		// not full, such as one starting 0x7F, still counts all 8 bits of that byte.
		if (byteMod[0] == 0) {
			len = (byteMod.length - 1) * 8;
		} else {
			len = byteMod.length * 8;
		}
		
		return len;
	}
	
	@Override
	public DERObject toASN1Object() {
		DEREncodableVector obj = new ASN1EncodableVector();
		obj.add(this.version);
		obj.add(this.modulus);
		obj.add(this.publicExponent);
		obj.add(this.privateExponent);
		obj.add(this.prime1);
		obj.add(this.prime2);
		obj.add(this.exponent1);
		obj.add(this.exponent2);
		obj.add(this.coefficient);
		if (this.otherPrimeInfos != null) {
			obj.add(this.otherPrimeInfos);
		}
		
		return new DERSequence(obj);
	}

}
