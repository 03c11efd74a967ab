/*
 * Keeps the SEED key and IV arrays by reference. The algorithm name is whatever the caller passed,
 * and CryptoCipher checks it against "SEED".
 */
package com.soltato.mobile.MagicMRSPhone;

public final class SeedKey implements CryptoKey
{
	private String algorithm = "";
        public byte[] key = null;
        public byte[] iv = null;
        
	public SeedKey(String algorithm, byte[] key, byte[] iv)
	{
            this.algorithm = algorithm;
            this.key = key;
            this.iv = iv;
	}

	public final byte[] getEncoded()
	{
		return this.key;
	}

	public final String getAlgorithm()
	{
		return this.algorithm;
	}

}
