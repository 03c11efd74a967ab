/*
 * A plain holder for one registration assertion: its scheme name, the assertion string and
 * optional extensions, serialized as part of RegistrationResponse. Unlike the sign assertion it
 * has no validate method.
 */
package com.dream.magic.fido.uaf.protocol;

/**
 * 등록 응답의 assertion (assertionScheme, base64url TLV assertion, exts)
 */
public class AuthenticatorRegistrationAssertion {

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
}
