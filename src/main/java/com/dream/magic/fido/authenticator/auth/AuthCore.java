/*
 * Runs the authenticator's register and sign commands on TLV byte arrays, and forwards
 * attestation-key requests and responses to an ASMReqResAttestKeyHandler. Each public method is a
 * typed wrapper over a private or native method that takes Object plus the Context stored at
 * construction. Register generates a key pair, builds the assertion and a handle wrapped with the
 * authenticator's wrap key, and records the key in AuthDBHelper. Sign recovers the wrap key
 * through Auth_Sign.preAuthProcess, unwraps the supplied handles, and signs with the private key
 * stored inside the one that matches. Failures come back as an encoded status-1 TLV; the one
 * exception that escapes is the attestation part-key failure.
 */
package com.dream.magic.fido.authenticator.auth;

import android.content.Context;
import android.os.Bundle;

import com.dream.magic.fido.authenticator.asm.api.ASMReqResAttestKeyHandler;
import com.dream.magic.fido.authenticator.auth.api.Auth_Register;
import com.dream.magic.fido.authenticator.auth.api.Auth_Sign;
import com.dream.magic.fido.authenticator.common.auth.command.RegisterCmd;
import com.dream.magic.fido.authenticator.common.auth.command.RegisterCmdResp;
import com.dream.magic.fido.authenticator.common.auth.command.SignCmd;
import com.dream.magic.fido.authenticator.common.auth.command.SignCmdResp;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.db.Authenticator;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.authenticator.common.auth.utility.RawKeyHandle;
import com.dream.magic.fido.authenticator.local.kfido.KCertInfo;
import com.dream.magic.fido.authenticator.local.kfido.KCertUtil;
import com.dream.magic.fido.authenticator.local.kfido.KRegCert;
import com.dream.magic.fido.uaf.auth.assertion.RegAssertion;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.metadata.Registry;
import com.dream.magic.fido.uaf.protocol.kfido.ResponseAttestationKey;
import com.soltato.jcaos.x509.X509Certificate;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;

/**
 * The authenticator core in Java. It composes the pieces of Auth_Register, Auth_Sign and
 * ASMReqResAttestKeyHandler: the registration and sign commands, and the attestation-key exchange.
 */
public class AuthCore {

    private static final String TAG = "AuthCore";

    /**
     * Captured once at construction; the public wrappers pass it to every private and native
     * method, so callers never supply a context per call.
     */
    private Context context;

    public AuthCore(Context context) {
        this.context = context;
    }

    /**
     * K-FIDO (1002) secret keys of the certificate path; nothing in the tree calls them.
     */
    private native byte[] getBioSecretKey(Object keyCert, Context context, byte[] returnSignedData, byte[] signedData);
    public byte[] getBioSecretKey(KCertUtil kCertUtil, byte[] returnSignedData, byte[] signedData){
        return getBioSecretKey(kCertUtil, context, returnSignedData, signedData);
    }

    /**
     * The stored attestation private key is encrypted under the wrap key. The part key that the
     * appID server hands out (keyMaterial) must be present before it may be used.
     */
    private byte[] getDecAttestKey(byte[] encAttestKey, byte[] wrapKey, byte[] keyMaterial, String KeyMaterialAlg) throws AuthException {
        // Only the presence of keyMaterial is checked: neither its bytes nor KeyMaterialAlg enter
        // the decryption below, which uses wrapKey alone. The message text matters, because
        // processRegister matches "Attestation PartKey" to rethrow this failure instead of
        // returning an error TLV.
        if (keyMaterial == null || keyMaterial.length == 0) {
            throw new AuthException("Attestation PartKey Decrypt Error");
        }
        return CryptoHelper.decryptwithWrapKey(context, wrapKey, encAttestKey);
    }
    public byte[] getDecryptAttestationKey(byte[] encAttestKey, byte[] wrapKey, byte[] keyMaterial, String KeyMaterialAlg) throws AuthException {
        return getDecAttestKey(encAttestKey, wrapKey, keyMaterial, KeyMaterialAlg);
    }

    /**
     * Takes Object and casts it, so a non-handler argument fails with ClassCastException; the
     * public overload below restricts the type at compile time.
     */
    private String getRequestAttestationData(Object ASMReqResAttestKey, String UserNM, byte[] returnSignedData) throws Exception {
        return ((ASMReqResAttestKeyHandler) ASMReqResAttestKey).getRequestAttKey(UserNM, returnSignedData);
    }
    public String getRequestAttKey(ASMReqResAttestKeyHandler ASMReqResAttestKey, String UserNM, byte[] returnSignedData) throws Exception {
        return getRequestAttestationData(ASMReqResAttestKey, UserNM, returnSignedData);
    }

    /**
     * Same cast pattern: the handler turns the server's ResponseAttestationKey into part-encrypted
     * attestation-key bytes.
     */
    private byte[] getResponseAttestationData(Object ASMReqResAttestKey, ResponseAttestationKey getResponseAttestationKey) throws Exception {
        return ((ASMReqResAttestKeyHandler) ASMReqResAttestKey).getPartEncAttestationKey(getResponseAttestationKey);
    }
    public byte[] getResponseAttKey(ASMReqResAttestKeyHandler ASMReqResAttestKeyHandler, ResponseAttestationKey getResponseAttestationKey) throws Exception {
        return getResponseAttestationData(ASMReqResAttestKeyHandler, getResponseAttestationKey);
    }

    /**
     * The public overload adds the stored context and passes the private key through to the native
     * method unchanged.
     */
    private native byte[] getSecretPriKey(Object keyCert, Context context, byte[] returnSignedData, PrivateKey prikey, byte[] signedData);
    public byte[] getSecretPriKey(KCertUtil kCertUtil, byte[] returnSignedData, PrivateKey prikey, byte[] signedData){
        return getSecretPriKey(kCertUtil, context, returnSignedData, prikey, signedData);
    }

    /**
     * Register command: a new key pair, the registration assertion (signed by the attestation key
     * for Basic Full, else by the new key), the key handle wrapped with the authenticator's wrap
     * key, the counters and key row in the DB, then the encoded RegisterCmdResp.
     */
    private byte[] processRegister(Object auth_Register, Context context, byte[] cmdRegi, KCertInfo certinfo,
                                   byte[] userData, byte[] saveEncPIN, byte[] partKey) {
        Auth_Register reg = (Auth_Register) auth_Register;
        try {
            // A null bundle means preRegiProcess already failed, so no DB access and no key
            // generation happen.
            Bundle pre = reg.preRegiProcess(context, cmdRegi);
            if (pre == null) {
                return Auth_Register.getErrorTLV((short) 1);
            }
            byte[] wrapKey = pre.getByteArray(reg.regKey_baWrapKey);
            RegisterCmd regCmd = RegisterCmd.decode(cmdRegi);
            AuthDBHelper db = AuthDBHelper.getInstance(context);
            Authenticator authInfo = db.getAuthenticator(regCmd.getAuthenticatorIndex());
            // Rejects an unknown authenticator index, or an attestation type the stored
            // authenticator does not support, before any key is generated or stored.
            if (authInfo == null || !Auth_Register.isAttestationTypeSupported(regCmd.getAttestationType(), authInfo)) {
                return Auth_Register.getErrorTLV((short) 1);
            }
            // For attestation type 15879, the stored encrypted attestation key is replaced in
            // memory by its decryption. A missing partKey throws AuthException here, and the catch
            // below escalates it.
            if (regCmd.getAttestationType().shortValue() == 15879) {
                authInfo.setAttestPrivKey(getDecAttestKey(authInfo.getAttestPrivKey(), wrapKey, partKey, null));
            }

            // Only the two RSASSA-PSS SHA-256 algorithms select RSA-2048; every other algorithm
            // gets a 256-bit EC pair.
            boolean rsa = authInfo.getAuthenticationAlg() == Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_Raw
                    || authInfo.getAuthenticationAlg() == Registry.UAF_Alg_Sign_RSASSA_PSS_SHA256_DER;
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(rsa ? "RSA" : "EC");
            kpg.initialize(rsa ? 2048 : 256);
            KeyPair keyPair = kpg.generateKeyPair();

            // Built before the key handle because the handle embeds the assertion's key ID, which
            // Auth_Sign later uses to look up the KeyInfo row.
            RegAssertion regAssertion = Auth_Register.createRegAssertion(db, regCmd, authInfo, keyPair);

            RawKeyHandle raw = new RawKeyHandle();
            raw.setKHAccessToken(regCmd.getKHAccessToken());
            // The encoded private key goes into the EncBioPrivKey slot, and the handle as a whole
            // is then wrapped with wrapKey. processSign passes this same field to
            // createAssertionResponse as the signing key, so the two sides must stay in step.
            raw.setEncBioPrivKey(keyPair.getPrivate().getEncoded());
            raw.setUserName(regCmd.getUserName());
            raw.setKeyId(regAssertion.getKeyId());
            byte[] keyHandle = raw.generateKeyHandle(context, wrapKey);

            // DB rows are written only after the handle exists. A failed write returns the error
            // TLV, and the generated handle is discarded.
            if (!Auth_Register.updateDBInfo(db, authInfo, regCmd.getKHAccessToken(), regAssertion.getKeyId())) {
                return Auth_Register.getErrorTLV((short) 1);
            }

            RegisterCmdResp resp = new RegisterCmdResp();
            resp.setStatusCode((short) 0);
            resp.setRegAssertion(regAssertion);
            resp.setKeyHandle(keyHandle);
            // The K-FIDO extension is attached only when both certinfo and the command's KCert
            // exist; the last argument tells setExtensionCmd whether a KRegCert was found.
            if (certinfo != null && reg.getKCert(regCmd) != null) {
                KRegCert kRegCert = certinfo.getKRegCert();
                reg.setExtensionCmd(kRegCert, regAssertion, resp, regCmd.getCMDTBSData(), kRegCert != null);
            }
            return resp.encode();
        } catch (AuthException e) {
            FidoLog.error(TAG, "processRegister : " + e.getMessage());
            // Only the attestation part-key failure escapes, as an IllegalStateException with the
            // same message; every other AuthException becomes the status-1 error TLV.
            if (e.getMessage() != null && e.getMessage().contains("Attestation PartKey")) {
                throw new IllegalStateException(e.getMessage());
            }
            return Auth_Register.getErrorTLV((short) 1);
        } catch (Exception e) {
            FidoLog.error(TAG, "processRegister : " + e);
            return Auth_Register.getErrorTLV((short) 1);
        }
    }
    public byte[] processRegister(Auth_Register auth_Register, byte[] cmdRegi, KCertInfo certinfo,
                                  byte[] userData, byte[] saveEncPIN, byte[] partKey){
        return processRegister(auth_Register, context, cmdRegi, certinfo, userData, saveEncPIN, partKey);
    }

    /**
     * Sign command. Called by the ASM first (isExplicitFlag): without a verified user verification
     * token it answers {0x10, 0x04}, and the ASM starts the verification screen, which calls again
     * once the user is verified. The key handles are unwrapped and filtered by access token; one
     * handle gives a signed assertion, several give the user names to choose from.
     */
    private byte[] processSign(Object auth_Sign, Context context, byte[] data, boolean isExplicitFlag,
                               byte[] svrCert, boolean isBio_yn, X509Certificate x509Certificate) {
        // Any failure, including this cast, ends in the catch as a status-1 error TLV, so no
        // exception leaves this method.
        Auth_Sign sign = (Auth_Sign) auth_Sign;
        try {
            Bundle pre = sign.preAuthProcess(context, data);
            if (pre == null) {
                return Auth_Sign.getErrorTLV((short) 1);
            }
            SignCmd signCmd = SignCmd.decode(data);
            // The {0x10, 0x04} answer comes before setRandomData, key-handle unwrapping and any DB
            // access, so a call that returns it changes no state.
            if (isExplicitFlag && !sign.tokenVerify(context, signCmd.getUserVerifyToken())) {
                return new byte[]{0x10, 0x04};
            }
            sign.setRandomData(svrCert, signCmd.getCrypto_Algorithm());
            AuthDBHelper db = AuthDBHelper.getInstance(context);
            Authenticator authenticator = db.getAuthenticator(signCmd.getAuthenticatorIndex());
            // The wrap key comes from the bundle that preAuthProcess filled. A null result means
            // some handle failed to unwrap; an empty one means no handle carried this access
            // token.
            Auth_Sign.Handles handles = sign.filterKeyHandle(context, pre.getByteArray(sign.signKey_baWrapKey), signCmd, signCmd.getKHAccessToken());
            if (authenticator == null || handles == null || handles.getRawKeyHandles().length == 0) {
                return Auth_Sign.getErrorTLV((short) 1);
            }
            // With several matches, the response lists user-name and key-handle pairs and carries
            // no assertion, so nothing is signed and no sign counter changes.
            if (handles.getRawKeyHandles().length > 1) {
                SignCmdResp resp = new SignCmdResp();
                resp.setStatusCode((short) 0);
                resp.setUserNameKeyHandles(handles.getUserNameKeyHandles());
                return resp.encode();
            }
            RawKeyHandle raw = handles.getRawKeyHandles()[0];
            SignCmdResp resp = Auth_Sign.createAssertionResponse(signCmd, db, authenticator, raw, raw.getEncBioPrivKey());
            return resp.encode();
        } catch (Exception e) {
            FidoLog.error(TAG, "processSign : " + e);
            return Auth_Sign.getErrorTLV((short) 1);
        }
    }
    /**
     * The value passed as rawKeyHandler becomes svrCert in the private method, the server
     * certificate bytes handed to setRandomData.
     */
    public byte[] processSign(Auth_Sign auth_Sign, byte[] data, boolean isExplicitFlag,
                                      byte[] rawKeyHandler, boolean isBio_yn, X509Certificate x509Certificate){
        return processSign(auth_Sign, context, data, isExplicitFlag, rawKeyHandler, isBio_yn, x509Certificate);
    }
}
