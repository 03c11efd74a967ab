package com.soltato.dstoolkit.exception;

/** A DSToolkit failure; a message that starts with a number carries that error code. */
public class DSToolkitException extends Exception {
    public DSToolkitException(String message) {
        super(message);
    }
}
