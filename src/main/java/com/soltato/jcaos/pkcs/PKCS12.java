/*
 * Reads and writes PKCS #12 password-protected key stores. importPFX parses a PFX, checks its
 * HMAC-SHA1 value, decrypts the encrypted safe contents and unpacks key and certificate bags into
 * lists. exportPFX rebuilds bags from those lists, encrypts them and adds a fresh MAC. Every
 * cipher key, IV and MAC key comes from deriveKey, which runs the PKCS #12 SHA-1 derivation over
 * the password held as two bytes per character plus a two-byte zero terminator. The lists certs,
 * priKeys and friendlyNames are matched by index, and configuration calls must come before add and
 * exportPFX.
 */
package com.soltato.jcaos.pkcs;

import com.soltato.jcaos.Environment;
import com.soltato.jcaos.StringUtils;
import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.DERBMPString;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DEROctetString;
import com.soltato.jcaos.asn1.cms.Attribute;
import com.soltato.jcaos.asn1.cms.CMSVersion;
import com.soltato.jcaos.asn1.cms.ContentInfo;
import com.soltato.jcaos.asn1.cms.DigestInfo;
import com.soltato.jcaos.asn1.cms.EncryptedContentInfo;
import com.soltato.jcaos.asn1.cms.EncryptedData;
import com.soltato.jcaos.asn1.oid.CMSObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.PKCS12ObjectIdentifiers;
import com.soltato.jcaos.asn1.oid.PKCS9ObjectIdentifiers;
import com.soltato.jcaos.asn1.pbe.PKCS12PBEParams;
import com.soltato.jcaos.asn1.pkcs12.AuthenticatedSafe;
import com.soltato.jcaos.asn1.pkcs12.CertBag;
import com.soltato.jcaos.asn1.pkcs12.MacData;
import com.soltato.jcaos.asn1.pkcs12.PFX;
import com.soltato.jcaos.asn1.pkcs12.SafeBag;
import com.soltato.jcaos.asn1.pkcs12.SafeContents;
import com.soltato.jcaos.asn1.pkcs8.EncryptedPrivateKeyInfo;
import com.soltato.jcaos.asn1.pkcs8.PrivateKeyInfo;
import com.soltato.jcaos.asn1.x509.AlgorithmIdentifier;
import com.soltato.jcaos.asn1.x509.Certificate;
import com.soltato.jcaos.exception.ParsingException;
import com.soltato.jcaos.exception.VerifyException;
import com.soltato.jcaos.util.ByteUtil;
import com.soltato.jcaos.x509.X509Certificate;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One instance holds one password and one set of entry lists; importPFX clears and refills them,
 * so a second import discards what the first one loaded.
 */
public class PKCS12 {
    /**
     * Diversifier values for deriveKey: 1 for cipher keys, 2 for IVs and 3 for MAC keys. Each
     * fills the 64-byte D block, so one password and salt give three unrelated outputs.
     */
    public static int ID_KEY = 1;
    public static int ID_IV = 2;
    public static int ID_MAC = 3;
    /**
     * Set from StringUtils.isDebugEnabled in both constructors; when true, add, importPFX and
     * exportPFX log entry, exit and encoded data, including certificates and the whole PFX.
     */
    public boolean debug = false;

    /**
     * Password in the form deriveKey consumes: two bytes per character followed by two zero bytes.
     */
    public byte[] password;
    /**
     * Iteration count for deriving content and key encryption keys on export, 2000 by default;
     * import reads the count stored in each algorithm's parameters instead.
     */
    public int iterationCount;
    /**
     * Used only by createMacData, 1024 by default; verifyMac takes the count from the MacData
     * being checked.
     */
    public int macIterationCount;
    /**
     * Transformation prefix for the encrypted safe contents holding certificates, and also keys in
     * shrouded mode: "DESede/CBC", "RC2/CBC" or "RC4/NONE", as returned by parseAlgorithm.
     */
    public String certCipher;
    public String keyCipher;
    /**
     * "40Bit" selects 40-bit RC2 or RC4; any other value is treated as 128-bit. keyStrength falls
     * back to it while keyEncryptionStrength is null.
     */
    public String encryptionStrength;
    private String keyEncryptionStrength;

    /**
     * When true, keys are kept as encrypted EncryptedPrivateKeyInfo bytes on add and import and
     * are written back unchanged. When false, keys are held as PKCS8PrivateKeyInfo and
     * re-encrypted with keyCipher on export.
     */
    public boolean shroudedKeyFormat;
    /**
     * Local key id octet strings collected during import, one per slot, used only to pair keys
     * with certificates; add never extends it, and export writes index-based ids instead.
     */
    public ArrayList keyIds;
    public ArrayList friendlyNames;
    public ArrayList certs;
    /**
     * Each element is either a byte[] holding an encrypted key or a PKCS8PrivateKeyInfo; after
     * import a slot can be null when keys and certificates do not pair one to one.
     */
    public ArrayList priKeys;
    /**
     * Certificates without a paired key; writeCertBags writes them with no bag attributes.
     */
    public ArrayList caCerts;

    /**
     * Delegates to set the defaults, then replaces the password with its UTF-16BE encoding plus
     * two zero bytes, so non-ASCII characters keep their full code unit. For example "ab" becomes
     * 00 61 00 62 00 00.
     */
    public PKCS12(String password) {
        this(password.getBytes());
        this.password = ByteUtil.concat(password.getBytes(Charset.forName("UTF-16BE")), new byte[2]);
        this.debug = StringUtils.isDebugEnabled();
    }

    /**
     * Treats each byte as one character via toUnicodeBytes and sets export defaults: 40-bit RC2
     * for certificate contents and triple DES for keys.
     */
    public PKCS12(byte[] password) {
        this.password = PKCS12.toUnicodeBytes(password);

        this.iterationCount = 2000;
        this.macIterationCount = 1024;
        this.certCipher = "RC2/CBC";
        this.keyCipher = "DESede/CBC";
        this.encryptionStrength = "40Bit";

        this.keyIds = new ArrayList();
        this.friendlyNames = new ArrayList();
        this.certs = new ArrayList();
        this.priKeys = new ArrayList();
        this.caCerts = new ArrayList();

        this.debug = StringUtils.isDebugEnabled();
    }

    /**
     * Widens each byte into a big-endian two-byte unit with a zero high byte and appends a
     * two-byte zero terminator. For example {0x61, 0x62} becomes 00 61 00 62 00 00, and an empty
     * input yields just 00 00.
     */
    public static byte[] toUnicodeBytes(byte[] strBytes) {
        byte[] bytes = new byte[(strBytes.length * 2) + 2];

        for (int i = 0; i < bytes.length; i++) bytes[i] = 0;

        for (int i = 0; i != strBytes.length; i++) {
            // (byte)(b << 8) keeps only the low eight bits of the shifted int, which are always
            // zero, so every high byte is 0, even for input bytes above 0x7F.
            bytes[(i * 2)] = (byte) (strBytes[i] << 8);
            bytes[(i * 2) + 1] = strBytes[i];
        }
        return bytes;
    }

    /**
     * Adds two arrays as unsigned big-endian numbers and returns the sum resized to B1's length.
     * BigInteger.toByteArray can come out one byte longer (a carry or a sign byte) or shorter
     * (leading zeros dropped), hence the two branches.
     */
    public static byte[] addByteArrays(byte[] B1, byte[] B2) {
        BigInteger b1 = new BigInteger(1, B1);
        BigInteger b2 = new BigInteger(1, B2);
        BigInteger sum = b1.add(b2);
        byte[] tmp = sum.toByteArray();
        byte[] C = tmp;

        if (tmp.length != B1.length) {
            C = new byte[B1.length];

            // Drops the first byte. For FF + 01 the sum 256 encodes as 01 00 and the result is 00,
            // which is the sum modulo 2^(8·B1.length). For 80 + 00 the sign byte of 00 80 is
            // removed, leaving 80.
            if (tmp.length > B1.length) {
                System.arraycopy(tmp, 1, C, 0, B1.length);
            } else {
                // Left-pads with zeros: 00 05 + 00 01 gives toByteArray 06, which is stored as 00
                // 06.
                int pos = B1.length - tmp.length;

                for (int i = 0; i < pos; i++) {
                    C[i] = 0;
                }
                System.arraycopy(tmp, 0, C, pos, tmp.length);
            }
        }
        return C;
    }

    public static byte[] deriveKey(byte[] password, byte[] salt, int id, int iterationCount, int keySize)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        // SHA-1 block size is 64 bytes
        byte[] diver = new byte[64];

        for (int i = 0; i < 64; i++) {
            diver[i] = (byte) id;
        }
        // Rounds up to a multiple of 64 and fills by cycling the input. A 6-byte password (two
        // characters plus terminator) fills 64 bytes with ten full copies and four more bytes. An
        // empty input gives an empty array, and the loop never runs.
        byte[] password2 = new byte[((password.length + 64 - 1) / 64) * 64];

        for (int i = 0; i != password2.length; i++) {
            password2[i] = password[i % password.length];
        }
        byte[] salt2 = new byte[((salt.length + 64 - 1) / 64) * 64];

        for (int i = 0; i != salt2.length; i++) {
            salt2[i] = salt[i % salt.length];
        }
        byte[] inputData = ByteUtil.concat(salt2, password2);

        // Number of 20-byte SHA-1 blocks needed. 24 bytes for triple DES needs 2 blocks (40 bytes,
        // later cut to 24); 5, 8, 16 or 20 bytes need 1.
        int count = (keySize + 20 - 1) / 20;
        byte[] output = null;

        for (int t = 0; t < count; t++) {
            // A fresh digest for each block; digest() also resets it after every round, so buf
            // holds only the latest hash.
            MessageDigest digest = MessageDigest.getInstance("SHA1", Environment.getJCEProvider("SHA1"));
            byte buf[] = ByteUtil.concat(diver, inputData);

            for (int i = 0; i < iterationCount; i++) {
                buf = digest.digest(buf);
            }
            output = ByteUtil.concat(output, buf);

            if (t != count - 1) {
                byte b[] = new byte[64];

                for (int idx = 0; idx < 64; idx++) {
                    b[idx] = buf[idx % buf.length];
                }
                // Number of 64-byte chunks in I; the salt and password parts are each a multiple
                // of 64, so the division is exact.
                int pos = (inputData.length / 64);

                // B + 1 is computed once and then added to each chunk. addByteArrays keeps the
                // result at 64 bytes, so a carry out of the top byte is dropped, giving addition
                // modulo 2^512.
                byte[] add = PKCS12.addByteArrays(b, new byte[]{1});

                for (int idx = 0; idx < pos; idx++) {
                    byte[] item = new byte[64];

                    System.arraycopy(inputData, idx * 64, item, 0, item.length);
                    // The sum is written back into inputData in place, so the next outer round
                    // hashes D with the updated I.
                    System.arraycopy(PKCS12.addByteArrays(item, add), 0, inputData, idx * 64, item.length);
                }
            }
        }
        // Truncates the concatenated blocks to the requested size.
        byte[] key = new byte[keySize];

        System.arraycopy(output, 0, key, 0, key.length);

        return key;
    }

    /**
     * Stores a certificate with no key; it is written without a local key id or friendly name.
     */
    public void add(X509Certificate cert) {
        this.caCerts.add(cert);
    }

    public void add(X509Certificate cert, byte[] priKey) throws InvalidKeyException {
        this.add(cert, priKey, null);
    }

    /**
     * Decodes priKey according to shroudedKeyFormat at call time. In plain mode the DER becomes a
     * stored PKCS8PrivateKeyInfo object. In shrouded mode it must decode as
     * EncryptedPrivateKeyInfo and the original bytes are stored, so writeKeyBags can tell the two
     * forms apart by type. Any decoding failure becomes InvalidKeyException and nothing is added.
     */
    public void add(X509Certificate cert, byte[] priKey, String friendlyName) throws InvalidKeyException {
        if (this.debug) {
            StringUtils.logEnter((Object) getClass(), "add");
            StringUtils.logData(StringUtils.DEBUG_LEVEL, getClass(), "add", "Cert", cert.getEncoded());
            StringUtils.logText(StringUtils.DEBUG_LEVEL, getClass(), "add", "friendlyName", (friendlyName != null ? friendlyName : "null"));
            StringUtils.logText(StringUtils.DEBUG_LEVEL, getClass(), "add", "Pkcs8ShroudedKeyDirectry", Boolean.toString(this.shroudedKeyFormat));
        }
        if (!this.shroudedKeyFormat) {
            try {
                this.priKeys.add(PKCS8PrivateKeyInfo.getInstance(new ASN1InputStream(priKey).readObject()));
            } catch (Exception e) {
                throw new InvalidKeyException("The priKey is not PrivateKeyInfo format.");
            }
        } else {
            try {
                EncryptedPrivateKeyInfo.getInstance(new ASN1InputStream(priKey).readObject());
                this.priKeys.add(priKey);
            } catch (Exception e) {
                throw new InvalidKeyException("The priKey is not EncryptedPrivateKeyInfo format.");
            }
        }
        // The certificate and name are appended only after the key is accepted, keeping certs,
        // priKeys and friendlyNames the same length.
        this.certs.add(cert);

        // An empty string stands for "no name", so createFriendlyNameAttribute can skip the
        // attribute while indexes stay aligned.
        if (friendlyName != null) {
            this.friendlyNames.add(friendlyName);
        } else {
            this.friendlyNames.add("");
        }
        if (this.debug) {
            StringUtils.logExit(getClass(), "add");
        }
    }

    public void add(X509Certificate cert, PKCS8PrivateKeyInfo priKey) {
        this.add(cert, priKey, null);
    }

    /**
     * Stores an already parsed key without format checks. Even in shrouded mode, writeKeyBags
     * encrypts such objects with keyCipher because they are not byte arrays.
     */
    public void add(X509Certificate cert, PKCS8PrivateKeyInfo priKey, String friendlyName) {
        this.certs.add(cert);
        this.priKeys.add(priKey);

        if (friendlyName != null) {
            this.friendlyNames.add(friendlyName);
        } else {
            this.friendlyNames.add("");
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter what exportPFX writes.
     */
    public ArrayList getCerts() {
        return this.certs;
    }

    public ArrayList getCaCerts() {
        return this.caCerts;
    }

    public ArrayList getFriendlyNames() {
        return this.friendlyNames;
    }

    public ArrayList getPriKeys() {
        return this.priKeys;
    }

    /**
     * Takes names such as "SHAAnd40BitRC2/CBC". For RC2 and RC4 names, parseAlgorithm also sets
     * encryptionStrength, which then applies to certificate contents.
     */
    public void setCertAlgorithm(String oid) {
        this.certCipher = this.parseAlgorithm(oid);
    }

    /**
     * Saves the certificate strength, lets parseAlgorithm overwrite encryptionStrength, copies the
     * result into keyEncryptionStrength, then restores the saved value, so each cipher keeps its
     * own strength. For "SHAAnd3DES/CBC" nothing is overwritten, so the key strength becomes the
     * current certificate strength, which triple DES does not read.
     */
    public void setKeyAlgorithm(String oid) {
        String certStrength = this.encryptionStrength;
        this.keyCipher = this.parseAlgorithm(oid);
        this.keyEncryptionStrength = this.encryptionStrength;
        this.encryptionStrength = certStrength;
    }

    /**
     * Falls back to the certificate strength until setKeyAlgorithm has been called.
     */
    private String keyStrength() {
        return this.keyEncryptionStrength != null ? this.keyEncryptionStrength : this.encryptionStrength;
    }

    public void setIterationCount(int iterationCount) {
        this.iterationCount = iterationCount;
    }

    public void setMacIterationCount(int macIterationCount) {
        this.macIterationCount = macIterationCount;
    }

    /**
     * Must be called before add and importPFX, since both pick the key storage form when they run;
     * nothing here switches it back.
     */
    public void useEncryptedKeyFormat() {
        this.shroudedKeyFormat = true;
    }

    /**
     * Replaces the current contents with those of a DER-encoded PFX. Only version 3 and password
     * integrity mode (an authSafe of type data) are accepted. The MAC, when present, is checked
     * before any bag is parsed, and a PFX without MacData loads with no integrity check.
     */
    public void importPFX(byte[] encoded)
            throws ParsingException, VerifyException, IOException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        if (this.debug) {
            StringUtils.logEnter((Object) getClass(), "importPFX");
            StringUtils.logData(StringUtils.DEBUG_LEVEL, getClass(), "importPFX", "(IN) PFX", encoded);
        }
        // All five lists are cleared first, because loaders pair keys and certificates by their
        // positions in keyIds.
        this.certs.clear();
        this.priKeys.clear();
        this.caCerts.clear();
        this.keyIds.clear();
        this.friendlyNames.clear();

        PFX pfx = PFX.getInstance(new ASN1InputStream(encoded).readObject());

        if (pfx.getVersion().getValue().intValue() != 3) {
            throw new ParsingException("Only version 3 supported.");
        }
        if (!(pfx.getAuthSafe().getContentType().equals(CMSObjectIdentifiers.id_data))) {
            throw new ParsingException("The contentType of the authSafe is not data.(only password privacy mode supported.)");
        }
        // The MAC covers these octets as read, not a re-encoding of the parsed AuthenticatedSafe.
        byte[] authSafeDerEncoded = ASN1OctetString.getInstance(pfx.getAuthSafe().getContent()).getOctets();

        MacData macData = pfx.getMacData();
        // A wrong password derives a different MAC key and fails here with VerifyException, before
        // any decryption is tried.
        if (macData != null) {
            if (!this.verifyMac(authSafeDerEncoded, macData)) {
                throw new VerifyException("Verification mac value is failed.");
            }
        }
        AuthenticatedSafe authSafe = AuthenticatedSafe.getInstance(new ASN1InputStream(authSafeDerEncoded).readObject());

        this.loadAuthSafe(authSafe);
        if (this.debug) {
            StringUtils.logExit(getClass(), "importPFX");
        }
    }

    /**
     * Encodes the AuthenticatedSafe once and uses those same bytes both as the data content and as
     * the MAC input, so verifyMac on import sees identical octets. Every call draws new random
     * salts, so two exports of the same contents differ.
     */
    public byte[] exportPFX()
            throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (this.debug) {
            StringUtils.logEnter((Object) getClass(), "exportPFX");
        }
        AuthenticatedSafe authSafe = this.createAuthSafe();
        byte[] authSafeDerEncoded = authSafe.getDEREncoded();
        ContentInfo encapsulatedAuthSafe = new ContentInfo(CMSObjectIdentifiers.id_data, new DEROctetString(authSafeDerEncoded));
        MacData mac = this.createMacData(authSafeDerEncoded);
        PFX pfx = new PFX(3, encapsulatedAuthSafe, mac);

        if (this.debug) {
            StringUtils.logData(StringUtils.DEBUG_LEVEL, getClass(), "exportPFX", "(OUT) PFX", pfx.getEncoded());
            StringUtils.logExit(getClass(), "exportPFX");
        }
        return pfx.getDEREncoded();
    }

    /**
     * In shrouded mode the key bags share the encrypted contents with the certificates. Otherwise
     * they go into a separate unencrypted data ContentInfo whose bags are each encrypted with
     * keyCipher. In both modes keys are written before certificates, so loadCertBag on import
     * attaches each certificate to an already loaded key.
     */
    public AuthenticatedSafe createAuthSafe()
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        AuthenticatedSafe authSafe = new AuthenticatedSafe();
        SafeContents certSafeContents = new SafeContents();

        if (this.shroudedKeyFormat) {
            this.writeKeyBags(certSafeContents);
        } else {
            SafeContents keySafeContents = new SafeContents();

            this.writeKeyBags(keySafeContents);
            authSafe.add(new ContentInfo(CMSObjectIdentifiers.id_data, new DEROctetString(keySafeContents.getDEREncoded())));
        }
        this.writeCertBags(certSafeContents);
        EncryptedData cms = this.encryptSafeContents(certSafeContents);

        authSafe.add(new ContentInfo(CMSObjectIdentifiers.id_encryptedData, cms));
        return authSafe;
    }

    /**
     * Encrypts the DER of safeContents with certCipher under a key and IV derived from the
     * password, a fresh 8-byte salt and iterationCount. It records the matching PKCS #12 PBE OID
     * with that salt and count, so decryptEncryptedData can derive the same key.
     */
    public EncryptedData encryptSafeContents(SafeContents safeContents)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte salt[] = new byte[8];
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

        random.nextBytes(salt);

        int keyLen = 0;
        int ivLen = 0;

        // Key and IV lengths in bytes: triple DES takes 24 and 8; RC2 takes 5 or 16 by strength
        // with an 8-byte IV; RC4 takes no IV.
        if (this.certCipher.equals("DESede/CBC")) {
            keyLen = 24;
            ivLen = 8;
        }
        if (this.certCipher.equals("RC2/CBC")) {
            if (this.encryptionStrength.equals("40Bit")) {
                keyLen = 5;
            } else {
                keyLen = 16;
            }
            ivLen = 8;
        }
        if (this.certCipher.equals("RC4/NONE")) {
            if (this.encryptionStrength.equals("40Bit")) {
                keyLen = 5;
            } else {
                keyLen = 16;
            }
        }
        byte[] keyBytes = PKCS12.deriveKey(this.password, salt, PKCS12.ID_KEY, this.iterationCount, keyLen);
        byte[] ivBytes = null;
        // An IV is derived only for the CBC ciphers; ivBytes stays null for RC4.
        if (ivLen > 0) {
            ivBytes = PKCS12.deriveKey(this.password, salt, PKCS12.ID_IV, this.iterationCount, ivLen);
        }
        int pos = 0;

        // Takes the algorithm name before the first slash: "RC2/CBC" gives "RC2", and "RC4/NONE"
        // gives "RC4".
        while (pos < this.certCipher.length() && this.certCipher.charAt(pos) != '/') {
            pos++;
        }
        String cipherName = this.certCipher.substring(0, pos);
        SecretKeySpec secKey = new SecretKeySpec(keyBytes, cipherName);

        AlgorithmParameterSpec cipherSpec = null;
        if (ivBytes != null) {
            if (this.certCipher.equals("RC2/CBC")) {
                // RC2 needs its effective key bits stated explicitly: 5 bytes give 40 and 16 bytes
                // give 128, matching the OID written below.
                cipherSpec = new RC2ParameterSpec(keyLen * 8, ivBytes);
            } else {
                cipherSpec = new IvParameterSpec(ivBytes);
            }
        }
        // RC4 is a stream cipher and gets NoPadding, as in "RC4/NONE/NoPadding"; the CBC ciphers
        // use PKCS5Padding, which the decrypting side also uses.
        String transformation = this.certCipher + (this.certCipher.equals("RC4/NONE") ? "/NoPadding" : "/PKCS5Padding");
        Cipher cipher = Cipher.getInstance(transformation, Environment.getJCEProvider(transformation));

        if (cipherSpec != null) {
            cipher.init(Cipher.ENCRYPT_MODE, secKey, cipherSpec);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, secKey);
        }
        byte[] cipherText = cipher.doFinal(safeContents.getDEREncoded());
        // The salt and count used for derivation travel in the parameters; the reader needs both
        // to rebuild the key.
        PKCS12PBEParams pbeParameters = new PKCS12PBEParams(salt, this.iterationCount);

        AlgorithmIdentifier contentEncryptionAlgorithm = null;

        if (this.certCipher.equals("DESede/CBC")) {
            contentEncryptionAlgorithm = new AlgorithmIdentifier(PKCS12ObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC,
                    pbeParameters);
        } else if (this.certCipher.equals("RC2/CBC")) {
            if (this.encryptionStrength.equals("40Bit")) {
                contentEncryptionAlgorithm = new AlgorithmIdentifier(PKCS12ObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC,
                        pbeParameters);
            } else {
                contentEncryptionAlgorithm = new AlgorithmIdentifier(PKCS12ObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC,
                        pbeParameters);
            }
        } else if (this.certCipher.equals("RC4/NONE")) {
            if (this.encryptionStrength.equals("40Bit")) {
                contentEncryptionAlgorithm = new AlgorithmIdentifier(PKCS12ObjectIdentifiers.pbeWithSHAAnd40BitRC4,
                        pbeParameters);
            } else {
                contentEncryptionAlgorithm = new AlgorithmIdentifier(PKCS12ObjectIdentifiers.pbeWithSHAAnd128BitRC4,
                        pbeParameters);
            }
        }
        EncryptedContentInfo eci = new EncryptedContentInfo(CMSObjectIdentifiers.id_data,
                contentEncryptionAlgorithm, cipherText);
        EncryptedData eci2 = new EncryptedData(new CMSVersion(0), eci);
        return eci2;
    }

    /**
     * Adds one PKCS8ShroudedKeyBag per key, carrying the localKeyId and friendlyName for the key's
     * index so it pairs with the certificate at the same index. Byte-array entries are already
     * encrypted and are wrapped as they are. All other entries are encrypted with keyCipher, using
     * one salt and one derived key and IV for every key written in this call.
     */
    public void writeKeyBags(SafeContents safeContents)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (this.shroudedKeyFormat) {
            // Set when shrouded mode also holds parsed key objects, which the code after this
            // block still has to encrypt.
            boolean plainKeys = false;
            for (int i = 0; i < this.priKeys.size(); i++) {
                if (!(this.priKeys.get(i) instanceof byte[])) {
                    plainKeys = true;
                    continue;
                }
                EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = EncryptedPrivateKeyInfo.getInstance(
                        new ASN1InputStream((byte[]) this.priKeys.get(i)).readObject());
                ASN1EncodableVector bagAttributes = new ASN1EncodableVector();

                bagAttributes.add(this.createLocalKeyId(i));

                Attribute friendlyNameAttribute = this.createFriendlyNameAttribute(i);

                if (friendlyNameAttribute != null) {
                    bagAttributes.add(friendlyNameAttribute);
                }
                SafeBag safeBag = new SafeBag(PKCS12ObjectIdentifiers.PKCS8ShroudedKeyBag,
                        encryptedPrivateKeyInfo, bagAttributes);

                safeContents.add(safeBag);
            }
            // Returns early when every entry was already encrypted, so no salt is drawn and no key
            // is derived.
            if (!plainKeys) {
                return;
            }
        }
        byte[] salt = new byte[8];
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

        random.nextBytes(salt);

        int keyLen = 0;
        int ivLen = 0;

        if (this.keyCipher.equals("DESede/CBC")) {
            keyLen = 24;
            ivLen = 8;
        }

        if (this.keyCipher.equals("RC2/CBC")) {
            // Strength comes from keyStrength rather than encryptionStrength, so the key cipher
            // and the certificate cipher can differ in strength.
            if (this.keyStrength().equals("40Bit")) {
                keyLen = 5;
            } else {
                keyLen = 16;
            }
            ivLen = 8;
        }

        if (this.keyCipher.equals("RC4/NONE")) {
            if (this.keyStrength().equals("40Bit")) {
                keyLen = 5;
            } else {
                keyLen = 16;
            }
        }
        // Derived once, outside the loop, so every key bag from this call carries the same salt
        // and decrypts with the same key.
        byte[] keyBytes = PKCS12.deriveKey(this.password, salt, PKCS12.ID_KEY, this.iterationCount, keyLen);
        byte[] ivBytes = null;
        if (ivLen > 0) {
            ivBytes = PKCS12.deriveKey(this.password, salt, PKCS12.ID_IV, this.iterationCount, ivLen);
        }
        int pos = 0;

        while (pos < this.keyCipher.length() && this.keyCipher.charAt(pos) != '/') {
            pos++;
        }

        String cipherName = this.keyCipher.substring(0, pos);
        SecretKeySpec secKey = new SecretKeySpec(keyBytes, cipherName);

        AlgorithmParameterSpec cipherSpec = null;
        if (ivBytes != null) {
            if (this.keyCipher.equals("RC2/CBC")) {
                cipherSpec = new RC2ParameterSpec(keyLen * 8, ivBytes);
            } else {
                cipherSpec = new IvParameterSpec(ivBytes);
            }
        }

        for (int i = 0; i < this.priKeys.size(); i++) {
            // Skips entries already written by the shrouded branch above.
            if (this.priKeys.get(i) instanceof byte[]) {
                continue;
            }
            PKCS12PBEParams pbeParameters = new PKCS12PBEParams(salt, this.iterationCount);

            AlgorithmIdentifier keyEncryptionAlgorithm = null;

            if (this.keyCipher.equals("DESede/CBC")) {
                keyEncryptionAlgorithm = new AlgorithmIdentifier(PKCS12ObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC,
                        pbeParameters);
            } else if (this.keyCipher.equals("RC2/CBC")) {
                if (this.keyStrength().equals("40Bit")) {
                    keyEncryptionAlgorithm = new AlgorithmIdentifier(PKCS12ObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC, pbeParameters);
                } else {
                    keyEncryptionAlgorithm = new AlgorithmIdentifier(PKCS12ObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC,
                            pbeParameters);
                }
            } else if (this.keyCipher.equals("RC4/NONE")) {
                if (this.keyStrength().equals("40Bit")) {
                    keyEncryptionAlgorithm = new AlgorithmIdentifier(PKCS12ObjectIdentifiers.pbeWithSHAAnd40BitRC4,
                            pbeParameters);
                } else {
                    keyEncryptionAlgorithm = new AlgorithmIdentifier(PKCS12ObjectIdentifiers.pbeWithSHAAnd128BitRC4,
                            pbeParameters);
                }
            }
            String transformation = this.keyCipher + (this.keyCipher.equals("RC4/NONE") ? "/NoPadding" : "/PKCS5Padding");
            // Each key gets a freshly initialised Cipher, so each one starts CBC from the same
            // derived IV.
            Cipher cipher = Cipher.getInstance(transformation, Environment.getJCEProvider(transformation));

            if (cipherSpec != null) {
                cipher.init(Cipher.ENCRYPT_MODE, secKey, cipherSpec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, secKey);
            }
            // Encrypts the PKCS #8 DER of the key; the cast holds because byte-array entries were
            // skipped above.
            byte[] cipherText = cipher.doFinal(((PKCS8PrivateKeyInfo) this.priKeys.get(i)).getEncoded());
            EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = new EncryptedPrivateKeyInfo(keyEncryptionAlgorithm, cipherText);
            ASN1EncodableVector bagAttributes = new ASN1EncodableVector();

            bagAttributes.add(this.createLocalKeyId(i));
            Attribute friendlyNameAttribute = this.createFriendlyNameAttribute(i);

            if (friendlyNameAttribute != null) {
                bagAttributes.add(friendlyNameAttribute);
            }
            SafeBag safeBag = new SafeBag(PKCS12ObjectIdentifiers.PKCS8ShroudedKeyBag, encryptedPrivateKeyInfo,
                    bagAttributes);

            safeContents.add(safeBag);
        }

    }

    /**
     * Writes key-paired certificates with the localKeyId and friendlyName for their index, then CA
     * certificates with no attributes; loadCertBag uses that absence to return them to caCerts.
     * Each certificate is re-parsed from its encoding into the ASN.1 Certificate type that CertBag
     * takes.
     */
    public void writeCertBags(SafeContents safeContents) {
        int index = 0;
        for (index = 0; index < this.certs.size(); index++) {
            Certificate cert = Certificate.getInstance(
                    new ASN1InputStream(((X509Certificate) this.certs.get(index)).getEncoded()).readObject());

            CertBag certBag = new CertBag(PKCS12ObjectIdentifiers.x509Certificate, cert);

            ASN1EncodableVector bagAttributes = new ASN1EncodableVector();

            // Same id as the key at this index in writeKeyBags: certificate 0 and key 0 both get
            // 01 00 00 00.
            bagAttributes.add(this.createLocalKeyId(index));
            Attribute friendlyNameAttribute = this.createFriendlyNameAttribute(index);

            if (friendlyNameAttribute != null) {
                bagAttributes.add(friendlyNameAttribute);
            }
            SafeBag safeBag = new SafeBag(PKCS12ObjectIdentifiers.certBag, certBag, bagAttributes);

            safeContents.add(safeBag);
        }

        for (index = 0; index < this.caCerts.size(); index++) {
            Certificate cert = Certificate.getInstance(new ASN1InputStream(((X509Certificate) this.caCerts.get(index)).getEncoded()).readObject());
            CertBag certBag = new CertBag(PKCS12ObjectIdentifiers.x509Certificate, cert);
            SafeBag safeBag = new SafeBag(PKCS12ObjectIdentifiers.certBag, certBag);
            safeContents.add(safeBag);
        }
    }

    /**
     * Builds a four-byte id with index+1 in the first byte and zeros after it. Index 0 gives 01 00
     * 00 00 and index 2 gives 03 00 00 00. The byte cast keeps only the low eight bits, so index
     * 255 gives 00 00 00 00.
     */
    public Attribute createLocalKeyId(int keyId) {
        byte[] data = new byte[4];

        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                data[i] = (byte) (keyId + 1);
            } else {
                data[i] = 0;
            }
        }
        ASN1EncodableVector attrValues = new ASN1EncodableVector();
        attrValues.add(new DEROctetString(data));
        Attribute localKeyId = new Attribute(PKCS9ObjectIdentifiers.pkcs_9_at_localKeyId, attrValues);
        return localKeyId;
    }

    /**
     * Returns a BMPString friendlyName attribute for the entry at keyId, or null when the stored
     * name is the empty marker. friendlyNames must have an entry at that index, or ArrayList.get
     * throws IndexOutOfBoundsException.
     */
    public Attribute createFriendlyNameAttribute(int keyId) {
        if (!((String) this.friendlyNames.get(keyId)).equals("")) {
            ASN1EncodableVector attrValues = new ASN1EncodableVector();
            attrValues.add(new DERBMPString((String) this.friendlyNames.get(keyId)));
            Attribute friendlyName = new Attribute(PKCS9ObjectIdentifiers.pkcs_9_at_friendlyName, attrValues);

            return friendlyName;
        }
        return null;
    }

    /**
     * Derives a 20-byte HMAC-SHA1 key from the password, a fresh 20-byte salt and
     * macIterationCount under ID_MAC, then MACs the authSafe DER. The digest, salt and count are
     * stored so verifyMac can repeat the derivation.
     */
    public MacData createMacData(byte[] authSafeDerEncoded)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException {
        byte[] salt = new byte[20];
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

        random.nextBytes(salt);

        byte[] macKey = PKCS12.deriveKey(this.password, salt, PKCS12.ID_MAC, this.macIterationCount, 20);
        SecretKeySpec key = new SecretKeySpec(macKey, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1", Environment.getJCEProvider("HmacSHA1"));

        mac.init(key);
        byte[] result = mac.doFinal(authSafeDerEncoded);
        AlgorithmIdentifier digAlgorithm = AlgorithmIdentifier.getInstance("SHA1");
        DigestInfo digInfo = new DigestInfo(digAlgorithm, result);
        MacData macData = new MacData(digInfo, salt, this.macIterationCount);
        return macData;
    }

    /**
     * Recomputes the MAC with the salt and iteration count read from macData rather than this
     * object's settings, then compares it with the stored digest. The key is always 20 bytes and
     * the Mac is always HmacSHA1; the stored digest algorithm only names the key spec. A mismatch
     * returns false rather than throwing.
     */
    public boolean verifyMac(byte[] authSafeDerEncoded, MacData macData)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException {
        String macAlgorithm = "Hmac" + macData.getMac().getDigestAlgorithm().getString();
        byte[] digest = macData.getMac().getDigest().getOctets();
        int macIterationCount = macData.getIterations().getValue().intValue();
        byte[] salt = macData.getSalt().getOctets();
        byte[] macKey = PKCS12.deriveKey(this.password, salt, PKCS12.ID_MAC, macIterationCount, 20);
        SecretKeySpec key = new SecretKeySpec(macKey, macAlgorithm);
        Mac mac = Mac.getInstance("HmacSHA1", Environment.getJCEProvider("HmacSHA1"));

        mac.init(key);
        byte[] result = mac.doFinal(authSafeDerEncoded);
        return ByteUtil.equals(digest, result);
    }

    /**
     * Walks the ContentInfos in order. Data content is parsed directly as SafeContents;
     * encryptedData is first decrypted with the password; other content types are skipped. Order
     * matters because the key and certificate loaders pair entries against what was loaded
     * earlier.
     */
    public void loadAuthSafe(AuthenticatedSafe authSafe)
            throws ParsingException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        for (int i = 0; i < authSafe.size(); i++) {
            if (authSafe.get(i).getContentType().equals(CMSObjectIdentifiers.id_data)) {
                byte[] safeContentsDerEncoded = ASN1OctetString.getInstance(authSafe.get(i).getContent()).getOctets();
                this.loadSafeContents(SafeContents.getInstance(new ASN1InputStream(safeContentsDerEncoded).readObject()));
            } else if (authSafe.get(i).getContentType().equals(CMSObjectIdentifiers.id_encryptedData)) {
                byte[] safeContentsDerEncoded = this.decryptEncryptedData(EncryptedData.getInstance(authSafe.get(i).getContent()));
                this.loadSafeContents(SafeContents.getInstance(new ASN1InputStream(safeContentsDerEncoded).readObject()));
            }
        }
    }

    /**
     * Maps the PBE OID to a cipher and its key and IV lengths, derives both from the password and
     * the parameters' salt and count, and returns the decrypted DER of the inner SafeContents. An
     * unknown OID raises ParsingException. With a wrong password, the CBC ciphers can fail on
     * padding; RC4 has no padding to check.
     */
    public byte[] decryptEncryptedData(EncryptedData encryptedData)
            throws ParsingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        EncryptedContentInfo encryptedContentInfo = encryptedData.getEncryptedContentInfo();
        AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
        int keyLen = 0;
        int ivLen = 0;
        String cipherName = null;

        if (contentEncryptionAlgorithm.getAlgorithm().equals(PKCS12ObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)) {
            keyLen = 24;
            ivLen = 8;
            cipherName = "DESede/CBC";
        }
        if (contentEncryptionAlgorithm.getAlgorithm().equals(PKCS12ObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC)) {
            keyLen = 5;
            ivLen = 8;
            cipherName = "RC2/CBC";
        }
        if (contentEncryptionAlgorithm.getAlgorithm().equals(PKCS12ObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC)) {
            keyLen = 16;
            ivLen = 8;
            cipherName = "RC2/CBC";
        }
        if (contentEncryptionAlgorithm.getAlgorithm().equals(PKCS12ObjectIdentifiers.pbeWithSHAAnd40BitRC4)) {
            keyLen = 5;
            cipherName = "RC4/NONE";
        }
        if (contentEncryptionAlgorithm.getAlgorithm().equals(PKCS12ObjectIdentifiers.pbeWithSHAAnd128BitRC4)) {
            keyLen = 16;
            cipherName = "RC4/NONE";
        }
        if (cipherName == null) {
            throw new ParsingException("The " + contentEncryptionAlgorithm.getAlgorithm().getId() + " is not works.");
        }
        // The count and salt come from the file, not from iterationCount, so files written with
        // other settings still open.
        PKCS12PBEParams pbeParams = PKCS12PBEParams.getInstance(contentEncryptionAlgorithm.getParameters());
        int iterationCount = pbeParams.getIterations().getValue().intValue();
        byte[] salt = pbeParams.getSalt().getOctets();
        byte[] cipherText = encryptedContentInfo.getEncryptedContent().getOctets();
        byte[] keyBytes = PKCS12.deriveKey(this.password, salt, PKCS12.ID_KEY, iterationCount, keyLen);
        byte[] ivBytes = null;

        if (ivLen > 0) {
            ivBytes = PKCS12.deriveKey(this.password, salt, PKCS12.ID_IV, iterationCount, ivLen);
        }
        int pos = 0;

        while (pos < cipherName.length() && cipherName.charAt(pos) != '/') {
            pos++;
        }
        String algName = cipherName.substring(0, pos);
        SecretKeySpec secKey = new SecretKeySpec(keyBytes, algName);
        AlgorithmParameterSpec cipherSpec = null;

        if (ivBytes != null) {
            if (cipherName.equals("RC2/CBC")) {
                cipherSpec = new RC2ParameterSpec(keyLen * 8, ivBytes);
            } else {
                cipherSpec = new IvParameterSpec(ivBytes);
            }
        }
        String transformation = cipherName + (cipherName.equals("RC4/NONE") ? "/NoPadding" : "/PKCS5Padding");
        Cipher cipher = Cipher.getInstance(transformation, Environment.getJCEProvider(transformation));

        if (cipherSpec != null) {
            cipher.init(Cipher.DECRYPT_MODE, secKey, cipherSpec);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, secKey);
        }
        return cipher.doFinal(cipherText);
    }


    /**
     * Dispatches each bag by bag id; bags other than shrouded key, key and certificate bags are
     * ignored. Bags are handled in file order, which decides whether keys or certificates open the
     * index slots.
     */
    public void loadSafeContents(SafeContents safeContents)
            throws ParsingException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        for (int i = 0; i < safeContents.size(); i++) {
            SafeBag safeBag = safeContents.get(i);
            if (safeBag.getBagId().equals(PKCS12ObjectIdentifiers.PKCS8ShroudedKeyBag)) {
                this.loadShroudedKeyBag(safeBag);
            }
            if (safeBag.getBagId().equals(PKCS12ObjectIdentifiers.keyBag)) {
                this.loadKeyBag(safeBag);
            }
            if (safeBag.getBagId().equals(PKCS12ObjectIdentifiers.certBag)) {
                this.loadCertBag(safeBag);
            }
        }
    }


    /**
     * Accepts only X.509 certificate bags, and a bag with no attributes becomes a CA certificate.
     * Otherwise, if keys are already loaded, the certificate goes to every index whose key id
     * equals its localKeyId, or to caCerts when none matches. If no key is loaded yet, it opens a
     * new slot with its id and friendly name for later keys to fill.
     */
    public void loadCertBag(SafeBag safeBag)
            throws ParsingException {
        CertBag certBag = CertBag.getInstance(safeBag.getBagValue());

        if (!certBag.getCertId().equals(PKCS12ObjectIdentifiers.x509Certificate)) {
            throw new ParsingException("The certBag is not x509Certificate.");
        }

        Certificate certificate = Certificate.getInstance(certBag.getCertValue());
        X509Certificate cert = X509Certificate.getInstance(certificate.getDEREncoded());
        DEREncodableVector bagAttributes = safeBag.getBagAttributes();

        if (bagAttributes != null) {
            ASN1OctetString localKeyId = null;
            DERBMPString friendlyName = null;

            // When an attribute occurs more than once, the last occurrence wins, and only its
            // first value is read.
            for (int j = 0; j < bagAttributes.size(); j++) {
                Attribute attribute = Attribute.getInstance(bagAttributes.get(j));
                if (attribute.getAttrType().equals(PKCS9ObjectIdentifiers.pkcs_9_at_localKeyId)) {
                    localKeyId = ASN1OctetString.getInstance(attribute.getAttrValues().get(0));
                }
                if (attribute.getAttrType().equals(PKCS9ObjectIdentifiers.pkcs_9_at_friendlyName)) {
                    friendlyName = DERBMPString.getInstance(attribute.getAttrValues().get(0));
                }
            }
            // Keys were loaded first: attach the certificate to the key with the same local key id
            if (this.priKeys.size() > 0) {
                boolean matched = false;
                for (int j = 0; j < this.keyIds.size(); j++) {
                    if (((ASN1OctetString) this.keyIds.get(j)).equals(localKeyId)) {
                        // Pads certs with null so that slot j exists; certs can be shorter than
                        // keyIds when earlier keys have no certificate yet.
                        while (this.certs.size() <= j) {
                            this.certs.add(null);
                        }
                        this.certs.set(j, cert);
                        matched = true;
                        if (this.debug) {
                            StringUtils.logData(StringUtils.DEBUG_LEVEL, getClass(), "importPFX", "(OUT) Certs [" + j + "]", cert.getEncoded());
                        }
                    }
                }
                if (!matched) {
                    this.caCerts.add(cert);
                }
                // Returns without touching keyIds or friendlyNames: the slot and name came from
                // the key bag, and the certificate's own friendly name is not kept.
                return;
            }
            // No key yet, so the certificate opens slot keyIds.size(); its id is null when the bag
            // lacks a localKeyId.
            this.keyIds.add(localKeyId);

            if (friendlyName != null) {
                this.friendlyNames.add(friendlyName.getString());
            } else {
                this.friendlyNames.add("");
            }
            this.certs.add(cert);
        } else {
            this.caCerts.add(cert);
        }
    }

    /**
     * Handles an encrypted key bag. In shrouded mode the encrypted DER is kept as is and written
     * back unchanged. Otherwise it is decrypted with the password, the same way as
     * decryptEncryptedData, and parsed as PKCS8PrivateKeyInfo. Either way, addPrivateKeyBag places
     * it by local key id.
     */
    public void loadShroudedKeyBag(SafeBag safeBag)
            throws ParsingException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        EncryptedPrivateKeyInfo encryptedPrivateKeyInfo = EncryptedPrivateKeyInfo.getInstance(safeBag.getBagValue());

        if (this.shroudedKeyFormat) {
            this.addPrivateKeyBag(safeBag, safeBag.getBagValue().getDERObject().getEncoded());
        } else {
            AlgorithmIdentifier keyEncryptionAlgorithm = encryptedPrivateKeyInfo.getEncryptionAlgorithm();
            int keyLen = 0;
            int ivLen = 0;
            String cipherName = null;

            if (keyEncryptionAlgorithm.getAlgorithm().equals(PKCS12ObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)) {
                keyLen = 24;
                ivLen = 8;
                cipherName = "DESede/CBC";
            }
            if (keyEncryptionAlgorithm.getAlgorithm().equals(PKCS12ObjectIdentifiers.pbeWithSHAAnd40BitRC2_CBC)) {
                keyLen = 5;
                ivLen = 8;
                cipherName = "RC2/CBC";
            }
            if (keyEncryptionAlgorithm.getAlgorithm().equals(PKCS12ObjectIdentifiers.pbeWithSHAAnd128BitRC2_CBC)) {
                keyLen = 16;
                ivLen = 8;
                cipherName = "RC2/CBC";
            }
            if (keyEncryptionAlgorithm.getAlgorithm().equals(PKCS12ObjectIdentifiers.pbeWithSHAAnd40BitRC4)) {
                keyLen = 5;
                cipherName = "RC4/NONE";
            }
            if (keyEncryptionAlgorithm.getAlgorithm().equals(PKCS12ObjectIdentifiers.pbeWithSHAAnd128BitRC4)) {
                keyLen = 16;
                cipherName = "RC4/NONE";
            }
            if (cipherName == null) {
                throw new ParsingException("The " + keyEncryptionAlgorithm.getAlgorithm().getId() + " is not works.");
            }
            // Salt and count come from this bag's own parameters, so each key bag can use
            // different ones.
            PKCS12PBEParams pbeParams = PKCS12PBEParams.getInstance(keyEncryptionAlgorithm.getParameters());
            int iterationCount = pbeParams.getIterations().getValue().intValue();
            byte[] salt = pbeParams.getSalt().getOctets();
            byte[] cipherText = encryptedPrivateKeyInfo.getEncryptedData().getOctets();
            byte[] keyBytes = PKCS12.deriveKey(this.password, salt, PKCS12.ID_KEY, iterationCount, keyLen);
            byte[] ivBytes = null;

            if (ivLen > 0) {
                ivBytes = PKCS12.deriveKey(this.password, salt, PKCS12.ID_IV, iterationCount, ivLen);
            }
            int pos = 0;

            while (pos < cipherName.length() && cipherName.charAt(pos) != '/') {
                pos++;
            }
            String algName = cipherName.substring(0, pos);
            SecretKeySpec secKey = new SecretKeySpec(keyBytes, algName);
            AlgorithmParameterSpec cipherSpec = null;

            if (ivBytes != null) {
                if (cipherName.equals("RC2/CBC")) {
                    cipherSpec = new RC2ParameterSpec(keyLen * 8, ivBytes);
                } else {
                    cipherSpec = new IvParameterSpec(ivBytes);
                }
            }
            String transformation = cipherName + (cipherName.equals("RC4/NONE") ? "/NoPadding" : "/PKCS5Padding");
            Cipher cipher = Cipher.getInstance(transformation, Environment.getJCEProvider(transformation));

            if (cipherSpec != null) {
                cipher.init(Cipher.DECRYPT_MODE, secKey, cipherSpec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, secKey);
            }
            // The CBC ciphers remove PKCS5 padding here, so a wrong password can surface as
            // BadPaddingException.
            byte[] privateKeyInfoDerEncoded = cipher.doFinal(cipherText);
            PKCS8PrivateKeyInfo privateKeyInfo = PKCS8PrivateKeyInfo.getInstance(privateKeyInfoDerEncoded);
            this.addPrivateKeyBag(safeBag, privateKeyInfo);
        }
    }

    /**
     * Unencrypted key bags are stored as PKCS8PrivateKeyInfo even in shrouded mode, so
     * writeKeyBags encrypts them with keyCipher on export.
     */
    public void loadKeyBag(SafeBag safeBag)
            throws IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(safeBag.getBagValue());

        this.addPrivateKeyBag(safeBag, new PKCS8PrivateKeyInfo(privateKeyInfo));
    }

    /**
     * Places a key, either an encrypted byte array or a PKCS8PrivateKeyInfo, using its localKeyId
     * and friendlyName attributes. If certificates were loaded first, the key fills every slot
     * with a matching id, padding priKeys with null, and a key with no match is not stored.
     * Otherwise it opens a new slot with its id and name for later certificates to find.
     */
    public void addPrivateKeyBag(SafeBag safeBag, Object privateKeyInfo) {
        ASN1OctetString localKeyId = null;
        DERBMPString friendlyName = null;

        DEREncodableVector bagAttributes = safeBag.getBagAttributes();

        // The null check sits in the loop condition, so a bag without attributes leaves both
        // values null.
        for (int i = 0; bagAttributes != null && i < bagAttributes.size(); i++) {
            Attribute attribute = Attribute.getInstance(bagAttributes.get(i));
            if (attribute.getAttrType().equals(PKCS9ObjectIdentifiers.pkcs_9_at_localKeyId)) {
                localKeyId = ASN1OctetString.getInstance(attribute.getAttrValues().get(0));
            }
            if (attribute.getAttrType().equals(PKCS9ObjectIdentifiers.pkcs_9_at_friendlyName)) {
                friendlyName = DERBMPString.getInstance(attribute.getAttrValues().get(0));
            }
        }
        // Certificates were loaded first: attach the key to the certificate with the same local key id
        if (this.certs.size() > 0) {
            for (int i = 0; i < this.keyIds.size(); i++) {
                if (((ASN1OctetString) this.keyIds.get(i)).equals(localKeyId)) {
                    while (this.priKeys.size() <= i) {
                        this.priKeys.add(null);
                    }
                    this.priKeys.set(i, privateKeyInfo);
                }
            }
            // Returns without adding a name, because the certificate already supplied one when it
            // opened the slot.
            return;
        }
        this.keyIds.add(localKeyId);

        if (friendlyName != null) {
            this.friendlyNames.add(friendlyName.getString());
        } else {
            this.friendlyNames.add("");
        }
        this.priKeys.add(privateKeyInfo);
    }

    /**
     * Maps names of the form "SHAAnd" plus a suffix to the transformation prefix used here. For
     * example, "SHAAnd128BitRC4" gives "RC4/NONE" and sets encryptionStrength to "128Bit", while
     * triple DES names return "DESede/CBC" and leave the strength alone. Any other suffix, or a
     * name not starting with "SHAAnd", throws IllegalArgumentException.
     */
    public String parseAlgorithm(String oid) {
        if (oid.indexOf("SHAAnd") == 0) {
            // Strips the six-character prefix: "SHAAnd3DES/CBC" leaves "3DES/CBC".
            String name = oid.substring(6);

            if (name.equals("3DES/CBC")) {
                return "DESede/CBC";
            }
            if (name.equals("128BitRC4")) {
                this.encryptionStrength = "128Bit";
                return "RC4/NONE";
            }
            if (name.equals("40BitRC4")) {
                this.encryptionStrength = "40Bit";
                return "RC4/NONE";
            }
            if (name.equals("128BitRC2/CBC")) {
                this.encryptionStrength = "128Bit";
                return "RC2/CBC";
            }
            if (name.equals("40BitRC2/CBC")) {
                this.encryptionStrength = "40Bit";
                return "RC2/CBC";
            }
            if (name.equals("DESede/CBC")) {
                return name;
            }
            throw new IllegalArgumentException("The " + oid + " is not works.");
        }
        throw new IllegalArgumentException("The algorithm is wrong format.");
    }
}
