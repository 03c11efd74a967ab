/*
 * A checked exception that carries only a message; callers must declare or catch it.
 */
package com.soltato.jcaos.exception;

public class ParsingException extends Exception {
    public ParsingException(String message) {
        super(message);
    }
}
