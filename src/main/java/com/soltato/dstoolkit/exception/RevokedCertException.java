package com.soltato.dstoolkit.exception;

/** The certificate has been revoked. */
public class RevokedCertException extends DSToolkitException {
    public RevokedCertException(String message) {
        super(message);
    }
}
