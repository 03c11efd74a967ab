/*
 * Static helpers that move RSA keys and signatures between JCA objects, DER structures and raw
 * byte layouts, and that make PSS signatures with SHA-256. Keys come from the JCA key generator or
 * key factory, but signing runs through RSASSA, which parses the private key's PKCS#8 encoding
 * itself instead of using a JCA Signature. The raw public key layout is a 256-byte modulus
 * followed by the exponent bytes. getRawPublicKey writes that layout and getPublicKeyfromRaw reads
 * it back, so both assume a 2048-bit modulus. Failures in JCA calls and ASN1Util encoding are
 * printed and rethrown as AuthException, while the two public key parsers let IOException through.
 */
package com.dream.magic.fido.uaf.auth.crypto;

import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.sign.RSASSA;
import com.dream.magic.fido.uaf.auth.crypto.sign.SHA256;
import com.dream.magic.fido.uaf.util.ASN1Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSASSA_PSS_SHA256 {

	public static final String RSA_OID = "1.2.840.113549.1.1.1";

	public static KeyPair generateKeyPair() throws AuthException {
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");

			// Seeds the generator from a SHA1PRNG SecureRandom; if that algorithm is unavailable,
			// the exception lands in the catch below like any other failure.
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			kpg.initialize(2048, sr);

			return kpg.generateKeyPair();
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("키 생성시 에러가 발생함");
		}
	}

	/**
	 * Signature(Raw형태)를 DER인코딩된 서명데이터로 만들어줌.
	 * 
	 * @return DER 인코딩된 서명데이터 (입력이 256바이트가 아니면 null)
	 * @throws AuthException
	 */
	public static byte[] getDEREncodedSignature(byte signature[]) throws AuthException {
		byte result[] = null;
		if (signature == null) {
			return null;
		}
		if (signature.length != 256)
			return null;
		try {
			result = ASN1Util.setOctetString(signature);
		} catch (IOException e) {
			e.printStackTrace();
			throw new AuthException("Raw 서명으로부터 DER 인코딩된 서명 생성시 에러 발생");
		}
		return result;
	}

	/**
	 * Reads the key as a SEQUENCE whose first element is a SEQUENCE that starts with the algorithm
	 * OID, as in SubjectPublicKeyInfo. It returns the second element's BIT STRING contents only
	 * when that OID equals ASN1Util.id_rsaEncryption.
	 */
	public static byte[] getDerPublicKey(byte encodedPublicKey[]) throws IOException {
		byte keyData[][] = ASN1Util.getSequence(encodedPublicKey);
		byte pubkeyAlgorithm[][] = ASN1Util.getSequence(keyData[0]);

		if (ASN1Util.getObjectIdentifier(pubkeyAlgorithm[0]).equals(ASN1Util.id_rsaEncryption)) {

			byte subjectPublicKey[] = ASN1Util.getBitString(keyData[1]);
			return subjectPublicKey;
		} else {
			throw new IOException(" public key algorithm is not RSA");
		}
	}

	/**
	 * Expects PKCS#8 PrivateKeyInfo bytes; a bad encoding and a missing RSA key factory both end
	 * as AuthException.
	 */
	public static PrivateKey getPrivateKey(byte[] privateKey) throws AuthException {
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");

			return kf.generatePrivate(new PKCS8EncodedKeySpec(privateKey));
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("인코딩된 개인키 바이트 배열로부터 개인키 생성시 에러가 발생함");
		}
	}

	/**
	 * 바이트 배열로 주어진 원시 데이터(Raw)로부터 공개키를 생성한다.
	 * 
	 * @param publicKey
	 *            원시(RAW) 형태로 생성된 Modulus(2048bit),exponent(나머지) 가 연속되어 붙어있는
	 *            바이트 배열(가변길이지만 257바이트 이상..)
	 * @throws AuthException
	 */
	public static PublicKey getPublicKeyfromRaw(byte[] publicKey) throws AuthException {
		// 257 is the smallest length that leaves at least one exponent byte after the 256-byte
		// modulus, so null and shorter input are rejected here rather than failing in arraycopy.
		if ((publicKey == null) || (publicKey.length < 257)) {
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
		}

		byte modulusBytes[] = new byte[256];
		byte exponentBytes[] = new byte[publicKey.length - 256];

		System.arraycopy(publicKey, 0, modulusBytes, 0, 256);
		System.arraycopy(publicKey, 256, exponentBytes, 0, publicKey.length - 256);

		// Example: 259 input bytes give a 256-byte modulus and a 3-byte exponent such as 01 00 01,
		// read as 65537; signum 1 keeps a modulus whose top bit is set positive.
		BigInteger modulus = new BigInteger(1, modulusBytes);
		BigInteger exponent = new BigInteger(1, exponentBytes);

		RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);

		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			return kf.generatePublic(rsaPublicKeySpec);

		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("Raw 바이트 배열로부터 공개키 생성시 에러가 발생함");
		}
	}

	/**
	 * 공개키로부터 Modulus 와 exponent를 뽑아내 하나의 연속된 바이트 배열로 만들어주는 함수
	 * 
	 * @throws IOException
	 */
	public static byte[] getRawPublicKey(byte encodedPublicKey[]) throws IOException {
		// Parses the same SubjectPublicKeyInfo shape as getDerPublicKey, then reads the BIT STRING
		// contents as a SEQUENCE of modulus and public exponent INTEGERs.
		byte keyData[][] = ASN1Util.getSequence(encodedPublicKey);
		byte pubkeyAlgorithm[][] = ASN1Util.getSequence(keyData[0]);

		if (ASN1Util.getObjectIdentifier(pubkeyAlgorithm[0]).equals(ASN1Util.id_rsaEncryption)) {

			byte subjectPublicKey[] = ASN1Util.getBitString(keyData[1]);
			keyData = ASN1Util.getSequence(subjectPublicKey);
			BigInteger modulus = ASN1Util.getInteger(keyData[0]);
			BigInteger publicExponent = ASN1Util.getInteger(keyData[1]);

			byte[] modulusBytes = modulus.toByteArray();

			// toByteArray adds a 0x00 sign byte when the top bit is set, so a 2048-bit modulus
			// comes back as 257 bytes; dropping that byte leaves the 256 bytes getPublicKeyfromRaw
			// expects at the front.
			if (modulusBytes[0] == 0) {
				modulusBytes = new byte[modulus.toByteArray().length - 1];
				System.arraycopy(modulus.toByteArray(), 1, modulusBytes, 0, modulusBytes.length);
			}

			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			bas.write(modulusBytes);
			// The exponent keeps its minimal form, 3 bytes for 65537, so a 2048-bit key with that
			// exponent yields 259 bytes.
			bas.write(publicExponent.toByteArray());

			return bas.toByteArray();
		} else {
			throw new IOException(" public key algorithm is not RSA");
		}
	}

	/**
	 * DER 인코딩된 RSASSA-PSS 서명값으로부터 Raw 서명값 생성
	 */
	public static byte[] getRawSignature(byte[] signature) throws AuthException {
		byte result[] = null;

		// Reads the signature as an OCTET STRING through ASN1Util; a parse failure becomes
		// AuthException.
		try {
			result = ASN1Util.getOctetString(signature);
		} catch (IOException e) {
			e.printStackTrace();
			throw new AuthException("DER인코딩된 서명 값으로부터 Raw 서명 값 생성 중 에러가 발생함");
		}
		return result;
	}

	public static byte[] sign(byte[] message, PrivateKey pKey) throws AuthException {
		try {
			// The true flag makes RSASSA.sign emit the PSS encoding rather than a PKCS#1 v1.5
			// block.
			RSASSA sign = new RSASSA(new SHA256(), true);

			// JCA RSA private keys encode as PKCS#8, which initSign parses as KEYTYPE_PRIKEYINFO;
			// initSign must run before update, or update throws.
			sign.initSign(pKey.getEncoded());
			sign.update(message);

			// The signature is modulus-length bytes, 256 for a 2048-bit key.
			return sign.sign();
		} catch (Exception e) {
			e.printStackTrace();
			throw new AuthException("서명시 에러가 발생함");
		}
	}
}
