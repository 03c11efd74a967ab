/*
 * Checked exception carrying a message; CryptoCipher.initRsa declares it.
 */
package com.soltato.mobile.MagicMRSPhone;

public final class KeyFormatException extends Exception
{
	public KeyFormatException(String message)
	{
		super(message);
	}
}
