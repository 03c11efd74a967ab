/*
 * A checked exception that carries only a message text.
 */
package com.soltato.mobile.MagicMRSPhone;

public class CryptoException extends Exception
{
	public CryptoException(String message)
	{
		super(message);
	}
}
