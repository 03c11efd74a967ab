package com.soltato.dstoolkit.pkcs;

import com.soltato.dstoolkit.crypto.Jca;
import com.soltato.dstoolkit.crypto.PrivateKey;
import com.soltato.dstoolkit.exception.DSToolkitException;
import com.soltato.jcaos.exception.ConfirmPasswordException;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;

import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

/** Password encryption of private key files (encrypted PKCS#8, as the NPKI/GPKI key files hold them). */
public class Pkcs5 {
    /** Error code of a wrong password; MagicXSign_Exception reads it from the front of the message. */
    public static final int ERR_WRONG_PASSWORD = 2004;

    public PrivateKey decrypt(byte[] encPriKey, byte[] password) throws DSToolkitException {
        if (encPriKey == null || password == null)
            throw new DSToolkitException("The key or password is empty. You must input a value for it.");
        PKCS8PrivateKeyInfo info;
        try {
            info = new PKCS8(password).decrypt(encPriKey);
        } catch (ConfirmPasswordException e) {
            throw new DSToolkitException(ERR_WRONG_PASSWORD + " The password is incorrect.");
        } catch (Exception e) {
            throw new DSToolkitException("Invalid private key format.");
        }
        try {
            java.security.PrivateKey key = Jca.toPrivate(info.getEncoded());
            String alg = key instanceof ECKey ? "ECC" : "RSA";
            int len = key instanceof RSAKey ? ((RSAKey) key).getModulus().bitLength()
                    : ((ECKey) key).getParams().getOrder().bitLength();
            return new PrivateKey(alg, String.valueOf(len), info.getDEREncoded());
        } catch (Exception e) {
            throw new DSToolkitException("Not supported private key algorithm.");
        }
    }

    /** Encrypts the key with the password; SEED (seedCBCWithSHA1) is the one algorithm. */
    public byte[] encrypt(PrivateKey key, byte[] password, String algorithm) throws DSToolkitException {
        if (!"SEED".equalsIgnoreCase(algorithm))
            throw new DSToolkitException("Not supported algorithm (" + algorithm + ").");
        return new PKCS8(password).encrypt(key.getKey());
    }
}
