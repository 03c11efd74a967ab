/*
 * Checked exception for unsupported algorithms, bad keys and malformed encodings.
 */
package com.dream.magic.fido.uaf.auth.crypto.sign;

public class AlgorithmException extends Exception {
    public AlgorithmException(String msg) {
        super(msg);
    }
}
