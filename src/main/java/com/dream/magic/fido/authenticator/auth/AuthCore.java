package com.dream.magic.fido.authenticator.auth;

import android.content.Context;

import com.dream.magic.fido.authenticator.asm.api.ASMReqResAttestKeyHandler;
import com.dream.magic.fido.authenticator.auth.api.Auth_Register;
import com.dream.magic.fido.authenticator.auth.api.Auth_Sign;
import com.dream.magic.fido.authenticator.local.kfido.KCertInfo;
import com.dream.magic.fido.authenticator.local.kfido.KCertUtil;
import com.dream.magic.fido.uaf.protocol.kfido.ResponseAttestationKey;
import com.soltato.jcaos.x509.X509Certificate;

import java.security.PrivateKey;

/**
 * Thin Java front for the native MagicAuthenticator library. Each public method forwards to a
 * private native method of the same shape, inserting the stored Context where the native signature
 * asks for it.
 */
public class AuthCore {

    private Context context;

    /**
     * The library is loaded in every constructor. Loading a library already loaded by the same
     * class loader has no further effect, so repeated AuthCore instances are cheap here.
     */
    public AuthCore(Context context) {
        this.context = context;
        try {
            // System.load needs an absolute path, so the app's data directory is used to build the
            // full file name.
            String soPath = this.context.getApplicationInfo().dataDir + "/lib/";
            System.load(soPath + "libMagicAuthenticator.so");
        } catch (UnsatisfiedLinkError e) {
            // Fallback to the normal library search path by short name. If this also fails,
            // UnsatisfiedLinkError leaves the constructor.
            System.loadLibrary("MagicAuthenticator");
        }
    }

    /**
     * JNI binds these methods by name and parameter types. Renaming a native method or changing
     * its parameter list breaks the binding at call time, not at compile time. The Object
     * parameters receive the typed arguments of the public overloads.
     */
    private native byte[] getBioSecretKey(Object keyCert, Context context, byte[] returnSignedData, byte[] signedData);
    public byte[] getBioSecretKey(KCertUtil kCertUtil, byte[] returnSignedData, byte[] signedData){
        return getBioSecretKey(kCertUtil, context, returnSignedData, signedData);
    }


    private native byte[] getDecAttestKey(byte[] encAttestKey, byte[] wrapKey, byte[] keyMaterial, String KeyMaterialAlg);
    public byte[] getDecryptAttestationKey(byte[] encAttestKey, byte[] wrapKey, byte[] keyMaterial, String KeyMaterialAlg){
        return getDecAttestKey(encAttestKey, wrapKey, keyMaterial, KeyMaterialAlg);
    }


    private native String getRequestAttestationData(Object ASMReqResAttestKey, String UserNM, byte[] returnSignedData);
    public String getRequestAttKey(ASMReqResAttestKeyHandler ASMReqResAttestKey, String UserNM, byte[] returnSignedData){
        return getRequestAttestationData(ASMReqResAttestKey, UserNM, returnSignedData);
    }


    private native byte[] getResponseAttestationData(Object ASMReqResAttestKey, ResponseAttestationKey getResponseAttestationKey);
    public byte[] getResponseAttKey(ASMReqResAttestKeyHandler ASMReqResAttestKeyHandler, ResponseAttestationKey getResponseAttestationKey){
        return getResponseAttestationData(ASMReqResAttestKeyHandler, getResponseAttestationKey);
    }


    private native byte[] getSecretPriKey(Object keyCert, Context context, byte[] returnSignedData, PrivateKey prikey, byte[] signedData);
    public byte[] getSecretPriKey(KCertUtil kCertUtil, byte[] returnSignedData, PrivateKey prikey, byte[] signedData){
        return getSecretPriKey(kCertUtil, context, returnSignedData, prikey, signedData);
    }

    private native byte[] processRegister(Object auth_Register, Context context, byte[] aaid, KCertInfo certinfo,
                                          byte[] pinSave, byte[]authReqMsg, byte[]serverCert);
    public byte[] processRegister(Auth_Register auth_Register, byte[] aaid, KCertInfo certinfo,
                                  byte[] pinSave, byte[]authReqMsg, byte[]serverCert){
        return processRegister(auth_Register, context, aaid, certinfo, pinSave, authReqMsg, serverCert);
    }


    private native byte[] processSign(Object auth_Sign, Context context, byte[] data, boolean isExplicitFlag,
                                      byte[] rawKeyHandler, boolean isBio_yn, X509Certificate x509Certificate);
    public byte[] processSign(Auth_Sign auth_Sign, byte[] data, boolean isExplicitFlag,
                                      byte[] rawKeyHandler, boolean isBio_yn, X509Certificate x509Certificate){
        return processSign(auth_Sign, context, data, isExplicitFlag, rawKeyHandler, isBio_yn, x509Certificate);
    }
}
