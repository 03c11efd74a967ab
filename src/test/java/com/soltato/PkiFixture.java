/*
 * Builds a certificate and an encrypted private key for PKI tests from one fresh RSA key pair. The
 * constructor signs the certificate with the subject's own key while naming ISSUER as issuer, so
 * no separate CA key exists. The subject alternative name holds identity data whose VID is a
 * double SHA-1 over IDN and RANDOM. encryptedKey puts the same RANDOM into the key's attributes,
 * so the key file and the certificate carry values that can be checked against each other.
 */
package com.soltato;

import com.soltato.jcaos.pkcs.PKCS8;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Date;

/**
 * An RSA user certificate made with BouncyCastle as a Korean CA would issue it, signed with its own key:
 * policy, key usage and the KISA identifyData (real name, VID of IDN and RANDOM); the key carries RANDOM.
 */
public class PkiFixture {
    public static final String POLICY = "1.2.410.200005.1.1.1";
    public static final String ISSUER = "C=KR,O=yessign,OU=AccreditedCA,CN=yessignCA Test";
    public static final String IDN = "8001011234567";
    /**
     * Twenty ASCII bytes, encoded as a BIT STRING both in the VID input and in the key attribute.
     */
    public static final byte[] RANDOM = "0123456789abcdefghij".getBytes();
    public final KeyPair keys;
    public final byte[] cert;

    /**
     * dn becomes the subject; validity starts one day (86400000 ms) before now and ends days from
     * now, so days of 0 or less gives a certificate already expired when used.
     */
    public PkiFixture(String dn, long days) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keys = g.generateKeyPair();
        long now = System.currentTimeMillis();
        // The serial is the current time in milliseconds, so two fixtures built in the same
        // millisecond share a serial.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(ISSUER), BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + days * 86400000L), new X500Name(dn), keys.getPublic());
        b.addExtension(Extension.certificatePolicies, false,
                new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))));
        // Marked critical, and allows only digital signature and non-repudiation.
        b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // VID is SHA-1 applied twice to the DER of SEQUENCE { PrintableString IDN, BIT STRING
        // RANDOM }, which gives 20 bytes.
        byte[] vid = sha1.digest(sha1.digest(new DERSequence(new ASN1Encodable[] { new DERPrintableString(IDN),
                new DERBitString(RANDOM) }).getEncoded()));
        // identifyData is SEQUENCE { UTF8String name, SEQUENCE { SEQUENCE { SEQUENCE { OCTET
        // STRING vid } } } }.
        DERSequence identifyData = new DERSequence(new ASN1Encodable[] { new DERUTF8String("홍길동"),
                new DERSequence(new DERSequence(new DERSequence(new DEROctetString(vid)))) });
        // Stored as an otherName under OID 1.2.410.200004.10.1.1, with identifyData explicitly
        // tagged [0].
        b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName,
                new DERSequence(new ASN1Encodable[] { new ASN1ObjectIdentifier("1.2.410.200004.10.1.1"),
                        new DERTaggedObject(true, 0, identifyData) }))));
        // Signed with SHA256withRSA using the subject's private key, so the certificate verifies
        // against its own public key.
        cert = b.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded();
    }

    /** The private key with RANDOM among its attributes, encrypted as an NPKI key file. */
    public byte[] encryptedKey(String password) throws Exception {
        // Splits the encoded key into algorithm and key material so it can be rebuilt together
        // with an attribute set.
        PrivateKeyInfo pki = PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded());
        DERSet attrs = new DERSet(new Attribute(new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3"),
                new DERSet(new DERBitString(RANDOM))));
        // PKCS8 encrypts the DER of the rebuilt PrivateKeyInfo under the password and returns the
        // encrypted bytes.
        return new PKCS8(password).encrypt(new PrivateKeyInfo(pki.getPrivateKeyAlgorithm(), pki.parsePrivateKey(), attrs).getEncoded());
    }
}
