/*
 * Keeps the given encoded RSA key array by reference, without parsing it, and always reports the
 * algorithm "RSA".
 */
package com.soltato.mobile.MagicMRSPhone;

public final class RsaKey implements CryptoKey
{
    public byte[] encoded = null;

    public RsaKey(byte[] encoded)
    {
        this.encoded = encoded;
    }

    public final byte[] getEncoded()
    {
        return this.encoded;
    }

    public final String getAlgorithm()
    {
        return "RSA";
    }
}
