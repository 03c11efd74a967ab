/*
 * Supplies the sign-command steps that AuthCore.processSign drives. process hands this instance to
 * a new AuthCore, which calls back preAuthProcess to decode the command and recover the wrap key
 * into a Bundle, tokenVerify to check the user verification token, setRandomData to keep the
 * server certificate, filterKeyHandle to unwrap the handles, and createAssertionResponse to sign
 * and advance the counter. The certificate and cipher algorithm kept by setRandomData are instance
 * state that createSignedData reads later when it builds signed data with the user's certificate
 * key. checkPrivateKey decrypts that key from a key box. Errors are returned as encoded
 * SignCmdResp status TLVs.
 */
package com.dream.magic.fido.authenticator.auth.api;

import android.content.Context;
import android.os.Bundle;

import com.dream.magic.fido.authenticator.AuthenticatorHelper;
import com.dream.magic.fido.authenticator.auth.AuthCore;
import com.dream.magic.fido.authenticator.common.auth.command.SignCmd;
import com.dream.magic.fido.authenticator.common.auth.command.SignCmdResp;
import com.dream.magic.fido.authenticator.common.auth.command.UserNameKeyHandle;
import com.dream.magic.fido.authenticator.common.auth.crypto.AndroidKeyStore;
import com.dream.magic.fido.authenticator.common.auth.db.AuthConfig;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.db.Authenticator;
import com.dream.magic.fido.authenticator.common.auth.db.KeyInfo;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.authenticator.common.auth.utility.RawKeyHandle;
import com.dream.magic.fido.authenticator.local.kfido.KSignedDataUtill;
import com.dream.magic.fido.uaf.auth.assertion.AuthAssertion;
import com.dream.magic.fido.uaf.auth.common.AuthException;
import com.dream.magic.fido.uaf.auth.common.Tags;
import com.dream.magic.fido.uaf.auth.crypto.CryptoHelper;
import com.dream.magic.fido.uaf.util.ByteHelper;
import com.soltato.jcaos.exception.AlgorithmException;
import com.soltato.jcaos.exception.ConfirmPasswordException;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class Auth_Sign {

    private static final String TAG = Auth_Sign.class.getSimpleName();
    /**
     * Static, so the value written by createAssertionResponse is shared by every instance and
     * persists across calls.
     */
    private static byte[] m_tRContentHash;
    private byte[] userRandom = null;

    /**
     * These strings are the exact Bundle keys that preAuthProcess writes, and AuthCore reads the
     * wrap key through signKey_baWrapKey; changing one side without the other loses the entry.
     */
    public final String signKey_baWrapKey = "signKey_baWrapKey";
    public final String signKey_baUserCert = "regKey_KCertCMD";
    public final String signKey_baUVToken = "signKey_baUVToken";

    /**
     * Set together by setRandomData; createSignedData adds its encrypted attributes only when both
     * are non-null.
     */
    private X509Certificate m_X509SvrCert = null;
    private String m_cipherAlgorithm = null;

    public static final String EXCEPTION_PW = "INVALID_PW_VERIFY";       // 비밀번호 (PIN) 비밀키 복호시 Exception
    public static final String EXCEPTION_BIO = "INVALID_BIO_VERIFY";    // 생체인증 비밀키 복호시 Exception

    public Auth_Sign(){}

    public byte[] getRandom(){
        return userRandom;
    }


    /**
     * Signs sendVID with the user certificate and private key. When a server certificate and
     * algorithm are stored, the key's random value is encrypted under a fresh symmetric key, that
     * key is encrypted for the server certificate, and both are appended as unsigned attributes.
     * If that step throws, the signed data without the attributes is returned.
     */
    public byte[] createSignedData(com.soltato.jcaos.x509.X509Certificate userCert, PKCS8PrivateKeyInfo userPriKey, byte[] sendVID){
        byte[] addSign = null;
        byte[] returnSignData = null;
        KSignedDataUtill kSignedDataUtill = new KSignedDataUtill();

        FidoLog.debug(TAG, ">>Create Signed Data for sending to Server");
        returnSignData = kSignedDataUtill.getSignedData(userCert, userPriKey, sendVID);

        // Stored for getRandom whether or not the unsigned attributes are added.
        userRandom = userPriKey.getRandom();

        FidoLog.debug(TAG, ">>>> userRandom : " + userRandom);

        if( m_cipherAlgorithm != null && m_X509SvrCert != null ) {
            try{
                FidoLog.debug(TAG, ">>Add a unsignedData in SignedData");
                byte[] userRan = userPriKey.getRandom();

                SecretKey secKey = kSignedDataUtill.getSymetricKey(m_cipherAlgorithm);
                byte[] enUserRan = kSignedDataUtill.getCryptoRandom(secKey, userRan);
                byte[] enSecKey = kSignedDataUtill.getCryptoSymKey(m_X509SvrCert, secKey);

                ArrayList<AuthenticatorHelper> attrDatas = new ArrayList<AuthenticatorHelper>();
                AuthenticatorHelper userRanData = new AuthenticatorHelper("1.2.410.2004.5.2.10.1", enUserRan);
                AuthenticatorHelper secKeyData = new AuthenticatorHelper("1.2.410.2004.5.2.10.2", enSecKey);

                attrDatas.add(userRanData);
                attrDatas.add(secKeyData);

                returnSignData = kSignedDataUtill.addUnSignedAttributes(returnSignData, kSignedDataUtill.makeUnsignedAttr(attrDatas));
            } catch(Exception ex) {
                    ex.printStackTrace();
                    FidoLog.error(TAG, "UnsigendAttribute 생성 실패");
            }
            addSign = returnSignData;
            FidoLog.debug(TAG, "SignedData : " + new String(Base64.encode(addSign.clone())));
        }
        return returnSignData;
    }

    /**
     * Builds a PKCS8 from the key-box bytes and decrypts it with either the handle's bio value or
     * its PIN value, as isBio_yn selects; every decryption failure propagates as one of the
     * declared exceptions.
     */
    public PKCS8PrivateKeyInfo checkPrivateKey(RawKeyHandle rawkeyhandle, byte[] regKey_KCertBOX, boolean isBio_yn) throws AlgorithmException, ConfirmPasswordException, ParsingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException{

        PKCS8 pkcs8 = new PKCS8(regKey_KCertBOX);
        byte[] verifyKey = null;
        verifyKey = isBio_yn ? rawkeyhandle.getEncBioPrivKey() : rawkeyhandle.getEncPWPrivKey();

        PKCS8PrivateKeyInfo pkcs8PriKeyInfo = null;

        pkcs8PriKeyInfo = pkcs8.decrypt(verifyKey);

        return pkcs8PriKeyInfo;
    }

    /**
     * Encodes a response carrying only the status code; if encoding throws, the result is null.
     */
    public static byte[] getErrorTLV(short errorCode) {
        byte[] errResp = null;
        SignCmdResp resp = new SignCmdResp();
        resp.setStatusCode(errorCode);

        try {
            errResp = resp.encode();
        } catch (AuthException e) {
        }
        return errResp;
    }

    /**
     * Two parallel arrays filled in the same order, so rawKeyHandles[i] and userNameKeyHandles[i]
     * describe the same key handle.
     */
    public class Handles {

        private RawKeyHandle[] rawKeyHandles;
        private UserNameKeyHandle[] userNameKeyHandles;

        public RawKeyHandle[] getRawKeyHandles(){
            return rawKeyHandles;
        }

        public UserNameKeyHandle[] getUserNameKeyHandles(){
            return userNameKeyHandles;
        }

        public void setRawKeyHandles(RawKeyHandle[] rhs){
            rawKeyHandles = rhs;
        }

        public void setUserNameKeyHandles(UserNameKeyHandle[] unhs){
            userNameKeyHandles = unhs;
        }

        @Override
        public String toString() {
            return "UnameKeyHandles [rawKeyHandles=" + Arrays.toString(rawKeyHandles)
                    + ", userNameKeyHandles=" + Arrays.toString(userNameKeyHandles)
                    + "]";
        }
    }

    /**
     * Unwraps each command key handle with phraseKey and keeps those whose access token equals
     * khAccessToken by content. If any one handle fails to unwrap, the whole call returns null.
     * Example: with three handles where the second carries another token, both arrays have length
     * 2 and hold the first and third, in command order.
     */
    public Handles filterKeyHandle(Context context,byte[] phraseKey, SignCmd signCmd, byte[] khAccessToken){
        byte[][] keyHandles = signCmd.getKeyHandles();
        byte[] keyHandle;
        RawKeyHandle rawKeyHandle;

        int keyHandleLength = keyHandles.length;

        int matched = 0;
        ArrayList<RawKeyHandle> rhsColl = new ArrayList<RawKeyHandle>();
        ArrayList<UserNameKeyHandle> unhsColl = new ArrayList<UserNameKeyHandle>();

        for(int i=0;i<keyHandleLength;i++){
            keyHandle = keyHandles[i];

            try{
                rawKeyHandle = RawKeyHandle.restoreRawKeyHandle(context, phraseKey, keyHandle);

                // Arrays.equals treats two nulls as equal, so a handle without a token matches a
                // command without one.
                if(Arrays.equals(rawKeyHandle.getKHAccessToken(), khAccessToken)){
                    rhsColl.add(rawKeyHandle);

                    UserNameKeyHandle unkh = new UserNameKeyHandle(rawKeyHandle.getUserName(), keyHandle);
                    unhsColl.add(unkh);

                    matched++;
                }
            }
            catch(AuthException e){
                return null;
            }
        }

        RawKeyHandle[]  rawKeyHandles = new RawKeyHandle[matched];
        rhsColl.toArray(rawKeyHandles);

        UserNameKeyHandle[] userNameKeyHandles = new UserNameKeyHandle[matched];
        unhsColl.toArray(userNameKeyHandles);

        Handles handles = new Handles();
        handles.setRawKeyHandles(rawKeyHandles);
        handles.setUserNameKeyHandles(userNameKeyHandles);

        return handles;
    }


    /**
     * Builds and signs one assertion, then increments the key's stored sign counter. A missing
     * KeyInfo row for the AAID and key ID, or a failure in hashing, nonce generation, signing or
     * the counter write, yields status 1. The final status stays 0 only once the counter is saved.
     */
    public static SignCmdResp createAssertionResponse(SignCmd signCmd, AuthDBHelper authDBHelper, Authenticator authenticator2, RawKeyHandle rawKeyHandle, byte[] authPrivKey){
        SignCmdResp signCmdResp = new SignCmdResp();

        KeyInfo keyInfo = authDBHelper.getKeyInfo(authenticator2.getAAID(), rawKeyHandle.getKeyId());

        if(null==keyInfo){
            FidoLog.error(TAG, "KeyInfo가 조회되지 않음");
            signCmdResp.setStatusCode((short) 1);
            return signCmdResp;
        }
        else{
            AuthAssertion assertion = new  AuthAssertion();

            assertion.setAAID(authenticator2.getAAID());
            assertion.setAuthenticatorVersion(authenticator2.getAuthenticatorVersion());

            // Without transaction content, the mode is plain explicit verification with no hash;
            // with content, its SHA-256 is placed in the assertion and also in the static field.
            if(signCmd.getTransactionContent()==null){
                assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Verified);
                assertion.setTrContentHash(null);
            }
            else{
                assertion.setAuthenticationMode(Tags.Value_User_Explicitly_Confirm_Tranaction_Content);

                try {
                    m_tRContentHash = CryptoHelper.hashWithSHA256(signCmd.getTransactionContent());
                    assertion.setTrContentHash(m_tRContentHash);
                } catch (AuthException e) {
                    FidoLog.error(TAG, "트랜잭션 해시에 실패함");
                    signCmdResp.setStatusCode((short) 1);
                    return signCmdResp;
                }

            }

            assertion.setSignatureAlgAndEncoding(authenticator2.getAuthenticationAlg());

            // A fresh 20-byte random authenticator nonce on every call.
            byte[] nonce = new byte[20];

            try {
                CryptoHelper.generateRandom(nonce);
            } catch (AuthException e) {
                FidoLog.error(TAG, "Nonce 생성에 실패함");
                signCmdResp.setStatusCode((short) 1);
                return signCmdResp;
            }

            assertion.setAuthnrNonce(nonce);
            assertion.setFinalChallenge(signCmd.getFinalChallenge());
            assertion.setKeyId(rawKeyHandle.getKeyId());
            // The assertion carries the counter before the increment below: a stored counter of 5
            // is signed as 5 and saved as 6.
            assertion.setSignCounter(keyInfo.getSignCounter());

            byte[] bain2 = null;
            try {
                // The signature covers this encoding, so every setter above must run before it.
                byte[] bain = assertion.encode_SignedData();
                if(m_tRContentHash == null){
                    m_tRContentHash = bain;
                }

                short authenticationAlg = authenticator2.getAuthenticationAlg();
                // authPrivKey is decoded for the authenticator's algorithm, and the signature uses
                // that same algorithm.
                bain2 = CryptoHelper.sign(CryptoHelper.getPrivateKeyfromBytes(authPrivKey, authenticationAlg), bain, authenticationAlg);
            } catch (Exception e) {
                FidoLog.error(TAG, "서명 생성에 실패함");
                signCmdResp.setStatusCode((short) 1);
                return  signCmdResp;
            }

            assertion.setSignature(bain2);

            signCmdResp.setStatusCode((short) 0);
            signCmdResp.setAuthAssertion(assertion);

            keyInfo.setSignCounter(keyInfo.getSignCounter()+1);
            // If this write fails, the status becomes 1 even though the assertion is already set
            // on the response.
            boolean result = authDBHelper.updateKeyInfo(keyInfo);
            if(!result){
                FidoLog.error(TAG, "서명 카운터 정보를 DB에 갱신하는데 실패함 : " + keyInfo.toString());
                signCmdResp.setStatusCode((short) 1);
                return signCmdResp;
            }
        }
        return signCmdResp;
    }


    /**
     * 서명 동작을 수행한다.
     * @param context 인증 단말에서 해당 라이브러리를 호출하고 있는 Context
     * @param signCmdTLV 서명 명령 TLV
     * @return 서명전문 TLV { 서명 결과(TLV) }
     */
    public byte[] process(Context context, byte[] signCmdTLV, boolean bio_yn){
        return process(context, signCmdTLV, bio_yn, null, false, null);
    }

    /**
     * The arguments map by position: bio_yn becomes processSign's isExplicitFlag, and kFido
     * becomes its isBio_yn.
     */
    public byte[] process(Context context, byte[] signCmdTLV, boolean bio_yn, byte[] svrCert, boolean kFido, com.soltato.jcaos.x509.X509Certificate x509Certificate) {
        AuthCore auth = new AuthCore(context);
        return auth.processSign(this, signCmdTLV, bio_yn, svrCert, kFido, x509Certificate);
    }

    /**
     * Fails when no AuthConfig exists. Otherwise Auth_Verify.isUVTokenOk applies: with userVerify
     * 0 any token passes; else the token must equal the stored value and, for a non-zero lifetime,
     * be used within that many seconds of its creation time.
     */
    public boolean tokenVerify(Context context, byte[] uvToken){

        AuthConfig authConfig = AuthDBHelper.getInstance(context).getAuthConfig();

        if(authConfig == null || !Auth_Verify.isUVTokenOk(authConfig, uvToken)){
            getErrorTLV((short) 2);
            return false;
        }

        return true;
    }

    /**
     * Stores the certificate and cipherAlg only when parsing succeeds. A null or unparsable
     * certificate leaves earlier values in place, and they then carry over to later calls on the
     * same instance.
     */
    public void setRandomData(byte[] svrCert, String cipherAlg) {
        if (svrCert == null)
            return;

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream bais = new ByteArrayInputStream(svrCert);
            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(bais);

            m_X509SvrCert = x509Certificate;
            m_cipherAlgorithm = cipherAlg;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * Decodes the command only to read its user verification token; returns null when decoding
     * fails.
     */
    public byte[] getReqUVToken(Context context, byte[] signCmdTLV){
        SignCmd signCmd;
        FidoLog.debug(TAG, "Auth_Sign 요청 메시지 length: " + (signCmdTLV == null ? 0 : signCmdTLV.length));

        try {
            signCmd = SignCmd.decode(signCmdTLV);
        } catch (AuthException e) {
            byte[] errorTLV = getErrorTLV((short) 1);
            FidoLog.error(TAG, "Auth_Sign 응답 메시지(명령어 디코딩에 실패함): " + ByteHelper.byteArrayToHexString(errorTLV));

            return null;
        }

        return signCmd.getUserVerifyToken();
    }

    /**
     * Returns null when decoding fails or hardware decryption of the wrap key fails. Otherwise the
     * Bundle holds the wrap key and the user sign certificate, each only when non-null.
     */
    public Bundle preAuthProcess(Context context, byte[] data){
        SignCmd signCmd;
        FidoLog.debug(TAG, "Auth_Sign 요청 메시지 length: " + (data == null ? 0 : data.length));
        Bundle authBundle = new Bundle();

        try {
            signCmd = SignCmd.decode(data);
        } catch (AuthException e) {
            byte[] errorTLV = getErrorTLV((short) 1);
            FidoLog.error(TAG, "Auth_Sign 응답 메시지(명령어 디코딩에 실패함): " + ByteHelper.byteArrayToHexString(errorTLV));

            return null;
        }

        // get Wrap Key
        // 1. local storage에서 Wrap Key를 가져온다.
        // 2. HW 키스토어를 지원하면 AuthPrivateKey로 wrapKey를 복호화한다.
        AuthDBHelper authDBHelper = AuthDBHelper.getInstance(context);
        Authenticator authenticator = authDBHelper.getAuthenticator(signCmd.getAuthenticatorIndex());
        byte[] wrapKey;
        // The hardware key pair is looked up by the AAID bytes turned into a String with the
        // platform charset.
        if(AndroidKeyStore.isHWSupported()) {
            try {
                wrapKey = AndroidKeyStore.decryptEncryptedKeyData(AndroidKeyStore.getHWAuthKeyPair(new String(authenticator.getAAID())), authenticator.getWrapKey());
            } catch (AuthException e) {
                byte rawRespTLV[] = getErrorTLV((short) 1);
                FidoLog.error(TAG, "Auth_Register 응답 메시지(AuthPrivateKey로 Wrap Key와 Attestation Private Key를 복호화하는데 실패함): " + ByteHelper.byteArrayToHexString(rawRespTLV));

                return null;
            }
        }
        else{
            wrapKey = authenticator.getWrapKey();
        }

        // When the wrap key is missing the entry is left out, so the caller's getByteArray returns
        // null.
        if(wrapKey!=null){
            authBundle.putByteArray("signKey_baWrapKey", wrapKey);
        }

        byte[] signKey_regKey_KCertCMD = signCmd.getUserSignCert();
        if(signKey_regKey_KCertCMD!=null){
            authBundle.putByteArray("regKey_KCertCMD", signKey_regKey_KCertCMD);
        }

        return authBundle;
    }

}
