/*
 * Rejects null input, then fills a new AuthAssertion through its package-private read, which
 * throws AuthException on any layout mismatch.
 */
package com.dream.magic.fido.uaf.auth.assertion;

import com.dream.magic.fido.uaf.auth.common.AuthException;

/**
 * TAG_UAFV1_AUTH_ASSERTION TLV 를 AuthAssertion 으로 읽는다.
 */
public class AuthAssertionDecoder {

    public AuthAssertion decode(byte[] tlv) throws AuthException {
        if (tlv == null) {
            throw new AuthException("디코딩할 TLV가 null임");
        }
        AuthAssertion a = new AuthAssertion();
        a.read(tlv);
        return a;
    }
}
