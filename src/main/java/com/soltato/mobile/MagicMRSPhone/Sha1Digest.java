/*
 * Factory that accepts only the name "SHA1" and throws UnsupportedAlgorithmException for any
 * other; the instance exposes no methods.
 */
package com.soltato.mobile.MagicMRSPhone;

public final class Sha1Digest
{
	private Sha1Digest(String algorithm) throws UnsupportedAlgorithmException
	{
		if(algorithm.equals("SHA1"))
		{
			new Sha1Digest2();
		}
		else
		{
			throw new UnsupportedAlgorithmException(algorithm + "is not works.");
		}
			
	}
	
	public final static Sha1Digest getInstance(String algorithm) throws UnsupportedAlgorithmException
	{
		return new Sha1Digest(algorithm);
	}
}
