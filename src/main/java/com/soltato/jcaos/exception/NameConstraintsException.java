/*
 * A checked exception that carries only a message; callers must declare or catch it.
 */
package com.soltato.jcaos.exception;

public class NameConstraintsException extends Exception {
    public NameConstraintsException(String message) {
        super(message);
    }
}
