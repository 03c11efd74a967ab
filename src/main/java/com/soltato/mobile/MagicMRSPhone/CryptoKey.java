/*
 * Key contract: raw key bytes plus the algorithm name that CryptoCipher checks.
 */
package com.soltato.mobile.MagicMRSPhone;

public interface CryptoKey
{
    public byte[] getEncoded();
    public String getAlgorithm();
}
