/*
 * Creates and checks RSA signatures over a Digest, choosing between two forms by a constructor
 * flag: PSS with MGF1 and a salt as long as the hash, or PKCS#1 v1.5 with the SHA-256 DigestInfo
 * prefix. Key parsing, MGF1, the CRT private operation and v1.5 unpadding are done by an RSA_PKCS
 * instance that shares this object's digest. Callers run initSign or initVerify, then update one
 * or more times, then sign or verify; the init clears nothing, and finishing sets initialized back
 * to false.
 */
package com.dream.magic.fido.uaf.auth.crypto.sign;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class RSASSA extends Signature {

	/**
	 * Number of DigestInfo prefix bytes checked in v1.5 verify; it is set only when the digest is
	 * a SHA256 and stays zero otherwise.
	 */
	private int prefixLength = 0;
	private byte trailerField = (byte) 0xBC; /* PSS Trailer Field */

	private Digest digest = null;
	private boolean initialized = false;
	private boolean digestInfoMode = false;
	private Random random;
	private RSA_PKCS rsa;

	// PKCS#1 v1.5 DigestInfo prefix for SHA256
	private static byte[] digestInfoPrefix = { 0x30, 0x31, 0x30, 0x0D, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01,
			0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

	/**
	 * The flag becomes digestInfoMode, where true means PSS and false means PKCS#1 v1.5; one
	 * Digest object serves both the message hash and RSA_PKCS's MGF1.
	 */
	public RSASSA(Digest digestType, boolean dataInfoMode) {
		digest = digestType;
		rsa = new RSA_PKCS(digest);
		random = new SecureRandom();
		digestInfoMode = dataInfoMode;
	}

	@Override
	public final void initSign(byte privateKey[]) throws AlgorithmException {
		try {
			// Any exception while parsing the key becomes AlgorithmException, and the digest is
			// reset only after the key has loaded.
			rsa.setPrivateKey(privateKey, RSA_PKCS.KEYTYPE_PRIKEYINFO);
		} catch (Exception e) {
			throw new AlgorithmException("Invalid PrivateKey");
		}

		digest.init();
		initialized = true;
	}

	@Override
	public final void initVerify(byte publicKey[]) throws AlgorithmException {
		try {
			// Expects a PKCS#1 RSAPublicKey SEQUENCE, not SubjectPublicKeyInfo.
			rsa.setPublicKey(publicKey);
		} catch (Exception e) {
			throw new AlgorithmException("Invalid PublicKey");
		}

		digest.init();
		initialized = true;
	}

	@Override
	public byte[] sign() throws AlgorithmException {
		int hLen = digest.getLength();
		int slen = digest.getLength();
		byte salt[] = new byte[slen];

		// Example for a 2048-bit key: emLen is 256 and hLen and slen are 32, so DB is 223 bytes
		// with 0x01 at index 190 and the salt at 191..222, H fills 223..254, and 0xBC sits at 255.
		int emLen = rsa.nModLength;
		byte EM[] = new byte[emLen];
		// emBits is one bit short of the full byte count, and clearing the top bit below keeps EM
		// below a modulus whose bit length is a multiple of 8.
		int emBits = 8 * emLen - 1;
		int i;

		/*
		 * If emLen < hLen + sLen + 2, output "encoding error" and stop.
		 */
		if (emLen < (hLen + slen + 2)) {
			throw new AlgorithmException("encoding error");
		}

		// mHash must be finished before the digest is reset for M', and its length is also the
		// block size MGF1 reads from rsa.lHash.
		rsa.lHash = digest.doFinal();

		// M' = 8 zero octets || mHash || salt
		byte[] mDash = new byte[hLen + 8 + slen];

		// The first 8 bytes of mDash stay zero from allocation.
		if (slen != 0) {
			random.nextBytes(salt);
			System.arraycopy(salt, 0, mDash, mDash.length - slen, slen);
		}
		System.arraycopy(rsa.lHash, 0, mDash, mDash.length - hLen - slen, hLen);

		digest.init();
		digest.update(mDash);
		byte H[] = digest.doFinal();

		/*
		 * DB = PS || 0x01 || salt, PS consisting of emLen - sLen - hLen - 2
		 * zero octets. The length of PS may be 0.
		 */

		EM[emLen - slen - 1 - hLen - 1] = 0x01;
		System.arraycopy(salt, 0, EM, emLen - slen - hLen - 1, slen);

		/*
		 * dbMask = MGF(H, emLen - hLen - 1), maskedDB = DB xor dbMask.
		 */

		byte[] dbMask = rsa.maskGeneratorFunction1(H, 0, H.length, emLen - hLen
				- 1);

		// dbMask spans exactly the emLen - hLen - 1 DB bytes at the front of EM, which turns the
		// zero PS, the 0x01 and the salt into maskedDB.
		for (i = 0; i != dbMask.length; i++) {
			EM[i] ^= dbMask[i];
		}

		// With emLen 256, (256 << 3) - 2047 = 1, so the mask is 0x7F and the leftmost bit is
		// cleared.
		EM[0] &= 0xFF >> ((emLen << 3) - emBits);

		/* EM = maskedDB || H || 0xBC */

		System.arraycopy(H, 0, EM, emLen - hLen - 1, hLen);
		EM[emLen - 1] = trailerField;

		if (!digestInfoMode) { // PKCS#1 v1.5, as verify reads it: EM = 00 01 FF..FF 00 || DigestInfo prefix || hash
			// For SHA-256, tLen = 19 + 32 = 51, so with emLen 256 the block is 00 01, FF at
			// indices 2..203, 00 at 204, the prefix at 205..223 and the hash at 224..255; the PSS
			// block built above is discarded.
			int tLen = (digest instanceof SHA256 ? digestInfoPrefix.length : 0) + hLen;
			EM = new byte[emLen];
			EM[1] = 0x01;
			java.util.Arrays.fill(EM, 2, emLen - tLen - 1, (byte) 0xFF);
			System.arraycopy(digestInfoPrefix, 0, EM, emLen - tLen, tLen - hLen);
			System.arraycopy(rsa.lHash, 0, EM, emLen - hLen, hLen);
		}

		/*
		 * EM에 RSA 개인키 연산을 하면 서명값이 됨.
		 */
		BigInteger message = new BigInteger(1, EM); // MSB first, 부호 양수

		byte[] s;
		BigInteger result;
		// setPrivateKey always fills bnExponent1, so keys loaded by initSign take the CRT path.
		if (rsa.bnExponent1 != null) { // CRT
			result = rsa.privateOpCrt(message);
		} else {
			result = message.modPow(rsa.bnPrivateExponent, rsa.bnModulus);
		}

		s = result.toByteArray();

		// modulus 길이에 맞춰 앞쪽을 0으로 채움
		EM = new byte[rsa.nModLength];

		// toByteArray drops leading zero bytes, so a shorter result is right-aligned; it is longer
		// than the modulus only when a 0x00 sign byte was added, and that byte is skipped.
		if (s.length <= EM.length) {
			System.arraycopy(s, 0, EM, EM.length - s.length, s.length);
		} else { // 부호 때문에 붙은 앞의 1 바이트 지움
			System.arraycopy(s, 1, EM, 0, s.length - 1);
		}

		// sign does not check initialized itself, but clearing it makes update reject data until
		// the next initSign.
		initialized = false;
		return EM;
	}

	@Override
	public final void update(byte tmpData[]) throws AlgorithmException {
		if (!initialized) {
			throw new AlgorithmException("RSA-Signature is not initialized.");
		}

		digest.update(tmpData);
	}

	@Override
	public boolean verify(byte signature[]) throws AlgorithmException {
		boolean result = true;

		if (digestInfoMode) {
			int hLen = digest.getLength();
			int slen = digest.getLength();

			int emLen = rsa.nModLength;
			byte EM[] = new byte[emLen];
			int emBits = 8 * emLen - 1;

			if (emLen < (hLen + slen + 2)) {
				return false;
			}

			// The message hash is finished first because MGF1 and the M' hash below reuse the same
			// digest.
			rsa.lHash = digest.doFinal();

			byte[] mDash = new byte[hLen + 8 + slen];

			BigInteger s, m;
			byte[] message;

			s = new BigInteger(1, signature);
			m = s.modPow(rsa.bnPublicExponent, rsa.bnModulus);

			message = m.toByteArray();
			int offsetEM = 0;
			int lenEM = message.length;

			// toByteArray loses the leading zero bytes, so they are skipped here and the rest is
			// right-aligned into EM, which puts every byte back at the index sign wrote it to.
			while (offsetEM < message.length && message[offsetEM] == 0) {
				offsetEM++;
				lenEM--;
			}

			if (rsa.nModLength < lenEM) {
				System.arraycopy(message, 0, EM, 0, lenEM);
			} else {
				System.arraycopy(message, offsetEM, EM, emLen - lenEM, lenEM);
			}

			if (EM[emLen - 1] != trailerField) {
				return false;
			}

			// MGF1 is seeded from H, read from EM at emLen - hLen - 1 (223 for a 2048-bit key), to
			// unmask DB.
			byte[] dbMask = rsa
					.maskGeneratorFunction1(EM, (emLen - hLen - 1),
							hLen, emLen - hLen - 1);

			for (int i = 0; i != dbMask.length; i++) {
				EM[i] ^= dbMask[i];
			}

			EM[0] &= 0xFF >> ((emLen << 3) - emBits);

			// PS must be all zero, which is 190 bytes for a 2048-bit key, with 0x01 following at
			// index 190.
			for (int i = 0; i != emLen - hLen - slen - 2; i++) {
				if (EM[i] != 0) {
					return false;
				}
			}

			if (EM[emLen - hLen - slen - 2] != 0x01) {
				return false;
			}

			// Rebuilds M' as 8 zero bytes, then mHash, then the salt recovered from EM just after
			// the 0x01.
			System.arraycopy(rsa.lHash, 0, mDash, mDash.length - hLen - slen,
					rsa.lHash.length);

			System.arraycopy(EM, (emLen - slen - hLen - 1), mDash,
					mDash.length - slen, slen);

			digest.init();

			digest.update(mDash);

			byte[] h = digest.doFinal();

			// off starts at 0 because h is hLen bytes long, and each byte is compared with the H
			// stored in EM.
			int off = h.length - hLen;
			int j = (emLen - hLen - 1);

			while (off != h.length) {
				if ((EM[j] ^ h[off++]) != 0) {
					return false;
				}

				j++;
			}
		} else {
			if (signature.length > rsa.nModLength) {
				throw new AlgorithmException("Ciphertext too long");
			}

			BigInteger s = new BigInteger(1, signature);
			// toByteArray drops the block's leading 00, so checkPkcs1pad receives nModLength - 1
			// bytes that start with 01.
			byte[] message = s.modPow(rsa.bnPublicExponent, rsa.bnModulus)
					.toByteArray();
			byte[] decryptedData = rsa.checkPkcs1pad(message, (byte) 0x01);
			byte[] digestBuffer = digest.doFinal();

			// For a 2048-bit key, 255 bytes minus the 01, 202 FF bytes and the 00 separator leave
			// 51 bytes, which are 19 prefix bytes and 32 hash bytes.
			if (digest instanceof SHA256) {
				prefixLength = digestInfoPrefix.length;
			}

			// A length mismatch fails without comparing bytes; the prefix loop keeps going after a
			// mismatch, while the hash loop stops at the first one.
			if (digestBuffer.length != decryptedData.length - prefixLength) {
				result = false;
			} else {
				for (int i = 0; i < prefixLength; i++) {
					if (decryptedData[i] != digestInfoPrefix[i]) {
						result = false;
					}
				}
				for (int i = 0; i < digest.getLength(); i++) {
					if (decryptedData[prefixLength + i] != digestBuffer[i]) {
						result = false;
						break;
					}
				}
			}
		}

		// Reached by the v1.5 branch and by a PSS check that passes every test; the early returns
		// leave initialized set.
		initialized = false;
		return result;
	}
}
