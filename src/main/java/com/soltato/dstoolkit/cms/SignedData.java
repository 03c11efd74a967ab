/*
 * Produces and checks attached CMS SignedData with BouncyCastle, always embedding the signer
 * certificate and a signingTime signed attribute. generate signs with a local key, and makeTBSData
 * then compose do the same in two calls. Those two share tbsCert, tbsAlg and signingTime, so both
 * builds encode the same signed attributes as long as the message is unchanged between them. Every
 * path ends in build, which requires setMessage first. verify overwrites message with the content
 * it finds.
 */
package com.soltato.dstoolkit.cms;

import com.soltato.dstoolkit.cert.X509Certificate;
import com.soltato.dstoolkit.crypto.Jca;
import com.soltato.dstoolkit.crypto.PrivateKey;
import com.soltato.dstoolkit.crypto.Signature;
import com.soltato.dstoolkit.exception.DSToolkitException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;

/**
 * CMS SignedData (RFC 5652) over the message, with the signer's certificate and the content
 * attached. makeTBSData and compose split signing for a key held elsewhere.
 */
public class SignedData {
    /** The signing type the caller asks for; every type gives attached SignedData. */
    private final int signType;
    /**
     * The content to sign; verify also overwrites it with the content it finds.
     */
    private byte[] message;
    /**
     * These three fields are set by makeTBSData and read by compose and External.
     */
    private X509Certificate tbsCert;
    private String tbsAlg;
    private Date signingTime;

    public SignedData() {
        this(0);
    }

    public SignedData(int signType) {
        this.signType = signType;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public byte[] getMessage() {
        return message;
    }

    public byte[] generate(X509Certificate cert, PrivateKey key) throws DSToolkitException {
        try {
            // The hash is the text before the first "WITH" (any case) in jcaName's name for the
            // certificate's signature algorithm.
            String issuerAlg = Signature.jcaName(cert.getSigAlgName());
            // A name with no "WITH" makes substring throw, which the catch below reports as a
            // failure.
            String hashAlg = issuerAlg.substring(0, issuerAlg.toUpperCase().indexOf("WITH"));
            // ECC is renamed ECDSA before joining, so hash "SHA256" with key "ECC" becomes
            // "SHA256withECDSA" before jcaName maps it.
            String alg = Signature.jcaName(hashAlg + "with" + cert.getSubjectPublicKeyInfo().getKeyAlg().replace("ECC", "ECDSA"));
            return build(cert, new JcaContentSignerBuilder(alg).build(Jca.toPrivate(key.getKey())), new Date());
        } catch (DSToolkitException e) {
            throw e;
        } catch (Exception e) {
            throw new DSToolkitException("Making the signed data is failed : " + e.getMessage());
        }
    }

    /** The DER of the signed attributes, the bytes an outside signer signs with the hash given (SHA1 or SHA256). */
    public byte[] makeTBSData(X509Certificate cert, String hashAlg) throws DSToolkitException {
        tbsCert = cert;
        // tbsAlg must be set before build, because External reads it for the algorithm identifier.
        tbsAlg = Signature.jcaName(hashAlg + "with" + cert.getSubjectPublicKeyInfo().getKeyAlg().replace("ECC", "ECDSA"));
        signingTime = new Date();
        // A signer with no signature only captures what BouncyCastle writes to it, the DER of the
        // signed attributes; the SignedData built here is thrown away.
        External signer = new External(null);
        build(cert, signer, signingTime);
        return signer.tbs.toByteArray();
    }

    /** The SignedData with the outside signature over makeTBSData's bytes. */
    public byte[] compose(byte[] signature) throws DSToolkitException {
        // Only makeTBSData sets tbsCert. The message must stay the same, or the messageDigest
        // attribute would differ from the bytes that were signed.
        if (tbsCert == null)
            throw new DSToolkitException("makeTBSData must be called first.");
        // Reusing the stored signingTime rebuilds the same signed attributes, so the outside
        // signature fits them.
        return build(tbsCert, new External(signature), signingTime);
    }

    private byte[] build(X509Certificate cert, ContentSigner signer, Date time) throws DSToolkitException {
        if (message == null)
            throw new DSToolkitException("The message is empty. You must input a value for it.");
        try {
            X509CertificateHolder holder = new X509CertificateHolder(cert.getCert());
            ASN1EncodableVector attrs = new ASN1EncodableVector();
            // signingTime is supplied explicitly so makeTBSData and compose can share it;
            // DefaultSignedAttributeTableGenerator adds contentType and messageDigest alongside
            // it.
            attrs.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(time))));
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(attrs)))
                    .build(signer, holder));
            // The signer certificate is embedded, and verify looks signers' certificates up inside
            // the data.
            gen.addCertificate(holder);
            // true encapsulates the message, so the output is always attached.
            return gen.generate(new CMSProcessableByteArray(message), true).getEncoded();
        } catch (Exception e) {
            throw new DSToolkitException("Making the signed data is failed : " + e.getMessage());
        }
    }

    /** Verifies every signer against its certificate in the data and keeps the content as the message. */
    public void verify(byte[] signedData) throws DSToolkitException {
        boolean valid;
        try {
            CMSSignedData sd = new CMSSignedData(signedData);
            Collection<SignerInformation> signers = sd.getSignerInfos().getSigners();
            // Data with no signers counts as invalid.
            valid = !signers.isEmpty();
            for (SignerInformation signer : signers) {
                Collection<X509CertificateHolder> certs = sd.getCertificates().getMatches(signer.getSID());
                // Each signer needs a matching certificate inside the data, and the first match is
                // used. One failing signer makes the whole result invalid, though the loop still
                // checks the rest.
                valid &= !certs.isEmpty() && signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certs.iterator().next()));
            }
            // The content is stored before the validity check, so message changes even when a
            // signature fails; data without encapsulated content sets it to null.
            message = sd.getSignedContent() == null ? null : (byte[]) sd.getSignedContent().getContent();
        } catch (Exception e) {
            throw new DSToolkitException("Invalid signed data format.");
        }
        // Checked outside the try, so this message is not replaced by the format error.
        if (!valid)
            throw new DSToolkitException("The signature of the signed data is not valid.");
    }

    /** A signer that records what is to be signed and answers with a signature made elsewhere. */
    private class External implements ContentSigner {
        /**
         * Receives the bytes BouncyCastle asks to be signed; makeTBSData returns them.
         */
        final ByteArrayOutputStream tbs = new ByteArrayOutputStream();
        private final byte[] signature;

        External(byte[] signature) {
            this.signature = signature;
        }

        public AlgorithmIdentifier getAlgorithmIdentifier() {
            // Reads tbsAlg, so an External works only after makeTBSData has set it.
            return new DefaultSignatureAlgorithmIdentifierFinder().find(tbsAlg);
        }

        public OutputStream getOutputStream() {
            return tbs;
        }

        public byte[] getSignature() {
            // While the bytes to sign are being captured there is no signature yet, so an empty
            // one lets the build finish.
            return signature != null ? signature : new byte[0];
        }
    }
}
