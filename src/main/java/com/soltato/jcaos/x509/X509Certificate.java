/*
 * Parses a certificate once in the constructor. It keeps the raw bytes, the TBSCertificate
 * sequence, the signature algorithm OID, the signature bits, and a map from extension OID to
 * extension contents. It also records whether the optional version field is present. Accessors
 * read TBS fields by position relative to idx, so every index shifts by one in a v1 certificate.
 * verify picks a JCA Signature through getSigAlgName and checks it over the re-encoded TBS.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERBoolean;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERGeneralizedTime;
import com.soltato.jcaos.asn1.DERInteger;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERUTCTime;
import com.soltato.jcaos.exception.ParsingException;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** An X.509 certificate read from its DER encoding. */
public class X509Certificate {
    /**
     * Maps OIDs to JCA signature names. For an unlisted algorithm getSigAlgName returns the OID,
     * Signature.getInstance rejects it, and verify returns false.
     */
    static final Map<String, String> SIG_ALGS = new HashMap<String, String>();
    static {
        SIG_ALGS.put("1.2.840.113549.1.1.4", "MD5withRSA");
        SIG_ALGS.put("1.2.840.113549.1.1.5", "SHA1withRSA");
        SIG_ALGS.put("1.2.840.113549.1.1.11", "SHA256withRSA");
        SIG_ALGS.put("1.2.840.113549.1.1.12", "SHA384withRSA");
        SIG_ALGS.put("1.2.840.113549.1.1.13", "SHA512withRSA");
        SIG_ALGS.put("1.2.840.10045.4.1", "SHA1withECDSA");
        SIG_ALGS.put("1.2.840.10045.4.3.2", "SHA256withECDSA");
        SIG_ALGS.put("1.2.840.10045.4.3.3", "SHA384withECDSA");
        SIG_ALGS.put("1.2.840.10040.4.3", "SHA1withDSA");
        SIG_ALGS.put("1.2.410.200004.1.21", "SHA1withKCDSA");
    }

    private final byte[] encoded;
    private final ASN1Sequence tbs;
    private final String sigAlgOid;
    private final byte[] signature;
    private final int version;
    /**
     * Offset of the serial number in the TBS: 1 when the [0] version tag is present, else 0. The
     * signature algorithm is at idx+1, issuer at idx+2, validity at idx+3, subject at idx+4 and
     * subject public key info at idx+5.
     */
    private final int idx;
    /**
     * Keyed by dotted extension OID; when an OID repeats, the last value is kept.
     */
    private final Map<String, byte[]> extensions = new HashMap<String, byte[]>();

    public X509Certificate(byte[] encoded) throws ParsingException {
        try {
            // Stored without copying, while getEncoded hands out clones.
            this.encoded = encoded;
            ASN1Sequence cert = ASN1Sequence.getInstance(new ASN1InputStream(encoded).readObject());
            tbs = ASN1Sequence.getInstance(cert.getObjectAt(0));
            sigAlgOid = DERObjectIdentifier.getInstance(ASN1Sequence.getInstance(cert.getObjectAt(1)).getObjectAt(0)).getId();
            signature = DERBitString.getInstance(cert.getObjectAt(2)).getBytes();
            if (tbs.getObjectAt(0) instanceof ASN1TaggedObject) {
                // The version INTEGER holds the version minus one, so a stored 2 means version 3.
                version = DERInteger.getInstance(((ASN1TaggedObject) tbs.getObjectAt(0)).getObject()).intValue() + 1;
                idx = 1;
            } else {
                version = 1;
                idx = 0;
            }
            // Fields after subject public key info are the optional tagged items. Each is cast to
            // a tagged object, and only tag [3], the extensions, is read.
            for (int i = idx + 6; i < tbs.size(); i++) {
                ASN1TaggedObject t = (ASN1TaggedObject) tbs.getObjectAt(i);
                if (t.getTagNo() != 3)
                    continue;
                // true selects explicit tagging: the tag wraps a complete SEQUENCE of Extension.
                ASN1Sequence exts = ASN1Sequence.getInstance(t, true);
                for (int j = 0; j < exts.size(); j++) {
                    ASN1Sequence ext = ASN1Sequence.getInstance(exts.getObjectAt(j));
                    // Extension is SEQUENCE { OID, critical BOOLEAN optional, OCTET STRING }.
                    // Taking the last element skips the critical flag whether or not it is
                    // present. The map stores the OCTET STRING contents, the DER of the extension
                    // value.
                    DEREncodable value = ext.getObjectAt(ext.size() - 1);
                    extensions.put(DERObjectIdentifier.getInstance(ext.getObjectAt(0)).getId(),
                            ASN1OctetString.getInstance(value).getOctets());
                }
            }
        } catch (RuntimeException e) {
            throw new ParsingException("invalid certificate: " + e.getMessage());
        }
    }

    public static X509Certificate getInstance(byte[] encoded) throws ParsingException {
        return new X509Certificate(encoded);
    }

    public byte[] getEncoded() {
        // A copy, so changes to the returned array do not reach the held bytes.
        return encoded.clone();
    }

    public byte[] getTBSCertificate() {
        // Re-encodes the parsed sequence; verify checks the signature over these bytes.
        return tbs.getEncoded();
    }

    public int getVersion() {
        return version;
    }

    public BigInteger getSerialNumber() {
        return DERInteger.getInstance(tbs.getObjectAt(idx)).getValue();
    }

    public String getSigAlgOID() {
        return sigAlgOid;
    }

    /** The JCA name of the signature algorithm ("SHA256withRSA"), or its OID when unknown. */
    public String getSigAlgName() {
        String name = SIG_ALGS.get(sigAlgOid);
        return name != null ? name : sigAlgOid;
    }

    public byte[] getSignature() {
        return signature.clone();
    }

    public X500Principal getIssuerDN() {
        return new X500Principal(ASN1Sequence.getInstance(tbs.getObjectAt(idx + 2)));
    }

    public X500Principal getSubjectDN() {
        return new X500Principal(ASN1Sequence.getInstance(tbs.getObjectAt(idx + 4)));
    }

    public Date getNotBefore() {
        return time(0);
    }

    public Date getNotAfter() {
        return time(1);
    }

    private Date time(int i) {
        // Validity is SEQUENCE { notBefore, notAfter }, each either a UTCTime or a
        // GeneralizedTime; any other type fails the cast.
        DERObject t = ASN1Sequence.getInstance(tbs.getObjectAt(idx + 3)).getObjectAt(i).getDERObject();
        return t instanceof DERUTCTime ? ((DERUTCTime) t).getDate() : ((DERGeneralizedTime) t).getDate();
    }

    public byte[] getSubjectPublicKeyInfo() {
        return tbs.getObjectAt(idx + 5).getDERObject().getEncoded();
    }

    public PublicKey getPublicKey() throws ParsingException {
        byte[] spki = getSubjectPublicKeyInfo();
        // The algorithm OID is the first element of the AlgorithmIdentifier that opens
        // SubjectPublicKeyInfo. As in PKCS8PrivateKeyInfo, only EC and DSA are told apart, and
        // every other OID is tried as RSA.
        String oid = DERObjectIdentifier.getInstance(ASN1Sequence.getInstance(
                ASN1Sequence.getInstance(tbs.getObjectAt(idx + 5)).getObjectAt(0)).getObjectAt(0)).getId();
        String alg = oid.equals("1.2.840.10045.2.1") ? "EC" : oid.equals("1.2.840.10040.4.1") ? "DSA" : "RSA";
        try {
            return KeyFactory.getInstance(alg).generatePublic(new X509EncodedKeySpec(spki));
        } catch (Exception e) {
            throw new ParsingException("unsupported public key: " + oid);
        }
    }

    /** The contents of the extension with this OID, or null. */
    public byte[] getExtensionValue(String oid) {
        return extensions.get(oid);
    }

    public X509CertificatePolicies getCertificatePolicies() throws ParsingException {
        byte[] v = extensions.get("2.5.29.32");
        // null when the certificate has no certificatePolicies extension; a present but malformed
        // value throws ParsingException.
        return v == null ? null : new X509CertificatePolicies(v);
    }

    /** The basicConstraints path length, Integer.MAX_VALUE for a CA without one, -1 for an end entity. */
    public int getBasicConstraints() {
        byte[] v = extensions.get("2.5.29.19");
        if (v == null)
            return -1;
        // BasicConstraints is SEQUENCE { cA BOOLEAN DEFAULT FALSE, pathLen INTEGER OPTIONAL }. cA
        // true with pathLen 0 returns 0, cA true alone returns Integer.MAX_VALUE, and an empty
        // sequence returns -1.
        ASN1Sequence bc = ASN1Sequence.getInstance(new ASN1InputStream(v).readObject());
        if (bc.size() == 0 || !(bc.getObjectAt(0) instanceof DERBoolean) || !((DERBoolean) bc.getObjectAt(0)).isTrue())
            return -1;
        return bc.size() > 1 ? DERInteger.getInstance(bc.getObjectAt(1)).intValue() : Integer.MAX_VALUE;
    }

    public boolean verify(PublicKey key) {
        try {
            // Every failure is reported as false rather than thrown, from an unknown algorithm
            // name to a key of the wrong type to a malformed signature.
            Signature s = Signature.getInstance(getSigAlgName());
            s.initVerify(key);
            s.update(getTBSCertificate());
            return s.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    public void checkValidity() throws ParsingException {
        checkValidityAt(new Date());
    }

    public void checkValidityAt(Date date) throws ParsingException {
        // Both bounds are inclusive: a date equal to notBefore or notAfter passes.
        if (date.before(getNotBefore()) || date.after(getNotAfter()))
            throw new ParsingException("certificate is not valid at " + date);
    }
}
