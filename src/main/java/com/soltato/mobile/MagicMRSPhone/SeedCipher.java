/*
 * Encrypts and decrypts with the SEED block cipher in CBC mode with PKCS#5 padding through
 * BouncyCastle. setSessionKey and setIv must both be called first, and each call uses the key and
 * IV set at that moment.
 */
package com.soltato.mobile.MagicMRSPhone;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SEED in CBC mode with PKCS#5 padding (BouncyCastle).
 */
final class SeedCipher
{
	/**
	 * The provider object is passed straight to getInstance, so it need not be registered with
	 * Security.
	 */
	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();
	private byte[] key;
	private byte[] iv;

	void setSessionKey(byte[] key)
	{
		this.key = key;
	}

	void setIv(byte[] iv)
	{
		this.iv = iv;
	}

	byte[] encrypt(byte[] data) throws CryptoException
	{
		return run(Cipher.ENCRYPT_MODE, data);
	}

	byte[] decrypt(byte[] data) throws CryptoException
	{
		return run(Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte[] data) throws CryptoException
	{
		try
		{
			Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", PROVIDER);
			cipher.init(mode, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(e.toString());
		}
	}
}
