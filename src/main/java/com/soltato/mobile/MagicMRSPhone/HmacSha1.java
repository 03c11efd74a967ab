/*
 * Computes HMAC-SHA1 in steps: init fixes the key and must come first, update feeds data, and
 * doFinal returns the 20-byte tag.
 */
package com.soltato.mobile.MagicMRSPhone;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1.
 */
final class HmacSha1
{
	private Mac mac;

	void init(byte[] key) throws CryptoException
	{
		try
		{
			mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
		}
		catch (GeneralSecurityException e)
		{
			// Library failures, such as a rejected key, reach callers as CryptoException carrying
			// only the message text.
			throw new CryptoException(e.toString());
		}
	}

	void update(byte[] data)
	{
		mac.update(data);
	}

	byte[] doFinal()
	{
		return mac.doFinal();
	}
}
