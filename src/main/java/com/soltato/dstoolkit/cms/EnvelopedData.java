/*
 * Builds and opens CMS EnvelopedData with BouncyCastle. Recipients are added as certificates, and
 * generate encrypts the content under a freshly made key and records that key and its IV. process
 * finds the recipient entry that matches a certificate and decrypts with the private key. The
 * constructor's algorithm id selects both the content-cipher OID and the toolkit key name, and an
 * unknown id falls back to SEED in both. Recipients accumulate in one generator, so each generate
 * envelops for every certificate added so far.
 */
package com.soltato.dstoolkit.cms;

import com.soltato.dstoolkit.cert.X509Certificate;
import com.soltato.dstoolkit.crypto.Jca;
import com.soltato.dstoolkit.crypto.PrivateKey;
import com.soltato.dstoolkit.crypto.SecretKey;
import com.soltato.dstoolkit.exception.DSToolkitException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OutputEncryptor;

import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.io.ByteArrayInputStream;

/**
 * CMS EnvelopedData (RFC 5652): the content encrypted under a fresh key that is RSA-encrypted for
 * each recipient certificate. The cipher ids are those of Algorithm.code2id (SEED 48, 3DES 32,
 * ARIA 64, AES 80/82); SEED-CBC is the default.
 */
public class EnvelopedData {
    /**
     * One provider instance is passed explicitly to the builders and is not registered globally.
     */
    private static final Provider BC = new BouncyCastleProvider();
    private final int algorithm;
    /**
     * Collects a recipient info per addRecipient call; nothing ever removes them.
     */
    private final CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
    private SecretKey secretKey;

    public EnvelopedData() {
        // Id 48 selects SEED-CBC in both contentAlgorithm and keyAlgName.
        this(48, "CBC");
    }

    public EnvelopedData(int algorithm, String mode) {
        this.algorithm = algorithm;
    }

    /**
     * Ids 32, 64, 80 and 82 map to their CBC OIDs; every other id, 48 included, gives SEED-CBC.
     */
    private ASN1ObjectIdentifier contentAlgorithm() {
        switch (algorithm) {
            case 32: return CMSAlgorithm.DES_EDE3_CBC;
            case 64: return org.bouncycastle.asn1.nsri.NSRIObjectIdentifiers.id_aria128_cbc;
            case 80: return CMSAlgorithm.AES128_CBC;
            case 82: return CMSAlgorithm.AES256_CBC;
            default: return CMSAlgorithm.SEED_CBC;
        }
    }

    /** The toolkit's name of the content key's algorithm. */
    private String keyAlgName() {
        switch (algorithm) {
            case 32: return "3DES";
            case 64: return "ARIA";
            case 80: return "AES";
            case 82: return "AES256";
            default: return "SEED";
        }
    }

    /**
     * Re-parses the wrapped certificate's original bytes with the JCA X.509 factory, because the
     * BouncyCastle key-transport generator takes a JCA certificate.
     */
    private static java.security.cert.X509Certificate jcaCert(X509Certificate cert) throws Exception {
        return (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(cert.getCert()));
    }

    public void addRecipient(X509Certificate cert) throws DSToolkitException {
        try {
            // Any failure while parsing or building the recipient info is reported as an invalid
            // recipient certificate.
            generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(jcaCert(cert)));
        } catch (Exception e) {
            throw new DSToolkitException("The recipient certificate is not valid.");
        }
    }

    public byte[] generate(byte[] data) throws DSToolkitException {
        try {
            OutputEncryptor encryptor = new JceCMSContentEncryptorBuilder(contentAlgorithm()).setProvider(BC).build();
            // The key representation may be raw bytes or a JCA Key; both branches turn it into
            // encoded bytes for SecretKey.
            Object key = encryptor.getKey().getRepresentation();
            // The IV is read as an OCTET STRING from the content algorithm's parameters.
            byte[] iv = ASN1OctetString.getInstance(encryptor.getAlgorithmIdentifier().getParameters()).getOctets();
            // Stored before the content is encrypted, so getSecretKey returns this key even if the
            // generate call that follows fails.
            secretKey = new SecretKey(keyAlgName(), key instanceof byte[] ? (byte[]) key
                    : ((java.security.Key) key).getEncoded(), iv);
            return generator.generate(new CMSProcessableByteArray(data), encryptor).getEncoded();
        } catch (Exception e) {
            throw new DSToolkitException("Making the enveloped data is failed.");
        }
    }

    /** The content key and IV of the last generate. */
    public SecretKey getSecretKey() {
        // Null until the first generate; each generate replaces it.
        return secretKey;
    }

    /** Decrypts the content for the recipient that holds this certificate and key. */
    public byte[] process(byte[] envelopedData, X509Certificate cert, PrivateKey key) throws DSToolkitException {
        try {
            CMSEnvelopedData ed = new CMSEnvelopedData(envelopedData);
            X509CertificateHolder holder = new X509CertificateHolder(cert.getCert());
            // The first recipient whose identifier matches the certificate is decrypted with the
            // given key; the others are ignored.
            for (RecipientInformation r : ed.getRecipientInfos().getRecipients()) {
                if (r.getRID().match(holder))
                    return r.getContent(new JceKeyTransEnvelopedRecipient(Jca.toPrivate(key.getKey())).setProvider(BC));
            }
        } catch (Exception e) {
            throw new DSToolkitException("Decrypting the enveloped data is failed.");
        }
        // Reached only when parsing succeeded and no recipient matched; errors during decryption
        // are caught above and reported as a failed decryption.
        throw new DSToolkitException("The certificate is not a recipient of the enveloped data.");
    }
}
