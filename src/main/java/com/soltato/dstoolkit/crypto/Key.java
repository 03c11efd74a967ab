package com.soltato.dstoolkit.crypto;

/** A key Cipher can be initialised with. */
public interface Key {
    byte[] getKey();

    String getKeyAlg();
}
