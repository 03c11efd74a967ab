/*
 * Checked exception carrying a message for a padding name that is not accepted.
 */
package com.soltato.mobile.MagicMRSPhone;

public final class UnsupportedPaddingException extends Exception
{
	public UnsupportedPaddingException(String message)
	{
		super(message);
	}
}
