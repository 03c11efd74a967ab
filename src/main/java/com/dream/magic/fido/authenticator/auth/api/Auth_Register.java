/*
 * Handles an authenticator registration command in two phases. preRegiProcess decodes the command,
 * loads the authenticator record by the index it names, obtains the wrap key and extracts the
 * certificate extension data, returning them in a Bundle. When hardware key storage is present,
 * the wrap key is decrypted with an Android Keystore entry, and the authenticator is uninstalled
 * and reinstalled first if that entry is missing. process then gives the command and those values,
 * together with this instance, to AuthCore.processRegister. The static helpers build the signed
 * assertion, update the database counters and key rows, and encode status-only error responses;
 * setExtensionCmd adds certificate-based extensions to a response.
 */
package com.dream.magic.fido.authenticator.auth.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.dream.magic.fido.uaf.auth.common.AuthErrors;

import com.dream.magic.fido.authenticator.auth.AuthCore;
import com.dream.magic.fido.authenticator.common.asm.authinfo.ASMInstallAuth;
import com.dream.magic.fido.authenticator.common.auth.command.ExtensionCmd;
import com.dream.magic.fido.authenticator.common.auth.command.RegisterCmd;
import com.dream.magic.fido.authenticator.common.auth.command.RegisterCmdResp;
import com.dream.magic.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.db.Authenticator;
import com.dream.magic.fido.authenticator.common.auth.db.KeyInfo;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.authenticator.local.kfido.KCertInfo;
import com.dream.magic.fido.authenticator.local.kfido.KRegCert;
import com.dream.magic.fido.authenticator.local.kfido.KSignedDataUtill;
import com.dream.magic.fido.uaf.auth.assertion.RegAssertion;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.common.Tags;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.util.ByteHelper;
import com.soltato.jcaos.x509.X509Certificate;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.ArrayList;

public class Auth_Register {
    private static final String TAG = Auth_Register.class.getSimpleName();
    /**
     * Bundle keys under which preRegiProcess stores its two results; any lookup must use these
     * exact strings.
     */
    public final String regKey_baWrapKey = "regKey_WrapKey";
    public final String regKey_baKCertCMD = "regKey_KCertCMD";

    private byte[] baEncAttA101 = {};
    private byte[] baEncPartKeyA101 = {};
    private byte[] baEncAttA201 = {};
    private byte[] baEncPartKeyA201 = {};


    /**
     * Type 15879 is supported only when the record reports full attestation and 15880 only when it
     * reports surrogate attestation; every other value returns false. Unboxing means a null type
     * throws NullPointerException.
     */
    public static boolean isAttestationTypeSupported(Short nAttestaionType, Authenticator authInfo) {
        if (nAttestaionType.shortValue() == 15879) {
            if (authInfo.isAttestationFull() == true)
                return true;
            else
                return false;
        } else if (nAttestaionType.shortValue() == 15880) {
            if (authInfo.isAttestationSurrogate() == true)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * The register counter is raised before the key row is written, so a failed increment stops
     * the insert. A failed insert still leaves the counter raised. For example, a stored counter
     * of 4 becomes 5, and the new key row starts with sign counter 0.
     */
    public static boolean updateDBInfo(AuthDBHelper dbHelper, Authenticator authInfo, byte[] kHAccessToken, byte[] keyID) {

        if (!dbHelper.updateRegCounter(authInfo.getAAID(), authInfo.getRegCounter() + 1)) {
            FidoLog.error(TAG, "등록 카운터 1 증가에 실패함 : " + authInfo.getRegCounter());
            return false;
        }

        KeyInfo keyInfo = new KeyInfo();
        keyInfo.setAAID(authInfo.getAAID());
        keyInfo.setkHAccessToken(kHAccessToken);
        keyInfo.setKeyId(keyID);
        keyInfo.setSignCounter(0);
        if (dbHelper.insertKeyInfo(keyInfo) == false) {
            FidoLog.error(TAG, "키 정보를 DB에 삽입하는데 실패함 " + keyInfo.toString());
            return false;
        }
        return true;
    }

    /**
     * The assertion carries the counter value as read from authInfo, before any increment. The new
     * public key is encoded with the authenticator's own algorithm settings.
     */
    public static RegAssertion createRegAssertion(AuthDBHelper dbHelper, RegisterCmd regCmd, Authenticator authInfo, KeyPair keyPair) throws AuthException {
        RegAssertion regAssertion = new RegAssertion();

        regAssertion.setAAID(authInfo.getAAID());
        regAssertion.setAuthenticatorVersion((short) 1);
        regAssertion.setAuthenticationMode(Tags.Value_User_Explicitly_Verified);

        regAssertion.setPublicKeyAlgAndEncoding(authInfo.getPublicKeyAlgandEncoding());
        regAssertion.setSignatureAlgAndEncoding(authInfo.getAuthenticationAlg());
        regAssertion.setFinalChallenge(regCmd.getFinalChallenge());

        // The key id is 32 random bytes. The loop redraws it until no key stored under the same
        // AAID already has that id, so ids stay unique per authenticator.
        byte[] baKeyID = new byte[32];
        try {
            CryptoHelper.generateRandom(baKeyID);
        } catch (AuthException e) {
            String msg = "KeyId 생성에 실패함";
            throw AuthErrors.newAuthException(TAG, msg, msg);
        }

        while (dbHelper.isKeyIdAlreadlyExist(authInfo.getAAID(), baKeyID)) {
            try {
                CryptoHelper.generateRandom(baKeyID);
            } catch (AuthException e) {
                String msg = "KeyId 생성에 실패함";
                throw AuthErrors.newAuthException(TAG, msg, msg);
            }
        }
        regAssertion.setKeyId(baKeyID);

        regAssertion.setRegCounter(authInfo.getRegCounter());
        regAssertion.setSignCounter(0);

        byte[] baPublicKey = null;
        try {
            baPublicKey = CryptoHelper.getPublicKeyBytesfromPublicKey(keyPair.getPublic(), authInfo.getPublicKeyAlgandEncoding(), authInfo.getAuthenticationAlg());
        } catch (AuthException e) {
            String msg = "공개키 생성에 실패함";
            throw AuthErrors.newAuthException(TAG, msg, msg);
        }

        regAssertion.setPublicKey(baPublicKey);

        // The key registration data is encoded only after every field is set, so the signature
        // covers the key id, counters and public key; a setter called after this point would not
        // be signed.
        byte[] baKRD = null;
        try {
            baKRD = regAssertion.encode_KRD();
            FidoLog.debug(TAG, "KRD : " + Base64.encodeToString(baKRD.clone(), Base64.DEFAULT));
            byte[] baSign = null;

            short signAlg = authInfo.getAuthenticationAlg();
            // For type 15879, the data is signed with the attestation private key from the record
            // and the stored attestation certificates are attached. Any other type is signed with
            // the new key pair's own private key and no certificates are attached. The type is not
            // checked against isAttestationTypeSupported here.
            if (regCmd.getAttestationType().shortValue() == 15879) {
                regAssertion.setAttestationBasicFull(true);

                PrivateKey attestationPrivKey = CryptoHelper.getPrivateKeyfromBytes(authInfo.getAttestPrivKey(), signAlg);

                baSign = CryptoHelper.sign(attestationPrivKey, baKRD, signAlg);
                regAssertion.setSignature(baSign);
                regAssertion.setCertificates(dbHelper.getAttestationCerts(authInfo.getAAID()));
            } else {
                regAssertion.setAttestationBasicFull(false);
                baSign = CryptoHelper.sign(keyPair.getPrivate(),baKRD,signAlg);
                regAssertion.setSignature(baSign);
            }
        } catch (AuthException e) {
            String msg = "서명 값 생성에 실패함";
            throw AuthErrors.newAuthException(TAG, msg, msg);
        }

        return regAssertion;
    }

    /**
     * Returns null if signing throws for any reason, so callers must accept a null result.
     */
    public byte[] createSignedData(KRegCert kregCert,byte[] krd) {
        KSignedDataUtill kSignedDataUtill = new KSignedDataUtill();
        byte[] signedData = null;

        try {
            signedData = kSignedDataUtill.getSignedData(kregCert.getSignCert(),kregCert.getSignPriKey(),krd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signedData;

    }

    /**
     * Encodes a response that holds only the status code and returns null if encoding fails.
     */
    public static byte[] getErrorTLV(short sStatusCode) {
        RegisterCmdResp regCmdResp = new RegisterCmdResp();
        regCmdResp.setStatusCode(sStatusCode);
        try {
            return regCmdResp.encode();
        } catch (AuthException e) {
            return null;
        }
    }

    /**
     * RegisterCmd 에 등록인증서 관련된 정보를 추출한다.
     */
    public byte[] getKCert(RegisterCmd regCmd){
        // Returns the data of the first extension whose id, read in the platform charset, matches
        // case-insensitively. Returns null when the command has no extensions or none match.
        ExtensionCmd[] extensionCmd = regCmd.getExtensionCmd();

        if(extensionCmd != null) {
            for (int i = 0; i < extensionCmd.length; i++) {
                String idCmd = new String(extensionCmd[i].getIDCmd());
                if(idCmd.equalsIgnoreCase("ID_KFIDO_CERTIFICATE")) {
                    return extensionCmd[i].getDataCmd();
                }
            }
        }

        return null;
    }

    /**
     * When isKCert is false the response is left unchanged. Otherwise extensions are appended in
     * this order: the signed registration data, one signed entry per RP data item, the sign
     * certificate, and then the KM certificate if present.
     */
    public void setExtensionCmd(KRegCert kregCert, RegAssertion regAssertion, RegisterCmdResp regCmdResp, ArrayList<byte[]> rpDataList, boolean isKCert) {
        ArrayList<ExtensionCmd> extCmdList = new ArrayList<>();
        byte[] baSignedData = null;
        ExtensionCmd[] extCmds = null;

        if (isKCert) {
            try {
                // If encoding fails, the signed-data extension is still added, but with null data.
                baSignedData = createSignedData(kregCert, regAssertion.encode_KRD());
            } catch (AuthException e) {
                e.printStackTrace();
            }
            ExtensionCmd signedDataCmd = new ExtensionCmd();
            signedDataCmd.setTagCmd((short) 15889);
            signedDataCmd.setIDCmd("ID_KFIDO_SIGNED_DATA".getBytes());
            signedDataCmd.setDataCmd(baSignedData);
            extCmdList.add(signedDataCmd);
            FidoLog.debug(TAG, " >>>> ID_KFIDO_SIGNED_DATA : " + (baSignedData != null ? new String(baSignedData) : "null"));

            // one slot is counted per RP data entry, even where its signing fails
            int nExtCount = 1;
            // Each RP data item is signed separately with the same certificate and private key
            // used for the registration data.
            if (rpDataList != null && kregCert != null && rpDataList.size() > 0) {
                FidoLog.debug(TAG, ">> Generate SignedData Ext for sending to RPClient");
                KSignedDataUtill kSignedDataUtill = new KSignedDataUtill();
                for (int i = 0; i < rpDataList.size(); i++) {
                    byte[] baRpSignedData = kSignedDataUtill.getSignedData(kregCert.getSignCert(), kregCert.getSignPriKey(), rpDataList.get(i));
                    if (baRpSignedData != null) {
                        ExtensionCmd rpSignedDataCmd = new ExtensionCmd();
                        rpSignedDataCmd.setTagCmd((short) 15889);
                        rpSignedDataCmd.setIDCmd("ID_KFIDO_RP_SIGNED_DATA".getBytes());
                        rpSignedDataCmd.setDataCmd(baRpSignedData);
                        extCmdList.add(rpSignedDataCmd);
                    }
                    nExtCount++;
                }
            }

            byte[] baSignCert = kregCert.getSignCert().getEncoded();
            ExtensionCmd signCertCmd = new ExtensionCmd();
            signCertCmd.setTagCmd((short) 15889);
            signCertCmd.setIDCmd("ID_KFIDO_SIGNCERT".getBytes());
            signCertCmd.setDataCmd(baSignCert);
            extCmdList.add(signCertCmd);
            nExtCount++;

            X509Certificate kmCert = kregCert.getKmCert();
            if (kmCert != null) {
                byte[] baKmCert = kmCert.getEncoded();
                ExtensionCmd kmCertCmd = new ExtensionCmd();
                kmCertCmd.setTagCmd((short) 15889);
                kmCertCmd.setIDCmd("ID_KFIDO_KMCERT".getBytes());
                kmCertCmd.setDataCmd(baKmCert);
                extCmdList.add(kmCertCmd);
                nExtCount++;
            }
            // With two RP items that both sign and a KM certificate present, the count is 1 + 2 +
            // 1 + 1 = 5, matching the five list entries copied in below.
            extCmds = new ExtensionCmd[nExtCount];
        }

        if (extCmds != null) {
            // toArray fills the preallocated array from index 0 in list order.
            extCmdList.toArray(extCmds);
            regCmdResp.setExtensionCmd(extCmds);
        }
    }

    public Bundle preRegiProcess(Context context, byte[] cmdRegi) {
        Bundle ret = new Bundle();
        byte[] baWrapKey = null;


        FidoLog.debug(TAG, "Auth_Register 요청 메시지 length: " + (cmdRegi == null ? 0 : cmdRegi.length));
        RegisterCmd regCmd = null;
        try {
            // On a decode failure, the error response is built only for the log and null is
            // returned; a null Bundle is how this method signals failure.
            regCmd = RegisterCmd.decode(cmdRegi);
        } catch (AuthException e) {
            byte[] resp = getErrorTLV((short) 1);
            FidoLog.error(TAG, "Auth_Register 응답 메시지(명령어 디코딩에 실패함): " + ByteHelper.byteArrayToHexString(resp));
            return null;
        }

        AuthDBHelper dbHelper = AuthDBHelper.getInstance(context);

        // The authenticator record is chosen by the index carried in the command.
        Authenticator authInfo = dbHelper.getAuthenticator(regCmd.getAuthenticatorIndex());

        // In this branch the stored wrap key is encrypted and is decrypted with the Keystore key
        // pair named by the AAID string.
        if (AndroidKeyStore.isHWSupported()) {
            try {
                String strAAID = new String(authInfo.getAAID());
                KeyStore.PrivateKeyEntry entry = AndroidKeyStore.getHWAuthKeyPair(strAAID);
                // A missing Keystore entry triggers a full uninstall and reinstall of the
                // authenticator. The record is then reloaded so the wrap key comes from the
                // reinstalled data rather than from the stale object.
                if (entry == null) {

                    FidoLog.debug(TAG, "//pre 1) 전체 삭제");
                    ASMInstallAuth.uninstallAuthenticatorInfo(context, strAAID);

                    FidoLog.debug(TAG, "/pre 2) 다시 Auth 설치");
                    ASMInstallAuth.installAuthenticatorInfo(context, strAAID);

                    FidoLog.debug(TAG, "/pre 3) Authenticator 재설정");
                    authInfo = dbHelper.getAuthenticator(authInfo.getAAID());

                    entry = AndroidKeyStore.getHWAuthKeyPair(strAAID);
                }
                baWrapKey = AndroidKeyStore.decryptEncryptedKeyData(entry, authInfo.getWrapKey());
                FidoLog.debug(TAG, "[PreProcess] Android Key Store를 이용하여 복호");
            } catch (AuthException e) {
                byte[] resp = getErrorTLV((short) 1);
                FidoLog.error(TAG, "Auth_Register 응답 메시지(AuthPrivateKey로 " +
                        "Wrap Key와 Attestation Private Key를 복호화하는데 실패함): " + ByteHelper.byteArrayToHexString(resp));
                return null;
            }

        } else {
            // Without hardware support, the stored wrap key bytes are used as they are.
            baWrapKey = authInfo.getWrapKey();
            FidoLog.debug(TAG, "일반 복호화");
        }

        // Null values are left out of the Bundle, so a caller finds the key absent rather than
        // mapped to null.
        if (baWrapKey != null) {
            ret.putByteArray(regKey_baWrapKey, baWrapKey);
        }

        // 전자서명을 위해 필요한 KCert (kmcert, userkey, signcert 등) 관련 명령어 추출
        byte[] baKCertCMD = getKCert(regCmd);
        // The certificate extension data is needed only for certificate-based signing and is
        // absent when the command has no matching extension.
        if (baKCertCMD != null) {
            ret.putByteArray(regKey_baKCertCMD, baKCertCMD);
        }

        return ret;
    }

    /**
     * A new AuthCore is made on each call and is given this instance, the raw command and the
     * values preRegiProcess extracted. Its result is returned unchanged.
     */
    public byte[] process(Context context,byte[] cmdRegi,KCertInfo kCertInfo,byte[] userData, byte[] baWrapKey, byte[] baKCertCMD) {

        AuthCore authCore = new AuthCore(context);
        FidoLog.debug(TAG,"================== JNI processRegister Start ===================");
        byte[] ret = authCore.processRegister(this,cmdRegi,kCertInfo,userData,baWrapKey,baKCertCMD);
        FidoLog.debug(TAG,"================== JNI processRegister Finish ===================");
        return ret;

    }
    
    

}
