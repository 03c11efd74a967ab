/*
 * Exercises the UAF protocol layer without Android. It covers RegReq parsing, policy matching
 * against GetInfo authenticators, the final challenge params, and binary round trips of
 * registration and authentication assertions through their decoders. REG_REQUEST is a one-entry
 * Reg message template whose %s is the challenge, and tests vary the version or the policy with
 * replace. The assertion tests set each field, encode, decode and compare with equal. The
 * registration test also checks that the signature is taken over the KRD encoding.
 */
package com.dream.magic.fido.uaf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dream.magic.fido.uaf.application.GJson;
import com.dream.magic.fido.uaf.auth.assertion.AuthAssertion;
import com.dream.magic.fido.uaf.auth.assertion.AuthAssertionDecoder;
import com.dream.magic.fido.uaf.auth.assertion.RegAssertion;
import com.dream.magic.fido.uaf.auth.assertion.RegAssertionDecoder;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.exception.UAFException;
import com.dream.magic.fido.uaf.metadata.Registry;
import com.dream.magic.fido.uaf.processor.RegReq;
import com.dream.magic.fido.uaf.protocol.AuthenticatorInfo;
import com.dream.magic.fido.uaf.util.Base64URLHelper;

import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

public class UafProtocolTest {

    /**
     * The policy accepts one set that names only 0020#A201, so an authenticator with any other
     * aaid never matches.
     */
    private static final String REG_REQUEST = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\","
            + "\"appID\":\"https://127.0.0.1/appID\"},\"challenge\":\"%s\",\"username\":\"kim\","
            + "\"policy\":{\"accepted\":[[{\"aaid\":[\"0020#A201\"]}]]}}]";

    /**
     * Deserializes through the shared GJson instance, so every field other than index and aaid
     * keeps its default.
     */
    private static AuthenticatorInfo authenticator(String aaid) {
        return GJson.gson.fromJson("{\"authenticatorIndex\":1,\"aaid\":\"" + aaid + "\"}", AuthenticatorInfo.class);
    }

    @Test
    public void registrationRequestPicksPolicyAuthenticatorAndBindsChallenge() throws Exception {
        RegReq req = new RegReq();
        req.parseMessage(String.format(REG_REQUEST, "Q2hhbGxlbmdlMTIzNDU2Nzg"));
        // Two authenticators are offered, and only the second of them is named by the policy.
        req.setAuthenticatorInfos(new AuthenticatorInfo[]{authenticator("0020#A101"), authenticator("0020#A201")});

        // Returns one row for each accepted set that matched, holding the authenticators picked
        // for that set; the second argument is left null here.
        AuthenticatorInfo[][] matches = req.process("android:apk:kr.go.galredor.android", null);

        assertEquals(1, matches.length);
        assertEquals("0020#A201", matches[0][0].getAAID());
        // The final challenge params are base64url-encoded JSON; once decoded, they carry the
        // request's challenge and appID unchanged.
        String fcp = new String(Base64URLHelper.decode(req.getFinalChallengeParams()));
        assertTrue(fcp.contains("\"challenge\":\"Q2hhbGxlbmdlMTIzNDU2Nzg\""));
        assertTrue(fcp.contains("\"appID\":\"https://127.0.0.1/appID\""));

        // two accepted sets that pick the same authenticator each keep their own keyIDs
        RegReq twoSets = new RegReq();
        // Swaps in a policy with two accepted sets on the same aaid that differ only in their
        // keyIDs, k1 and k2.
        twoSets.parseMessage(String.format(REG_REQUEST, "Q2hhbGxlbmdlMTIzNDU2Nzg").replace("[[{\"aaid\":[\"0020#A201\"]}]]",
                "[[{\"aaid\":[\"0020#A201\"],\"keyIDs\":[\"k1\"]}],[{\"aaid\":[\"0020#A201\"],\"keyIDs\":[\"k2\"]}]]"));
        twoSets.setAuthenticatorInfos(new AuthenticatorInfo[]{authenticator("0020#A201")});
        AuthenticatorInfo[][] picked = twoSets.process("android:apk:kr.go.galredor.android", null);
        // Each row keeps its own set's keyIDs, so the two rows cannot be one shared
        // AuthenticatorInfo that the second set overwrote.
        assertArrayEquals(new String[]{"k1"}, picked[0][0].getKeyID());
        assertArrayEquals(new String[]{"k2"}, picked[1][0].getKeyID());
    }

    @Test
    public void registrationRequestWithBadChallengeOrVersionIsRejected() {
        // A short challenge, a challenge with characters outside base64url, and major version 2
        // each make parseMessage throw 1400.
        String[] bad = {String.format(REG_REQUEST, "short"), String.format(REG_REQUEST, "not*base64url!")
                , String.format(REG_REQUEST, "Q2hhbGxlbmdlMTIzNDU2Nzg").replace("\"major\":1", "\"major\":2")};
        for (String msg : bad) {
            try {
                new RegReq().parseMessage(msg);
                fail(msg);
            } catch (UAFException e) {
                assertEquals(1400, e.getStatusCode());
            }
        }
    }

    @Test
    public void registrationAssertionRoundTripsAndItsSignatureCoversTheKrd() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        // P-256, to match the SECP256R1 signature algorithm set on the assertion below.
        kpg.initialize(256);
        KeyPair kp = kpg.generateKeyPair();
        RegAssertion a = new RegAssertion();
        a.setAAID("0020#A201".getBytes());
        a.setAuthenticatorVersion((short) 1);
        a.setAuthenticationMode((short) 1);
        a.setSignatureAlgAndEncoding(Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER);
        a.setPublicKeyAlgAndEncoding(Registry.UAF_Alg_Key_ECC_X962_Raw);
        a.setFinalChallenge(CryptoHelper.hashWithSHA256("fcp".getBytes()));
        a.setKeyId(new byte[32]);
        a.setRegCounter(3);
        // The raw X9.62 form of a P-256 key is 65 bytes, one prefix byte plus two 32-byte
        // coordinates, and the decoded key is checked for that length.
        a.setPublicKey(CryptoHelper.getPublicKeyBytesfromPublicKey(kp.getPublic(), Registry.UAF_Alg_Key_ECC_X962_Raw,
                Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER));
        // Signs encode_KRD, so this must come after every KRD field is set, including the counter
        // and the public key.
        a.setSignature(CryptoHelper.sign(kp.getPrivate(), a.encode_KRD(), Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER));

        // Encodes to TLV bytes and decodes them with the separate decoder; the result must equal
        // the original.
        RegAssertion back = new RegAssertionDecoder().decode(a.encode());
        assertTrue(back.equal(a));
        assertEquals(65, back.getPublicKey().length);
        assertFalse(back.isAttestationBasicFull());

        Signature v = Signature.getInstance("SHA256withECDSA");
        v.initVerify(kp.getPublic());
        v.update(back.encode_KRD());
        assertTrue(v.verify(back.getSignature()));
        // Moving the counter from 3 to 4 changes the KRD bytes, and the old signature fails; this
        // shows the counter lies inside the signed data.
        back.setRegCounter(4);
        v.initVerify(kp.getPublic());
        v.update(back.encode_KRD());
        assertFalse(v.verify(back.getSignature()));
    }

    @Test
    public void authenticationAssertionRoundTripsAndTruncatedTlvFails() throws Exception {
        AuthAssertion a = new AuthAssertion();
        a.setAAID("0020#A101".getBytes());
        a.setAuthenticatorVersion((short) 1);
        a.setAuthenticationMode((short) 1);
        // The 64 zero signature bytes are carried through encoding and decoding, but this test
        // never verifies them.
        a.setSignatureAlgAndEncoding(Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_Raw);
        a.setAuthnrNonce(new byte[20]);
        a.setFinalChallenge(new byte[32]);
        a.setKeyId(new byte[]{1, 2, 3});
        a.setSignCounter(7);
        a.setSignature(new byte[64]);
        byte[] tlv = a.encode();

        AuthAssertion back = new AuthAssertionDecoder().decode(tlv);
        assertTrue(back.equal(a));
        assertEquals(7, back.getSignCounter());
        assertArrayEquals(new byte[]{1, 2, 3}, back.getKeyId());
        try {
            // Cutting the last 10 bytes off must make decoding throw AuthException instead of
            // returning a partial assertion.
            new AuthAssertionDecoder().decode(Arrays.copyOf(tlv, tlv.length - 10));
            fail();
        } catch (AuthException expected) {
        }
    }
}
