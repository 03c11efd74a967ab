/*
 * Holds one authentication assertion and checks it before use. validate reuses a single
 * ObjectCheck, pointing it at each field in turn, so every check applies to the object set just
 * before it.
 */
package com.dream.magic.fido.uaf.protocol;

import com.dream.magic.fido.uaf.exception.InvalidException;
import com.dream.magic.fido.uaf.util.ObjectCheck;

/**
 * 인증 응답의 assertion (assertionScheme, base64url TLV assertion, exts)
 */
public class AuthenticatorSignAssertion {

    private String assertionScheme;
    private String assertion;
    private Extension[] exts;

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public String getAssertion() {
        return assertion;
    }

    public void setAssertion(String assertion) {
        this.assertion = assertion;
    }

    public Extension[] getExtensions() {
        return exts;
    }

    public void setExtensions(Extension[] exts) {
        this.exts = exts;
    }

    /**
     * The scheme and the assertion must both be non-null and non-empty, and the assertion must
     * also pass the base64url check; the checks run in that order. Extensions are not checked at
     * all.
     */
    public void validate() throws InvalidException {
        ObjectCheck on = new ObjectCheck(getClass().getName());
        on.setObject(assertionScheme);
        on.nullCheck();
        on.emptyCheck();
        on.setObject(assertion);
        on.nullCheck();
        on.emptyCheck();
        on.checkBase64URL();
    }
}
