/*
 * Builds a cipher from an "algorithm/mode/padding" string and wraps an RsaPkcs1Cipher or
 * SeedCipher engine chosen by the algorithm part. Only RSA/NONE/NoPadding and
 * SEED/CBC/PKCS5Padding are accepted. Calls run in the order getInstance, then init or initRsa
 * with a matching key, then process. init loads the key material into the engine and records the
 * mode, and process branches on that mode and on the key's type. RSA can only encrypt, and a mode
 * other than 1 or 2 makes process return null.
 */
package com.soltato.mobile.MagicMRSPhone;

public final class CryptoCipher
{
    /**
     * Stays 0 until init runs, so process before init matches neither branch and returns null.
     */
    private int opMode  = 0;
	
    private CryptoKey key    = null;
    /**
     * getInstance only passes "RSA" or "SEED", so the constructor always sets one of the two
     * engines.
     */
    private Object engine = null;

    private CryptoCipher(String algorithm)
    {
        if(algorithm.equals("RSA"))
            this.engine = new RsaPkcs1Cipher();
        else if(algorithm.equals("SEED"))
            this.engine = new SeedCipher();
    }

    /**
     * Splits at the first two slashes, so "SEED/CBC/PKCS5Padding" gives algorithm SEED, mode CBC
     * and padding PKCS5Padding. Any further slash stays in the padding part and fails its check.
     */
    public final static CryptoCipher getInstance(String algorithm_mode_padding) throws UnsupportedAlgorithmException,  
                                                                         UnsupportedModeException, 
                                                                         UnsupportedPaddingException
    {
        int len = algorithm_mode_padding.length();
        int algorithmSplit = -1;
        int modeSplit = -1;

        for(int i=0; i < len; i++)
        {
            if(algorithm_mode_padding.charAt(i) == '/')
            {
                if(algorithmSplit == -1)
                    algorithmSplit = i;
                else if(modeSplit == -1)
                    modeSplit = i;
            }
        }

        // Fewer than two slashes throws IllegalArgumentException rather than one of the declared
        // unsupported-exceptions.
        if(algorithmSplit == -1 || modeSplit == -1)
            throw new IllegalArgumentException("The " + algorithm_mode_padding + " is wrong format. You must input \"algorithm/mode/padding\" format.");

        String algorithm = algorithm_mode_padding.substring(0, algorithmSplit);
        String mode = algorithm_mode_padding.substring(algorithmSplit+1, modeSplit);
        String padding = algorithm_mode_padding.substring(modeSplit + 1);

        // Names are compared case-sensitively with equals, so "rsa" is rejected as an unsupported
        // algorithm.
        if(algorithm.equals("RSA"))
        {
            if(!mode.equals("NONE"))
                throw new UnsupportedModeException("The " + mode + " mode is not works.");

            if(!padding.equals("NoPadding"))
                throw new UnsupportedPaddingException("The " + padding + " padding is not works.");
        }
        else if(algorithm.equals("SEED"))
        {
            if(!mode.equals("CBC"))
                throw new UnsupportedModeException("The " + mode + " mode is not works.");

            if(!padding.equals("PKCS5Padding"))
                throw new UnsupportedPaddingException("The " + padding + " padding is not works.");
        }
        else 
            throw new UnsupportedAlgorithmException("The " + algorithm + " algorithm is not works.");

        return new CryptoCipher(algorithm);
    }

    /**
     * An RSA engine demands a key whose algorithm is "RSA", but it parses the bytes as a public
     * key only for an RsaKey. A SEED engine loads key and IV only from a SeedKey that reports
     * "SEED", and any other key passes through unchecked. Every case that does not throw records
     * the mode and the key.
     */
    public final void init(int opMode, CryptoKey key) throws CryptoException
    {
        if(engine instanceof RsaPkcs1Cipher)
        {
            if(!key.getAlgorithm().equals("RSA"))
                throw new IllegalArgumentException("The key is not for rsa algorithm.");
            else if(key instanceof RsaKey)
                ((RsaPkcs1Cipher)this.engine).parsePublicKey(key.getEncoded());
        }
        else if((key instanceof SeedKey) && (engine instanceof SeedCipher))
        {
            if(!key.getAlgorithm().equals("SEED"))
                throw new IllegalArgumentException("The key is not for SEED algorithm.");

            ((SeedCipher)this.engine).setSessionKey(((SeedKey)key).key);
            ((SeedCipher)this.engine).setIv(((SeedKey)key).iv);
        }
        
        this.opMode = opMode;
        this.key    = key;
    }
    
    /**
     * Wraps the certificate's public key bytes in an RsaKey and runs init with mode 2, the encrypt
     * mode.
     */
    public final void initRsa(int opMode, CertificateParser param) throws KeyFormatException, CryptoException
    {
        init(2, new RsaKey(param.getPublicKeyBytes()));
    }

    // opMode 1: 복호화, 2: 암호화
    public final byte[] process(byte[] data) throws CryptoException 
    {
        
        byte[] ret = null;
        if(this.opMode == 1)
        {
            // The SEED path is chosen by the stored key's type, not by the engine; any other key
            // in decrypt mode throws because RSA decryption is not offered.
            if(this.key instanceof SeedKey)
            {
                if(!this.key.getAlgorithm().equals("SEED"))
                    throw new CryptoException("Support SEED Algorithm only");                
                
                ret = ((SeedCipher)this.engine).decrypt(data);                
            }
            else
               throw new CryptoException("not support rsa decrpyt");
                
        }
        else if(this.opMode == 2)
        {
            if(this.key instanceof SeedKey)
            {
                if(!this.key.getAlgorithm().equals("SEED"))
                    throw new CryptoException("Support SEED Algorithm only");
                
                ret = ((SeedCipher)engine).encrypt(data);
            }
            else
            {
                // Every key that is not a SeedKey is sent to the RSA engine for encryption.
                ret = ((RsaPkcs1Cipher)engine).encrypt(data);
                
            }
        }

        return ret;
    }
}
