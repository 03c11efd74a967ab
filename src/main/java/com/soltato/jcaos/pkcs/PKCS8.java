/*
 * Decrypts and encrypts password-protected PKCS#8 keys. decrypt parses the EncryptedPrivateKeyInfo
 * into an algorithm OID, its parameters and the ciphertext. It derives a key and IV from the
 * stored password by the scheme that OID names, runs cbc to remove the encryption, and hands the
 * plaintext to PKCS8PrivateKeyInfo.getInstance. encrypt goes the other way with a fresh random
 * salt and always uses the SHA-1 derivation with SEED. The password bytes are set once in a
 * constructor and used by both directions; seedKeyAndIv and cbc keep no state.
 */
package com.soltato.jcaos.pkcs;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.exception.AlgorithmException;
import com.soltato.jcaos.exception.ConfirmPasswordException;
import com.soltato.jcaos.exception.ParsingException;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A password-encrypted PKCS#8 key (EncryptedPrivateKeyInfo) as the NPKI/GPKI key files hold it:
 * seedCBCWithSHA1 (KISA PBES with SHA-1) or PBES2 (PBKDF2 with SEED, AES or 3DES in CBC mode).
 */
public class PKCS8 {
    static final String SEED_CBC_WITH_SHA1 = "1.2.410.200004.1.15";
    static final String PBES2 = "1.2.840.113549.1.5.13";
    static final String PBKDF2 = "1.2.840.113549.1.5.12";
    static final String HMAC_SHA256 = "1.2.840.113549.2.9";
    static final String SEED_CBC = "1.2.410.200004.1.4";
    static final String AES128_CBC = "2.16.840.1.101.3.4.1.2";
    static final String AES256_CBC = "2.16.840.1.101.3.4.1.42";
    static final String DES_EDE3_CBC = "1.2.840.113549.3.7";

    /**
     * Raw password bytes fed unchanged into both key derivations; the constructor stores the
     * caller's array by reference, so later changes to that array change the derived keys.
     */
    private final byte[] password;

    public PKCS8(String password) {
        // The string is turned into UTF-8 bytes, so a non-ASCII password derives a different key
        // than the same text in another charset would.
        this(password.getBytes(StandardCharsets.UTF_8));
    }

    public PKCS8(byte[] password) {
        this.password = password;
    }

    public PKCS8PrivateKeyInfo decrypt(byte[] encryptedKey) throws AlgorithmException, ConfirmPasswordException, ParsingException {
        String alg;
        ASN1Sequence params;
        byte[] data;
        // Only the outer structure is checked inside this try; the parameter fields are read in
        // the branches below, outside it.
        try {
            // Expected shape: SEQUENCE { AlgorithmIdentifier { OID, parameters SEQUENCE }, OCTET
            // STRING ciphertext }.
            ASN1Sequence epki = ASN1Sequence.getInstance(new ASN1InputStream(encryptedKey).readObject());
            ASN1Sequence algId = ASN1Sequence.getInstance(epki.getObjectAt(0));
            alg = DERObjectIdentifier.getInstance(algId.getObjectAt(0)).getId();
            params = ASN1Sequence.getInstance(algId.getObjectAt(1));
            data = ASN1OctetString.getInstance(epki.getObjectAt(1)).getOctets();
        } catch (RuntimeException e) {
            throw new ParsingException("invalid EncryptedPrivateKeyInfo: " + e.getMessage());
        }
        byte[] plain;
        // seedCBCWithSHA1 parameters are SEQUENCE { salt, iterations }, and seedKeyAndIv derives
        // both the key and the IV from them.
        if (alg.equals(SEED_CBC_WITH_SHA1)) {
            byte[] salt = ASN1OctetString.getInstance(params.getObjectAt(0)).getOctets();
            int iterations = DERInteger.getInstance(params.getObjectAt(1)).intValue();
            byte[][] keyIv = seedKeyAndIv(password, salt, iterations);
            plain = cbc(false, new SEEDEngine(), keyIv[0], keyIv[1], data);
        } else if (alg.equals(PBES2)) {
            // PBES2 parameters hold two AlgorithmIdentifiers: element 0 is the key derivation, and
            // only PBKDF2 is accepted. Element 1 is the encryption scheme, whose parameter is the
            // IV.
            ASN1Sequence kdf = ASN1Sequence.getInstance(params.getObjectAt(0));
            ASN1Sequence scheme = ASN1Sequence.getInstance(params.getObjectAt(1));
            if (!DERObjectIdentifier.getInstance(kdf.getObjectAt(0)).getId().equals(PBKDF2))
                throw new AlgorithmException("unsupported key derivation: " + kdf.getObjectAt(0));
            ASN1Sequence kdfParams = ASN1Sequence.getInstance(kdf.getObjectAt(1));
            byte[] salt = ASN1OctetString.getInstance(kdfParams.getObjectAt(0)).getOctets();
            int iterations = DERInteger.getInstance(kdfParams.getObjectAt(1)).intValue();
            // The PBKDF2 PRF defaults to HMAC-SHA1. A key-length INTEGER after salt and count
            // fails the instanceof check and is skipped. An AlgorithmIdentifier switches to
            // SHA-256 only when its OID is HMAC_SHA256, and the last such sequence decides.
            boolean sha256 = false;
            for (int i = 2; i < kdfParams.size(); i++)
                if (kdfParams.getObjectAt(i) instanceof ASN1Sequence)
                    sha256 = DERObjectIdentifier.getInstance(ASN1Sequence.getInstance(kdfParams.getObjectAt(i)).getObjectAt(0)).getId().equals(HMAC_SHA256);
            String cipher = DERObjectIdentifier.getInstance(scheme.getObjectAt(0)).getId();
            byte[] iv = ASN1OctetString.getInstance(scheme.getObjectAt(1)).getOctets();
            BlockCipher engine;
            int keyLen;
            // Key length follows the cipher OID, not a keyLength field in the PBKDF2 parameters:
            // 16 bytes for SEED and AES-128, 32 for AES-256, 24 for three-key 3DES.
            if (cipher.equals(SEED_CBC)) {
                engine = new SEEDEngine();
                keyLen = 16;
            } else if (cipher.equals(AES128_CBC)) {
                engine = AESEngine.newInstance();
                keyLen = 16;
            } else if (cipher.equals(AES256_CBC)) {
                engine = AESEngine.newInstance();
                keyLen = 32;
            } else if (cipher.equals(DES_EDE3_CBC)) {
                engine = new DESedeEngine();
                keyLen = 24;
            } else {
                throw new AlgorithmException("unsupported cipher: " + cipher);
            }
            PKCS5S2ParametersGenerator gen = new PKCS5S2ParametersGenerator(sha256 ? new SHA256Digest() : new SHA1Digest());
            gen.init(password, salt, iterations);
            // The generator takes bits, so keyLen 16 asks for 128 bits of derived key.
            byte[] key = ((KeyParameter) gen.generateDerivedParameters(keyLen * 8)).getKey();
            plain = cbc(false, engine, key, iv, data);
        } else {
            throw new AlgorithmException("unsupported encryption algorithm: " + alg);
        }
        // cbc returns null on bad padding or on a ciphertext that is not a whole number of blocks,
        // and both are reported as a wrong password.
        if (plain == null)
            throw new ConfirmPasswordException("password is incorrect");
        try {
            return PKCS8PrivateKeyInfo.getInstance(plain);
        } catch (ParsingException e) {
            // a wrong password may still leave valid padding
            throw new ConfirmPasswordException("password is incorrect");
        }
    }

    /** Encrypts a PrivateKeyInfo with seedCBCWithSHA1, the NPKI key file format. */
    public byte[] encrypt(byte[] privateKeyInfo) {
        // A fresh 8-byte salt per call makes two encryptions of the same key differ. The 2048
        // iterations are written into the parameters, so decrypt reads the count back instead of
        // assuming it.
        byte[] salt = new byte[8];
        new SecureRandom().nextBytes(salt);
        int iterations = 2048;
        byte[][] keyIv = seedKeyAndIv(password, salt, iterations);
        byte[] data = cbc(true, new SEEDEngine(), keyIv[0], keyIv[1], privateKeyInfo);
        // Builds the structure decrypt parses: SEQUENCE { SEQUENCE { OID, SEQUENCE { salt,
        // iterations } }, OCTET STRING }.
        ASN1EncodableVector params = new ASN1EncodableVector();
        params.add(new DEROctetString(salt));
        params.add(new DERInteger(iterations));
        ASN1EncodableVector algId = new ASN1EncodableVector();
        algId.add(new DERObjectIdentifier(SEED_CBC_WITH_SHA1));
        algId.add(new DERSequence(params));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERSequence(algId));
        v.add(new DEROctetString(data));
        return new DERSequence(v).getEncoded();
    }

    /** PBKDF1 with SHA-1: key = DK[0..16], IV = SHA-1(DK[16..20])[0..16]. */
    private static byte[][] seedKeyAndIv(byte[] password, byte[] salt, int iterations) {
        try {
            // DK starts as SHA-1(password || salt) and is rehashed iterations-1 more times. An
            // iteration count of 1, 0 or a negative number therefore gives a single hash.
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(password);
            sha1.update(salt);
            byte[] dk = sha1.digest();
            for (int i = 1; i < iterations; i++)
                dk = sha1.digest(dk);
            // digest() resets the MessageDigest each time, so reusing sha1 in the loop and here
            // starts from an empty state; 16 bytes is the SEED key and block size.
            byte[] iv = Arrays.copyOf(sha1.digest(Arrays.copyOfRange(dk, 16, 20)), 16);
            return new byte[][] { Arrays.copyOf(dk, 16), iv };
        } catch (java.security.NoSuchAlgorithmException e) {
            // SHA-1 is required on every Java platform, so this branch is not expected to run; it
            // is rethrown unchecked so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /** CBC with PKCS#5 padding; null when the padding is wrong on decryption. */
    static byte[] cbc(boolean encrypt, BlockCipher engine, byte[] key, byte[] iv, byte[] data) {
        // Each call builds a new cipher, so the helper shares nothing between calls.
        // PaddedBufferedBlockCipher pads with PKCS#7 by default, which for 8- and 16-byte blocks
        // is the PKCS#5 scheme.
        PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine));
        c.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        // getOutputSize is an upper bound, so the result is trimmed to n. On encryption it rounds
        // up to the next full block, so 20 bytes give 32 and 16 give 32. On decryption it still
        // counts the padding that doFinal strips.
        byte[] out = new byte[c.getOutputSize(data.length)];
        int n = c.processBytes(data, 0, data.length, out, 0);
        // Both kinds of decryption failure become null: wrong padding (InvalidCipherTextException)
        // and input that is not a whole number of blocks (DataLengthException).
        try {
            n += c.doFinal(out, n);
        } catch (InvalidCipherTextException e) {
            return null;
        } catch (org.bouncycastle.crypto.DataLengthException e) {
            return null;
        }
        return Arrays.copyOf(out, n);
    }
}
