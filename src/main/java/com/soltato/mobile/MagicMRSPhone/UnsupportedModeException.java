/*
 * Checked exception carrying a message for a cipher mode that is not accepted.
 */
package com.soltato.mobile.MagicMRSPhone;

public final class UnsupportedModeException extends Exception
{
	public UnsupportedModeException(String message)
	{
		super(message);
	}
}
