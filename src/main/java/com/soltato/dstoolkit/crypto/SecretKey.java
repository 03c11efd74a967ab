package com.soltato.dstoolkit.crypto;

/** A symmetric key and its IV; a CBC Cipher call leaves the IV to continue the chain from. */
public class SecretKey implements Key {
    private final String keyAlg;
    private byte[] key;
    private byte[] iv;

    public SecretKey(String keyAlg, byte[] key, byte[] iv) {
        this.keyAlg = keyAlg;
        this.key = key;
        this.iv = iv;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getIv() {
        return iv;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAndIv(byte[] key, byte[] iv) {
        this.key = key;
        this.iv = iv;
    }

    public void setChangedKeyAndIV(byte[] key, byte[] iv) {
        setKeyAndIv(key, iv);
    }
}
