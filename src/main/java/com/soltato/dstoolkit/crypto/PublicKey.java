package com.soltato.dstoolkit.crypto;

/** A public key as its SubjectPublicKeyInfo DER, with its algorithm (RSA, KCDSA, ECC) and size. */
public class PublicKey implements Key {
    private final String keyAlg;
    private final String keyLen;
    private final byte[] spki;

    public PublicKey(String keyAlg, String keyLen, byte[] spki) {
        this.keyAlg = keyAlg;
        this.keyLen = keyLen;
        this.spki = spki;
    }

    public byte[] getKey() {
        return spki;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public String getKeyLen() {
        return keyLen;
    }
}
