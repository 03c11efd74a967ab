/*
 * Returns the 20-byte SHA-1 digest of a whole array in one call.
 */
package com.soltato.mobile.MagicMRSPhone;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1.
 */
final class Sha1Digest2
{
	static byte[] hash(byte[] data)
	{
		try
		{
			return MessageDigest.getInstance("SHA-1").digest(data);
		}
		catch (NoSuchAlgorithmException e)
		{
			// SHA-1 is required on every Java platform, so callers declare no checked exception.
			throw new IllegalStateException(e);
		}
	}
}
