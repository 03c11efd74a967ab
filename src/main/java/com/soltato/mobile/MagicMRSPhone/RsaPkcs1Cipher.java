/*
 * Encrypts data with RSA and PKCS#1 v1.5 padding; parsePublicKey must first turn an X.509
 * SubjectPublicKeyInfo blob into the key that encrypt uses.
 */
package com.soltato.mobile.MagicMRSPhone;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with PKCS#1 v1.5 padding under a public key given as SubjectPublicKeyInfo.
 */
final class RsaPkcs1Cipher
{
	static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private PublicKey publicKey;

	void parsePublicKey(byte[] encoded) throws CryptoException
	{
		try
		{
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(e.toString());
		}
	}

	byte[] encrypt(byte[] data) throws CryptoException
	{
		try
		{
			// A fresh Cipher per call keeps no state between calls. With this padding the input
			// must be at least 11 bytes shorter than the modulus, for example at most 245 bytes
			// for a 2048-bit key, or the call ends in CryptoException.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(e.toString());
		}
	}
}
