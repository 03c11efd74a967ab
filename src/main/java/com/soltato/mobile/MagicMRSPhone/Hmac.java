/*
 * Accepts only the name "HmacSHA1". init creates a fresh HmacSha1 keyed with the session key, and
 * doFinal feeds one buffer and returns the MAC, so init must run before doFinal.
 */
package com.soltato.mobile.MagicMRSPhone;

public final class Hmac
{
	private Object engine = null;
	
	private Hmac(String algorithm) throws UnsupportedAlgorithmException
	{
		if(algorithm.equals("HmacSHA1"))
		{
			
		}
		else
		{
			throw new UnsupportedAlgorithmException(algorithm + "is not works.");
		}
		
	}
	
	public final static Hmac getInstance(String algorithm) throws UnsupportedAlgorithmException
	{
		return new Hmac(algorithm);
	}

	public final void init(byte[] sessionKey) throws CryptoException
	{
		this.engine = new HmacSha1();
		
		((HmacSha1)engine).init(sessionKey);
	}
	
	public final byte[] doFinal(byte[] data) throws CryptoException
	{
		((HmacSha1)this.engine).update(data);
		return ((HmacSha1)this.engine).doFinal();		
	}

	
}
