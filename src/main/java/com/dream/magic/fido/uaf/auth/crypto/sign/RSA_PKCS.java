/*
 * Holds an RSA key in public BigInteger fields and supplies the raw operations RSASSA builds on.
 * These are a small DER reader for PKCS#1 and PKCS#8 key encodings, the CRT private operation,
 * PKCS#1 v1.5 unpadding, MGF1 and CRT key generation. RSASSA reads and writes the key fields,
 * nModLength and lHash directly. MGF1 takes its block size from lHash and resets the digest passed
 * to the constructor, which RSASSA also uses for the message hash, so MGF1 may only run after that
 * hash is finished.
 */
package com.dream.magic.fido.uaf.auth.crypto.sign;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class RSA_PKCS {
	public static final int KEYTYPE_PKCS1 = 1;
	public static final int KEYTYPE_PRIKEYINFO = 2;

	/**
	 * Key parts in PKCS#1 RSAPrivateKey order, where prime1, exponent1 and coefficient pair with
	 * p, dP and q^-1 mod p.
	 */
	public BigInteger bnModulus, bnPublicExponent;
	public BigInteger bnPrivateExponent;
	public BigInteger bnPrime1, bnPrime2;
	public BigInteger bnExponent1, bnExponent2;
	public BigInteger bnCoefficient;
	/**
	 * Modulus size in bytes, rounded up from its bit length; 2048 bits give 256.
	 */
	public int nModLength;

	public boolean isSetPrivateKey = false;
	public boolean isSetPublicKey = false;

	/**
	 * Set by RSASSA to the message hash; MGF1 uses its length as the hash block size, so it must
	 * be non-null before MGF1 runs.
	 */
	public byte[] lHash = null;

	private Digest digest = null;

	 
	public Random rand = null;

	public RSA_PKCS(Digest digestType) {
		digest = digestType;
		rand = new SecureRandom();
	}

	/**
	 * Header size of the element most recently read by readLength; each caller adds it to its
	 * offset right after the call.
	 */
	private int headerLength;

	/**
	 * Checks the tag byte, then decodes a DER length in short form, or in long form where 0x80 | n
	 * is followed by n big-endian length bytes. Example: 30 82 04 A3 gives a length of 1187 and a
	 * headerLength of 4.
	 */
	private final int readLength(byte[] asn1Data, int offset, int type)
			throws AlgorithmException {
		int len = 0;
		int readOffset = 2;

		if (asn1Data[offset + 0] != (byte) type) {
			throw new AlgorithmException("Invalid ASN.1 type");
		}

		if ((asn1Data[offset + 1] & 0x80) == 0) { // one byte length info 128
													// 이하.. 0x80: 10000000

			len = asn1Data[offset + 1] & 0x7F;
		} else { // multi byte length info
			int lenLen = asn1Data[offset + 1] & 0x7F;

			len = 0;

			for (int i = 0; i < lenLen; i++) {
				len = (len << 8) | (asn1Data[offset + readOffset++] & 0xFF);
			}
		}
		headerLength = readOffset;

		return len;
	}

	/**
	 * Writes the MGF1 counter as 4 big-endian bytes, so 1 becomes 00 00 00 01.
	 */
	private static void writeInt(int i, byte[] bufOut) {
		bufOut[0] = (byte) (i >> 24);
		bufOut[1] = (byte) (i >>> 16);
		bufOut[2] = (byte) (i >>> 8);
		bufOut[3] = (byte) i;
	}

	// RSA private operation using the CRT parameters
	public final BigInteger privateOpCrt(BigInteger message) {
		// CRT recombination: vP = m^dP mod p and vQ = m^dQ mod q, then h = qInv(vP - vQ) mod p,
		// and the result is vQ + h q; this needs bnCoefficient to be q^-1 mod bnPrime1.
		BigInteger vP, vQ, vPm, vQm;

		vP = message.modPow(bnExponent1, bnPrime1);
		vQ = message.modPow(bnExponent2, bnPrime2);

		vPm = vP.add(bnPrime1).subtract(vQ);
		vPm = vPm.multiply(bnCoefficient).mod(bnPrime1);
		vPm = vPm.multiply(bnPrime2);
		vQm = vPm.add(vQ);

		return vQm;
	}

	/**
	 * Expects a v1.5 block with its leading 00 already dropped, so exactly nModLength - 1 bytes
	 * that start with the block type. For type 1, bytes from index 1 up to the first 00 must all
	 * be 0xFF, and i >= 9 requires at least 8 of them; the bytes after the separator are returned.
	 */
	public byte[] checkPkcs1pad(byte[] msg, byte keyType)
			throws AlgorithmException {
		int i = 0;

		if (msg.length != nModLength - 1 || msg[0] != keyType) {
			throw new AlgorithmException("Invalid block type");
		}

		for (i = 2; i < msg.length; i++) {
			if (msg[i] == 0) {
				break;
			}
			if (keyType == 1 && msg[i] != (byte) 0xFF) {
				throw new AlgorithmException("Invalid padding");
			}
		}

		if (keyType == 1 && (i < 9 || msg[1] != (byte) 0xFF)) {
			throw new AlgorithmException("Invalid padding");
		}

		// Steps past the 00 separator; if no separator was found, or it is the last byte, no data
		// is left and the check fails.
		i++;

		if (i >= msg.length) {
			throw new AlgorithmException("Decryption fail");
		}

		byte[] output = new byte[msg.length - i];
		System.arraycopy(msg, i, output, 0, output.length);

		return output;
	}

	/**
	 * Returns n, e, d, p, q, dP, dQ and qInv in that order, with e fixed at 65537 and p > q.
	 */
	public BigInteger[] generateKeyPair(int nBitLen) {
		BigInteger[] keypair = new BigInteger[8];
		BigInteger p, q;
		BigInteger n, d, coeff, dP, dQ;

		int pBitLen, qBitLen, nCertainty = 20;
		BigInteger bnE = BigInteger.valueOf(65537);

		// Example: 2048 bits split as 1024 and 1024, and 2047 as 1024 and 1023, with the extra bit
		// going to p.
		pBitLen = (nBitLen + 1) / 2;
		qBitLen = nBitLen - pBitLen;

		while (true) {
			p = new BigInteger(pBitLen, nCertainty, rand);

			// Rejects a p whose p - 1 shares a factor with e, so that d exists.
			if (!p.mod(bnE).equals(BigInteger.ONE)
					&& bnE.gcd(p.subtract(BigInteger.ONE)).equals(
							BigInteger.ONE)) {
				break;
			}
		}

		while (true) {
			q = new BigInteger(qBitLen, nCertainty, rand);

			if (!q.equals(p) && !q.mod(bnE).equals(BigInteger.ONE)
					&& bnE.gcd(q.subtract(BigInteger.ONE))
							.equals(BigInteger.ONE)) {
				// n 계산, p,q 곱하기
				n = p.multiply(q);

				// Two primes of the chosen sizes can multiply to one bit short; the larger prime
				// is then kept as p and only q is redrawn.
				if (n.bitLength() != nBitLen) {
					// 길이가 맞지 않으면 큰 소수를 p 로 두고 q 를 다시 생성
					p = p.max(q);
					continue;
				}

				break;
			}
		}

		if (p.compareTo(q) < 0) {
			BigInteger tmp = p;
			p = q;
			q = tmp;
		}

		// d inverts e modulo (p-1)(q-1), and dP and dQ reduce it for privateOpCrt.
		d = bnE.modInverse((p.subtract(BigInteger.ONE)).multiply((q
				.subtract(BigInteger.ONE))));
		dP = d.remainder(p.subtract(BigInteger.ONE));
		dQ = d.remainder(q.subtract(BigInteger.ONE));
		coeff = q.modInverse(p);

		keypair[0] = n;
		keypair[1] = bnE;
		keypair[2] = d;
		keypair[3] = p;
		keypair[4] = q;
		keypair[5] = dP;
		keypair[6] = dQ;
		keypair[7] = coeff;

		return keypair;
	}

	/**
	 * MGF1: concatenates Hash(Z || counter) for counter 0, 1, ... and cuts the result to length,
	 * with Z being zLen bytes taken from zOfF. The do-while copies one full lHash.length block
	 * first, so length must be at least that size. Example: a length of 223 with 32-byte blocks
	 * gives 6 full blocks (192 bytes) and a 31-byte tail from counter 6.
	 */
	public byte[] maskGeneratorFunction1(byte Z[], int zOfF, int zLen,
			int length) throws AlgorithmException {
		byte[] mask = new byte[length];
		byte[] hashBuf = new byte[4];

		int counter = 0;

		byte[] hashBuf2 = new byte[zLen];
		System.arraycopy(Z, zOfF, hashBuf2, 0, zLen);

		do {
			writeInt(counter, hashBuf);

			// Resets the shared digest, so any unfinished message hash is lost.
			digest.init();
			digest.update(hashBuf2);
			digest.update(hashBuf);

			byte[] hash = digest.doFinal();

			System.arraycopy(hash, 0, mask, (counter * lHash.length),
					lHash.length);
		} while (++counter < (length / lHash.length));

		if ((counter * lHash.length) < length) {
			writeInt(counter, hashBuf);

			digest.init();
			digest.update(hashBuf2);
			digest.update(hashBuf);

			byte[] hash = digest.doFinal();

			System.arraycopy(hash, 0, mask, (counter * lHash.length), length
					- (counter * lHash.length));
		}

		return mask;
	}

	/** DER 인코딩된 RSA 개인키를 파싱한다. keyType 이 KEYTYPE_PRIKEYINFO 이면 PKCS#8 PrivateKeyInfo 로 감싸진 형태.
	*/
	public void setPrivateKey(byte[] encodedData, int keyType)
			throws AlgorithmException {
		int len = 0;
		int offset = 0;

		// Skips the version INTEGER and the algorithm SEQUENCE whole and steps only over the OCTET
		// STRING header, whose contents are the PKCS#1 RSAPrivateKey.
		if (keyType == KEYTYPE_PRIKEYINFO) { // PKCS8 PrivateKeyInfo handling
			len = readLength(encodedData, offset, 0x30); // SEQ.
			offset += headerLength;

			if (len + offset != encodedData.length) { // Sequence
				throw new AlgorithmException("Invalid ASN.1 data");
			}

			len = readLength(encodedData, offset, 0x02); // INT.
			offset += headerLength + len;
			len = readLength(encodedData, offset, 0x30); // SEQ.
			offset += headerLength + len;
			len = readLength(encodedData, offset, 0x04); // Octet str.
			offset += headerLength;
		}

		// The RSAPrivateKey SEQUENCE must end exactly at the end of encodedData, so any trailing
		// bytes are rejected.
		len = readLength(encodedData, offset, 0x30); // SEQ
		offset += headerLength;

		if (len + offset != encodedData.length) { // Sequence
			throw new AlgorithmException("Invalid ASN.1 data");
		}

		// Version is skipped; eight INTEGERs follow in fixed order: modulus, public exponent,
		// private exponent, prime1, prime2, exponent1, exponent2, coefficient.
		len = readLength(encodedData, offset, 0x02); // INT. version
		offset += headerLength + len;

		len = readLength(encodedData, offset, 0x02); // INT. modulus
		offset += headerLength;

		byte[] modulus = new byte[len];

		System.arraycopy(encodedData, offset, modulus, 0, len);
		offset += len;
		// Signum 1 ignores the DER sign byte, so a 257-byte modulus INTEGER with a leading 00
		// still gives an nModLength of 256.
		bnModulus = new BigInteger(1, modulus);
		nModLength = (bnModulus.bitLength() + 7) / 8;

		len = readLength(encodedData, offset, 0x02); // INT.
		offset += headerLength;

		byte[] publicExponent = new byte[len];

		System.arraycopy(encodedData, offset, publicExponent, 0, len);
		offset += len;
		bnPublicExponent = new BigInteger(1, publicExponent);

		len = readLength(encodedData, offset, 0x02); // INT.
		offset += headerLength;

		byte[] privateExponent = new byte[len];

		System.arraycopy(encodedData, offset, privateExponent, 0, len);
		offset += len;
		bnPrivateExponent = new BigInteger(1, privateExponent);

		len = readLength(encodedData, offset, 0x02); // INT.
		offset += headerLength;

		byte[] prime1 = new byte[len];

		System.arraycopy(encodedData, offset, prime1, 0, len);
		offset += len;
		bnPrime1 = new BigInteger(1, prime1);

		len = readLength(encodedData, offset, 0x02); // INT.
		offset += headerLength;

		byte[] prime2 = new byte[len];

		System.arraycopy(encodedData, offset, prime2, 0, len);
		offset += len;
		bnPrime2 = new BigInteger(1, prime2);

		len = readLength(encodedData, offset, 0x02); // INT.
		offset += headerLength;

		byte[] exponent1 = new byte[len];

		System.arraycopy(encodedData, offset, exponent1, 0, len);
		offset += len;
		bnExponent1 = new BigInteger(1, exponent1);

		len = readLength(encodedData, offset, 0x02); // INT.
		offset += headerLength;

		byte[] exponent2 = new byte[len];

		System.arraycopy(encodedData, offset, exponent2, 0, len);
		offset += len;
		bnExponent2 = new BigInteger(1, exponent2);

		len = readLength(encodedData, offset, 0x02); // INT.
		offset += headerLength;

		byte[] coeffient = new byte[len];

		System.arraycopy(encodedData, offset, coeffient, 0, len);
		offset += len;
		bnCoefficient = new BigInteger(1, coeffient);

		isSetPrivateKey = true;
	}

	 
	/**
	 * Parses a PKCS#1 RSAPublicKey SEQUENCE of modulus and public exponent, and that SEQUENCE must
	 * span all of domain.
	 */
	public void setPublicKey(byte[] domain) throws AlgorithmException {
		int len = 0;
		int offset = 0;

		len = readLength(domain, offset, 0x30); // SEQ
		offset += headerLength;

		if (len + offset != domain.length) { // Sequence
			throw new AlgorithmException("Invalid ASN.1 data");
		}

		len = readLength(domain, offset, 0x02); // INT.
		offset += headerLength;

		byte[] modulus = new byte[len];
		System.arraycopy(domain, offset, modulus, 0, len);

		offset += len;
		bnModulus = new BigInteger(1, modulus);

		nModLength = (bnModulus.bitLength() + 7) / 8;

		len = readLength(domain, offset, 0x02); // INT.
		offset += headerLength;

		byte[] publicExponent = new byte[len];
		System.arraycopy(domain, offset, publicExponent, 0, len);

		offset += len;
		bnPublicExponent = new BigInteger(1, publicExponent);
		isSetPublicKey = true;
	}
}
