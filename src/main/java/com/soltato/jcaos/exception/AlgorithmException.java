/*
 * A checked exception that carries only a message, for an algorithm failure.
 */
package com.soltato.jcaos.exception;

public class AlgorithmException extends Exception {
    public AlgorithmException(String message) {
        super(message);
    }
}
