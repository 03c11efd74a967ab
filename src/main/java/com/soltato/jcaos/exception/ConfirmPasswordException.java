/*
 * A checked exception that carries only a message; callers must declare or catch it.
 */
package com.soltato.jcaos.exception;

public class ConfirmPasswordException extends Exception {
    public ConfirmPasswordException(String message) {
        super(message);
    }
}
