/*
 * Wraps a java.security.Signature picked by jcaName from a certificate's signature algorithm name.
 * A caller gets an instance, then calls initSign with a PrivateKey or initVerify with a PublicKey,
 * and then sign or verify. Jca turns each key's DER bytes into a JCA key, and the wrapped object
 * holds the state between these calls. Failures surface as DSToolkitException.
 */
package com.soltato.dstoolkit.crypto;

import com.soltato.dstoolkit.exception.DSToolkitException;

/** Signs and verifies with the algorithm a certificate names ("sha256WithRSAEncryption"). */
public class Signature {
    private final java.security.Signature signature;

    private Signature(java.security.Signature signature) {
        this.signature = signature;
    }

    /** The JCA name of a certificate's signature algorithm name. */
    public static String jcaName(String algName) throws DSToolkitException {
        // Matching is by substring on the lowercased name, finding the hash first and then the key
        // type, so sha256WithRSAEncryption gives SHA256withRSA and ecdsa-with-SHA256 gives
        // SHA256withECDSA; a name with no known hash or no known key type is rejected.
        String a = algName.toLowerCase();
        String hash = a.contains("sha256") ? "SHA256" : a.contains("sha1") ? "SHA1" : a.contains("md5") ? "MD5" : null;
        String key = a.contains("ecdsa") ? "ECDSA" : a.contains("rsa") ? "RSA" : null;
        if (hash == null || key == null)
            throw new DSToolkitException("Not supported signature algorithm (" + algName + ").");
        return hash + "with" + key;
    }

    /**
     * An unsupported name fails in jcaName first; a NoSuchAlgorithmException from the provider is
     * passed on with its message.
     */
    public static Signature getInstance(String algName) throws DSToolkitException {
        try {
            return new Signature(java.security.Signature.getInstance(jcaName(algName)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new DSToolkitException(e.getMessage());
        }
    }

    /**
     * Any failure, from parsing the DER key to the provider refusing it, is reported with this one
     * message.
     */
    public void initSign(PrivateKey key) throws DSToolkitException {
        try {
            signature.initSign(Jca.toPrivate(key.getKey()));
        } catch (Exception e) {
            throw new DSToolkitException("The given key is inappropriate for signing.");
        }
    }

    public void initVerify(PublicKey key) throws DSToolkitException {
        try {
            signature.initVerify(Jca.toPublic(key.getKey()));
        } catch (Exception e) {
            throw new DSToolkitException("The given key is inappropriate for verifying.");
        }
    }

    /**
     * Feeds the data and signs in one step; without a prior initSign the provider's
     * SignatureException becomes a DSToolkitException.
     */
    public byte[] sign(byte[] data) throws DSToolkitException {
        try {
            signature.update(data);
            return signature.sign();
        } catch (java.security.SignatureException e) {
            throw new DSToolkitException(e.getMessage());
        }
    }

    /**
     * Returns normally only for a valid signature: a false result and a SignatureException, such
     * as one from a malformed signature, both end in the same exception.
     */
    public void verify(byte[] data, byte[] sig) throws DSToolkitException {
        boolean valid;
        try {
            signature.update(data);
            valid = signature.verify(sig);
        } catch (java.security.SignatureException e) {
            valid = false;
        }
        if (!valid)
            throw new DSToolkitException("The signature is not valid.");
    }
}
