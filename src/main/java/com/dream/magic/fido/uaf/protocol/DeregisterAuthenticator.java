/*
 * Read-only pair of an authenticator's aaid and keyID, filled from the deregistration request
 * JSON.
 */
package com.dream.magic.fido.uaf.protocol;

/**
 * 등록 해제할 인증장치 키 ({"aaid","keyID"})
 */
public class DeregisterAuthenticator {

    private String aaid;
    private String keyID;

    public String getAaid() {
        return aaid;
    }

    public String getKeyID() {
        return keyID;
    }
}
