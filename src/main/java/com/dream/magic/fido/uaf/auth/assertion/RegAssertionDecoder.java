/*
 * Rejects null input, then fills a new RegAssertion through its package-private read, which throws
 * AuthException on any layout mismatch.
 */
package com.dream.magic.fido.uaf.auth.assertion;

import com.dream.magic.fido.uaf.auth.common.AuthException;

/**
 * TAG_UAFV1_REG_ASSERTION TLV 를 RegAssertion 으로 읽는다.
 */
public class RegAssertionDecoder {

    public RegAssertion decode(byte[] tlv) throws AuthException {
        if (tlv == null) {
            throw new AuthException("디코딩할 TLV가 null임");
        }
        RegAssertion a = new RegAssertion();
        a.read(tlv);
        return a;
    }
}
