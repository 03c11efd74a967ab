/*
 * Robolectric tests of the fingerprint authenticator's commands. They install the authenticator
 * and list it with GetInfo, encode a register response as TLV and decode it back, and wrap key
 * handles with one key and open them with another. The last sends a GetKContext request whose
 * certificate path holds no signing certificate. Tests that touch stored keys install
 * AndroidKeyStoreProvider first.
 */
package com.dream.magic.fido.authenticator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;

import com.dream.magic.fido.authenticator.asm.api.ASMProcessor;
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
import com.dream.magic.fido.uaf.protocol.kfido.KCertificate;
import com.dream.magic.fido.uaf.protocol.kfido.KFIDOType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorCommandTest {

    @Test
    public void installedAuthenticatorIsListedByGetInfo() throws Exception {
        AndroidKeyStoreProvider.install();
        Context ctx = RuntimeEnvironment.getApplication();

        // Installation fills both stores: the authenticator database keyed by the AAID bytes and
        // the ASM database under index 1, with one attestation certificate.
        assertTrue(DreamFingerAuthInfo.installAuthenticator(ctx));

        // The same AAID is looked up here as raw bytes and read back below as a string from the
        // ASM side.
        assertNotNull(AuthDBHelper.getInstance(ctx).getAuthenticator("0020#A101".getBytes()));
        assertEquals("0020#A101", ASMDBHelper.getInstance(ctx).getASMAuthenticator((short) 1).getAAID());
        assertEquals(1, AuthDBHelper.getInstance(ctx).getAttestationCerts("0020#A101".getBytes()).length);
        // The GetInfo command makes the whole trip, encode then process then parse, and status 0
        // is the UAF success status.
        GetInfoCmdResp resp = GetInfoCmdResp.parse(AuthGetInfo.process(ctx, GetInfoCmd.encode()));
        assertEquals(0, resp.getStatusCode().shortValue());
    }

    @Test
    public void registerResponseTlvParsesBackToTheSameAssertion() throws Exception {
        RegAssertion a = new RegAssertion();
        a.setAAID("0020#A101".getBytes());
        a.setAuthenticatorVersion((short) 1);
        a.setAuthenticationMode((short) 1);
        // ECDSA over P-256 with SHA-256 in DER and a raw X9.62 key. A 65-byte key is an
        // uncompressed point: 0x04 followed by 32-byte X and Y. A 70-byte signature is within the
        // varying length of a DER ECDSA signature.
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
        // equal is the assertion's own comparison, not Object.equals.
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
        // generateKeyHandle wraps the fields with wrapKey, and restoreRawKeyHandle must recover
        // them with the same key.
        byte[] handle = raw.generateKeyHandle(ctx, wrapKey);

        RawKeyHandle back = RawKeyHandle.restoreRawKeyHandle(ctx, wrapKey, handle);
        assertArrayEquals("kim".getBytes(), back.getUserName());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, back.getEncBioPrivKey());
        try {
            // A different wrap key must fail with AuthException instead of returning the fields.
            RawKeyHandle.restoreRawKeyHandle(ctx, "other-key".getBytes(), handle);
            fail();
        } catch (AuthException expected) {
        }
    }

    @Test
    public void kContextWithoutStoredCertReportsFailure() throws Exception {
        AndroidKeyStoreProvider.install();
        Context ctx = RuntimeEnvironment.getApplication();
        List<Intent> answers = new ArrayList<>();
        ASMProcessor processor = new ASMProcessor(ctx);
        // The callback keeps each Intent the processor answers with, and idling the main looper
        // below delivers it.
        processor.setASMProcessorCallback(1, (id, code, data) -> answers.add(data));
        KCertificate kcert = new KCertificate();
        kcert.setDeliveryType(KCertificate.DELIVERY_TYPE_PATH);
        kcert.setCertPath(ctx.getCacheDir().getPath()); // holds no signCert.der
        Intent request = new Intent();
        request.putExtra("message", KFIDOType.Type_GetKContext);
        request.putExtra(KFIDOType.ReqKMessage, kcert.toJSON());

        processor.startASMProcessor(request);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answers.size());
        // -72 is only getShortExtra's fallback when the extra is missing, so reading 1 shows the
        // status really came back as 1.
        assertEquals(1, answers.get(0).getShortExtra(KFIDOType.ResStatus, (short) -72));
        assertEquals("Convert Error to SignCert", answers.get(0).getStringExtra(KFIDOType.ResMessage));
    }
}
