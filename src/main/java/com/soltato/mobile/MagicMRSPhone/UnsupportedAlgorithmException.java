/*
 * Checked exception carrying a message for an algorithm name that is not accepted.
 */
package com.soltato.mobile.MagicMRSPhone;

public class UnsupportedAlgorithmException extends Exception
{
    public UnsupportedAlgorithmException(String s)
    {
        super(s);
    }
}
