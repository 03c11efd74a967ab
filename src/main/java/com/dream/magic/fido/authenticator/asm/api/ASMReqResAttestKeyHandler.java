/*
 * Runs a two-stage attestation-key exchange on a single shared Handler. Stage 1 reads the
 * attestation certificate for the AAID and builds the request JSON through AuthCore. Stage 2 sends
 * it with AttestationHttpClient, whose reply goes to AttestKeyCallback. The request carries a
 * fresh RSA public key, and the private key stays in mPrivateKey. getPartEncAttestationKey later
 * uses that private key to unwrap an AES key and then the partial attestation key, so the request
 * must be built before the response is decrypted, on the same instance. Waiting threads block on
 * the static syncObject, and syncNotify wakes them and leaves the outcome in mResult_status.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dream.magic.fido.authenticator.AttestationHttpClient;
import com.dream.magic.fido.authenticator.ResponseCallback;
import com.dream.magic.fido.authenticator.auth.AuthCore;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;
import com.dream.magic.fido.authenticator.common.auth.utility.FidoLog;
import com.dream.magic.fido.uaf.protocol.kfido.RequestAttestationKey;
import com.dream.magic.fido.uaf.protocol.kfido.ResponseAttestationKey;

import java.io.ByteArrayInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public
class ASMReqResAttestKeyHandler extends Handler {

    final String TAG = this.getClass().getName();

    private AuthDBHelper m_authDbHelper = null;					// DB
    private String mURL = null;
    private String mAAID = null;

    /**
     * Message codes for handleMessage. Stage 1 sends stage 2 itself once the request is built.
     */
    public static final int Stage01_InitRequestAttestationKey = 1;
    public static final int Stage02_SendRequestAttestationKey = 2;

    /**
     * Values for mResult_status, which starts at 0 and is read through getResultStatus.
     */
    public static final int SUCCESS = 2000;
    public static final int ERROR_HTTP_NETWORK = 2041;
    public static final int ERROR_ATT_DECRYT = 2042;
    public static final int ERROR_NO_BUILD_REQKEY = 2043;
    public static final int ERROR_PARSE_RESKEY = 2044;


    AuthCore mAuthCore = null;
    private String mReqAttestationKey = null;
    String mResAttestationKey = null;
    /**
     * A PKCS#8-encoded RSA private key, set by generatePublicKey and needed later by
     * getPartEncAttestationKey.
     */
    private byte[] mPrivateKey = null;
    byte[] mPartEncKey = null;

    AttestationHttpClient mHttp = null;

    public int mResult_status = 0;

    /**
     * Created once per instance, and it receives the HTTP reply of stage 2.
     */
    private ResponseCallback networkCallback = new AttestKeyCallback(this);

    public byte[] getPartKey() {
        return mPartEncKey;
    }

    public byte[] getPrivateKey() {
        return mPrivateKey;
    }

    //-----------客户端【小工具】-------------------------------------------------------------------------------------------------

    public static String byteArrayToHex(byte[] ba) {
        StringBuilder sb = new StringBuilder(ba.length << 1);

        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            // Prefixing "0" and keeping the last two characters pads every byte to two lowercase
            // digits: 0x0a becomes "0a" and then "0a"; 0xff becomes "0ff" and then "ff".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }

    static ASMReqResAttestKeyHandler mASMAttestHandle = null;


    /**
     * The instance is created once and then reused. Each call replaces its AuthCore, database
     * helper, URL and AAID. The no-argument Handler constructor binds it to the Looper of the
     * thread that made the first call, and it throws if that thread has no Looper.
     */
    public static ASMReqResAttestKeyHandler getInstance(Context aContext, AuthDBHelper aAuthDbHelper, String aURL, String aAAID) {
        if (mASMAttestHandle == null) {
            mASMAttestHandle = new ASMReqResAttestKeyHandler();
        }
        mASMAttestHandle.mAuthCore = new AuthCore(aContext);
        mASMAttestHandle.m_authDbHelper = aAuthDbHelper;
        mASMAttestHandle.mURL = aURL;
        mASMAttestHandle.mAAID = aAAID;
        return mASMAttestHandle;
    }

//	-----------------------------------   处理  -------------------------------------------------------------------------------------------------

    static public Object syncObject = null;

    public Object getSyncToken() {
        return syncObject;
    }

    public int getResultStatus() {
        return mResult_status;
    }

    /**
     * Wakes one thread waiting on the current token and then clears the token, so a second call
     * returns at once. Nothing happens if no token is set.
     */
    final void syncNotify() {
        if (syncObject == null)
            return;

        synchronized (syncObject) {
            FidoLog.debug(TAG, ">>>>>>>> Notify >>>>>>>");
            syncObject.notify();
            syncObject = null;
        }
    }

    public void syncNotifyAll() {
        syncNotify();
    }

    /**
     * Cancels the request only if stage 2 has already created a client.
     */
    public void httpShutDown() {
        if (mHttp != null)
            mHttp.cancel();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        byte[][] arg = null;
        switch (msg.what) {

            // If anything in this stage throws, the status becomes ERROR_NO_BUILD_REQKEY and no
            // stage-2 message is sent.
            case Stage01_InitRequestAttestationKey:
                try {
                    FidoLog.debug(TAG, "TIME >>timeASMReqResAttestKeyHandler Stage01_InitRequestAttestationKey start");
                    // Only the first certificate returned for this AAID is used.
                    arg = m_authDbHelper.getAttestationCerts(mAAID.getBytes());
                    mReqAttestationKey = mAuthCore.getRequestAttKey(mASMAttestHandle, mAAID, arg[0]);
                    sendEmptyMessage(Stage02_SendRequestAttestationKey);
                } catch (Exception e) {
                    mResult_status = ERROR_NO_BUILD_REQKEY;
                    syncNotify();
                }
                break;

            case Stage02_SendRequestAttestationKey:
                FidoLog.debug(TAG, "TIME >>timeASMReqResAttestKeyHandler Stage02_SendRequestAttestationKey start");
                // A fresh token for each send, which is what the waiting threads synchronize on
                // until syncNotify clears it.
                syncObject = new Object();
                FidoLog.debug(TAG, "ASMReqResAttestKeyHandler.syncObject new object");
                mHttp = new AttestationHttpClient();
                mHttp.startRequest(mURL, mReqAttestationKey, networkCallback);
                break;
        }
    }

    public String getRequestAttKey(String agentId, byte[] Cert) throws Exception{
        // A 12-byte random nonce goes into both the HMAC password and the HMAC, and it is sent in
        // the request.
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(nonce);
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        X509Certificate rCert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Cert));

        // Subject Key Identifier 확장 (OID 2.5.29.14)
        byte[] byteskeyid = rCert.getExtensionValue("2.5.29.14");
        // getExtensionValue returns the DER OCTET STRING that wraps the Subject Key Identifier's
        // own OCTET STRING. Dropping two tag-and-length pairs leaves the raw key id; for a 20-byte
        // id, 04 16 04 14 plus 20 bytes becomes 20 bytes. This assumes short-form lengths.
        byte[] ski = Arrays.copyOfRange(byteskeyid, 4, byteskeyid.length);

        // This has the side effect of replacing mPrivateKey, so a later response decrypts only
        // with the key pair from the latest request.
        byte[] pubKey = generatePublicKey();
        // The SKI goes into both digests as lowercase hex text, not as raw bytes, so the server
        // side must hash the same hex string.
        byte[] HMACPassword = getHMACPassword(agentId, byteArrayToHex(ski), nonce, pubKey);
        byte[] hmac = getHMAC(agentId, byteArrayToHex(ski), nonce, pubKey, HMACPassword);
        RequestAttestationKey requestAttestationKey = new RequestAttestationKey();
        requestAttestationKey.setAAID(agentId);
        requestAttestationKey.setSKI(byteArrayToHex(ski));
        requestAttestationKey.setNonce(nonce);
        requestAttestationKey.setPubKey(pubKey);
        requestAttestationKey.setHMAC(hmac);

        return requestAttestationKey.toJSON();

    }

    private byte[] generatePublicKey() {
        byte[] PublicKey = null;
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");

            // 2048-bit RSA. On NoSuchAlgorithmException this returns null and leaves mPrivateKey
            // unchanged.
            kpg.initialize(2048);

            KeyPair kp = kpg.genKeyPair();

            PublicKey = kp.getPublic().getEncoded();
            mPrivateKey = kp.getPrivate().getEncoded();

        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        return PublicKey;
    }

    /**
     * HMAC-SHA256 keyed with the 32-byte password, over the AAID bytes, the SKI hex text, the
     * nonce and the public key in that order. The result is 32 bytes.
     */
    private byte[] getHMAC(String aaid, String ski, byte[] nonce, byte[] pubKey, byte[] HMACPassword) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(HMACPassword, "HmacSHA256");
        sha256_HMAC.init(secret_key);
        sha256_HMAC.update(aaid.getBytes());
        sha256_HMAC.update(ski.getBytes());
        sha256_HMAC.update(nonce);
        sha256_HMAC.update(pubKey);

        return sha256_HMAC.doFinal();
    }

    private byte[] getHMACPassword(String aaid, String ski, byte[] nonce, byte[] pubKey) throws NoSuchAlgorithmException {
        // SHA256 over, for 0 <= i < 3:
        // SHA1(agentId + SHA1(byteArrayFor(i)+agentID+SKI+NONCE+PublicKey))

        MessageDigest sha_256_Digest = MessageDigest.getInstance("SHA-256");

        // Round a uses a prefix of a+1 copies of 'A'+a: "A", "BB", "CCC". The three 20-byte SHA-1
        // results feed SHA-256 as 60 bytes, which gives a 32-byte key.
        for (int a = 0; a < 3; a++) {
            MessageDigest sha_1_1 = null;
            sha_1_1 = MessageDigest.getInstance("SHA1");
            sha_1_1.update(aaid.getBytes());

            MessageDigest sha_1_2 = null;
            sha_1_2 = MessageDigest.getInstance("SHA1");
            byte[] byteArrayForI = new byte[a + 1];

            for (int b = 0; b < byteArrayForI.length; b++) {
                byteArrayForI[b] = (byte) ('A' + a);
            }

            sha_1_2.update(byteArrayForI);
            sha_1_2.update(aaid.getBytes());
            sha_1_2.update(ski.getBytes());
            sha_1_2.update(nonce);
            sha_1_2.update(pubKey);
            sha_1_1.update(sha_1_2.digest());

            sha_256_Digest.update(sha_1_1.digest());

        }
        return sha_256_Digest.digest();
    }

    private byte[] decryptAsymData(PrivateKey privateKey, byte[] encData)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // PKCS#1 v1.5 with the 2048-bit key from generatePublicKey, so encData is expected to be
        // one 256-byte block.
        Cipher prvKeyCrypto = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        prvKeyCrypto.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] decrypted = prvKeyCrypto.doFinal(encData);
        return decrypted;
    }

    private byte[] decryptSymData(byte[] symKey, byte[] encData)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // symKey supplies a 16-byte AES-128 key from bytes 0 to 15 and a 16-byte CBC IV from bytes
        // 16 to 31. It must be at least 32 bytes, and any bytes after that are ignored.
        int AES_Key_Size = 128, AES_IV_Size = 128;
        byte[] aes_Key = new byte[AES_Key_Size / 8];
        byte[] aes_IV = new byte[AES_IV_Size / 8];
        System.arraycopy(symKey, 0, aes_Key, 0, aes_Key.length);
        System.arraycopy(symKey, aes_Key.length, aes_IV, 0, aes_IV.length);
        SecretKey secretKey = new SecretKeySpec(aes_Key, "AES");
        IvParameterSpec aesIV = new IvParameterSpec(aes_IV);
        Cipher Symcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Symcipher.init(Cipher.DECRYPT_MODE, secretKey, aesIV);
        byte[] decresmc = Symcipher.doFinal(encData);
        return decresmc;
    }

    /**
     * Rebuilds the key from the PKCS#8 bytes that generatePublicKey saved from getEncoded.
     */
    private PrivateKey getPriKey(byte[] prikey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey PrivateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(prikey));
        return PrivateKey;
    }

    /**
     * mPrivateKey must come from the same request that produced this response. Otherwise the RSA
     * step fails with BadPaddingException, and every exception reaches the caller.
     */
    public byte[] getPartEncAttestationKey(ResponseAttestationKey responseAttestationKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        FidoLog.debug(TAG, "==============getPartEncAttestationKey================");
        byte[] EncAttestationKey = responseAttestationKey.getEncAttestationKey();
        byte[] EncSymKey = responseAttestationKey.getEncSymmetryKey();

        // First RSA unwraps the symmetric key material, then AES-CBC decrypts the attestation key.
        // The order matters because the AES key and IV come from the first result.
        byte[] DecryptSymKey = decryptAsymData(getPriKey(mPrivateKey), EncSymKey);
        FidoLog.debug(TAG, "DecryptSymKey length : " + DecryptSymKey.length);

        byte[] partEncAttestationKey = decryptSymData(DecryptSymKey, EncAttestationKey);
        FidoLog.debug(TAG, "partEncAttestationKey length : " + partEncAttestationKey.length);
        FidoLog.debug(TAG, "==============================");
        return partEncAttestationKey;
    }

}
