/*
 * Registers a JCA provider named JCAOS whose SHA-1 and SHA-256 digests and SHA1withRSA and
 * SHA256withRSA signatures do no work of their own. Each engine, when it is created, finds the
 * first other installed provider offering the same algorithm and forwards every call to an
 * instance from it. installProvider adds the provider once, either at the front of the provider
 * list or at the end. Providers named JCAOS are skipped in that lookup, so delegation never comes
 * back here, even when this provider is first in the list.
 */
package com.soltato.jcaos.jce.provider;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;

/**
 * The "JCAOS" provider the XML signature code names: it serves the RSA signatures and SHA digests
 * by handing each call to the same algorithm of the next provider that has it.
 */
public class JCAOSProvider extends Provider {
    public static final String PROVIDER_NAME = "JCAOS";

    public JCAOSProvider() {
        super(PROVIDER_NAME, "1.0", "JCAOS provider");
        // Class names come from the algorithm names: SHA1withRSA maps to the nested class
        // Sig$SHA1WithRSA, matching the capitalised class names below.
        for (String alg : new String[] { "SHA1withRSA", "SHA256withRSA" })
            put("Signature." + alg, Sig.class.getName() + "$" + alg.replace("with", "With"));
        put("MessageDigest.SHA-1", Digest.class.getName() + "$SHA1");
        put("MessageDigest.SHA-256", Digest.class.getName() + "$SHA256");
        // These aliases let SHA1 and SHA256, without the hyphen, resolve to the same engines.
        put("Alg.Alias.MessageDigest.SHA1", "SHA-1");
        put("Alg.Alias.MessageDigest.SHA256", "SHA-256");
    }

    /** Adds the provider once; first in the list when preferred. */
    public static void installProvider(boolean preferred) {
        // If a provider named JCAOS is already present, nothing is added, so repeat calls do
        // nothing and the preferred flag is ignored.
        if (Security.getProvider(PROVIDER_NAME) != null)
            return;
        if (preferred)
            Security.insertProviderAt(new JCAOSProvider(), 1);
        else
            Security.addProvider(new JCAOSProvider());
    }

    /**
     * Scans providers in preference order and returns the first one, other than this one, that
     * offers the service. The name test is what stops a preferred JCAOS from delegating to itself.
     */
    static Provider other(String type, String alg) throws NoSuchAlgorithmException {
        for (Provider p : Security.getProviders())
            if (!PROVIDER_NAME.equals(p.getName()) && p.getService(type, alg) != null)
                return p;
        throw new NoSuchAlgorithmException(alg);
    }

    /**
     * The base signature engine: each subclass names one algorithm, and all state lives in the
     * wrapped Signature.
     */
    public static class Sig extends SignatureSpi {
        private final Signature s;

        Sig(String alg) {
            try {
                // The delegate is chosen once per engine, so later changes to the provider list do
                // not affect it.
                s = Signature.getInstance(alg, other("Signature", alg));
            } catch (NoSuchAlgorithmException e) {
                // A missing delegate surfaces as an unchecked error when the engine is made, not
                // when it is used.
                throw new IllegalStateException(e);
            }
        }

        protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
            s.initVerify(key);
        }

        protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
            s.initSign(key);
        }

        protected void engineUpdate(byte b) throws SignatureException {
            s.update(b);
        }

        protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
            s.update(b, off, len);
        }

        protected byte[] engineSign() throws SignatureException {
            return s.sign();
        }

        protected boolean engineVerify(byte[] sig) throws SignatureException {
            return s.verify(sig);
        }

        @Deprecated
        protected void engineSetParameter(String param, Object value) {
            // Parameters are not forwarded; both legacy parameter calls throw.
            throw new UnsupportedOperationException();
        }

        @Deprecated
        protected Object engineGetParameter(String param) {
            throw new UnsupportedOperationException();
        }

        public static class SHA1WithRSA extends Sig {
            public SHA1WithRSA() {
                super("SHA1withRSA");
            }
        }

        public static class SHA256WithRSA extends Sig {
            public SHA256WithRSA() {
                super("SHA256withRSA");
            }
        }
    }

    /**
     * The base digest engine: each subclass names one algorithm, and all state lives in the
     * wrapped MessageDigest.
     */
    public static class Digest extends MessageDigestSpi {
        private final MessageDigest d;

        Digest(String alg) {
            try {
                d = MessageDigest.getInstance(alg, other("MessageDigest", alg));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        protected void engineUpdate(byte b) {
            d.update(b);
        }

        protected void engineUpdate(byte[] b, int off, int len) {
            d.update(b, off, len);
        }

        protected byte[] engineDigest() {
            // MessageDigest.digest also resets the delegate, leaving it ready for the next
            // message, as callers of engineDigest expect.
            return d.digest();
        }

        protected void engineReset() {
            d.reset();
        }

        public static class SHA1 extends Digest {
            public SHA1() {
                super("SHA-1");
            }
        }

        public static class SHA256 extends Digest {
            public SHA256() {
                super("SHA-256");
            }
        }
    }
}
