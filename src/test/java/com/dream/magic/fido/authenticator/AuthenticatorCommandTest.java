package com.dream.magic.fido.authenticator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidkeystore.AndroidKeyStoreProvider;

import com.dream.magic.fido.authenticator.auth.api.AuthGetInfo;
import com.dream.magic.fido.authenticator.common.asm.authinfo.DreamFingerAuthInfo;
import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.command.GetInfoCmd;
import com.dream.magic.fido.authenticator.common.auth.command.GetInfoCmdResp;
import com.dream.magic.fido.authenticator.common.auth.command.RegisterCmdResp;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.RawKeyHandle;
import com.dream.magic.fido.uaf.auth.assertion.RegAssertion;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.metadata.Registry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorCommandTest {

    @Test
    public void installedAuthenticatorIsListedByGetInfo() throws Exception {
        AndroidKeyStoreProvider.install();
        Context ctx = RuntimeEnvironment.getApplication();

        assertTrue(DreamFingerAuthInfo.installAuthenticator(ctx));

        assertNotNull(AuthDBHelper.getInstance(ctx).getAuthenticator("0020#A101".getBytes()));
        assertEquals("0020#A101", ASMDBHelper.getInstance(ctx).getASMAuthenticator((short) 1).getAAID());
        assertEquals(1, AuthDBHelper.getInstance(ctx).getAttestationCerts("0020#A101".getBytes()).length);
        GetInfoCmdResp resp = GetInfoCmdResp.parse(AuthGetInfo.process(ctx, GetInfoCmd.encode()));
        assertEquals(0, resp.getStatusCode().shortValue());
    }

    @Test
    public void registerResponseTlvParsesBackToTheSameAssertion() throws Exception {
        RegAssertion a = new RegAssertion();
        a.setAAID("0020#A101".getBytes());
        a.setAuthenticatorVersion((short) 1);
        a.setAuthenticationMode((short) 1);
        a.setSignatureAlgAndEncoding(Registry.UAF_Alg_Sign_SECP256R1_ECDSA_SHA256_DER);
        a.setPublicKeyAlgAndEncoding(Registry.UAF_Alg_Key_ECC_X962_Raw);
        a.setFinalChallenge(new byte[32]);
        a.setKeyId(new byte[32]);
        a.setPublicKey(new byte[65]);
        a.setSignature(new byte[70]);
        RegisterCmdResp resp = new RegisterCmdResp();
        resp.setStatusCode((short) 0);
        resp.setRegAssertion(a);
        resp.setKeyHandle(new byte[]{9, 8, 7});

        RegisterCmdResp back = RegisterCmdResp.decode(resp.encode());

        assertEquals(0, back.getStatusCode().shortValue());
        assertTrue(back.getRegAssertion().equal(a));
        assertArrayEquals(new byte[]{9, 8, 7}, back.getKeyHandle());
    }

    @Test
    public void keyHandleOpensOnlyWithItsWrapKey() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        RawKeyHandle raw = new RawKeyHandle();
        raw.setKHAccessToken(new byte[32]);
        raw.setEncBioPrivKey(new byte[]{1, 2, 3, 4});
        raw.setUserName("kim".getBytes());
        raw.setKeyId(new byte[]{5, 6});
        byte[] wrapKey = "wrap-key".getBytes();
        byte[] handle = raw.generateKeyHandle(ctx, wrapKey);

        RawKeyHandle back = RawKeyHandle.restoreRawKeyHandle(ctx, wrapKey, handle);
        assertArrayEquals("kim".getBytes(), back.getUserName());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, back.getEncBioPrivKey());
        try {
            RawKeyHandle.restoreRawKeyHandle(ctx, "other-key".getBytes(), handle);
            fail();
        } catch (AuthException expected) {
        }
    }
}
