/*
 * Wraps the toolkit's ASN.1 certificate parser and turns its fields and extensions into the
 * strings the signing code displays and filters on. The constructor keeps both the parsed
 * certificate and the exact input bytes. Extension getters go through extension(), which decodes
 * one extension value into a DERObject. The URI getters walk that tree with uris. getRealName,
 * getSubjectAltName and verifyVID all start from identifyData, which finds the KISA identifyData
 * otherName in subjectAltName.
 */
package com.soltato.dstoolkit.cert;

import com.soltato.dstoolkit.crypto.PublicKey;
import com.soltato.dstoolkit.exception.DSToolkitException;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1OctetString;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1Set;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DEREncodableVector;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERPrintableString;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.asn1.DERString;

import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An X.509 certificate with the attribute texts the signing code shows and filters on. */
public class X509Certificate {
    /**
     * Maps signature-algorithm OIDs to the names getSigAlgName returns; an OID not in the map is
     * returned as its dotted text instead.
     */
    private static final Map<String, String> SIG_ALGS = new HashMap<String, String>();
    static {
        SIG_ALGS.put("1.2.840.113549.1.1.4", "md5WithRSAEncryption");
        SIG_ALGS.put("1.2.840.113549.1.1.5", "sha1WithRSAEncryption");
        SIG_ALGS.put("1.2.840.113549.1.1.11", "sha256WithRSAEncryption");
        SIG_ALGS.put("1.2.840.10045.4.1", "sha1WithECDSA");
        SIG_ALGS.put("1.2.840.10045.4.3.2", "sha256WithECDSA");
        SIG_ALGS.put("1.2.410.200004.1.21", "sha1WithKCDSA");
    }
    /**
     * Key usage names in bit order: index i tests bit i of the BIT STRING, so index 0 is mask 0x80
     * of the first byte and index 8 (decipherOnly) is mask 0x80 of the second byte.
     */
    private static final String[] KEY_USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
            "dataEncipherment", "keyAgreement", "keyCertSign", "crlSign", "encipherOnly", "decipherOnly" };
    /**
     * Type-id of the subjectAltName otherName that identifyData searches for.
     */
    private static final String ID_KISA_IDENTIFY_DATA = "1.2.410.200004.10.1.1";

    /**
     * The exact bytes given to the constructor; EnvelopedData and SignedData re-parse these with
     * other libraries through getCert.
     */
    private final byte[] encoded;
    private final com.soltato.jcaos.x509.X509Certificate cert;

    /**
     * Null input has its own message; any parse failure, whatever its cause, becomes "Invalid
     * certificate format." and the cause is dropped.
     */
    public X509Certificate(byte[] encoded) throws DSToolkitException {
        if (encoded == null)
            throw new DSToolkitException("The cert is empty. You must input a value for it.");
        try {
            cert = new com.soltato.jcaos.x509.X509Certificate(encoded);
        } catch (Exception e) {
            throw new DSToolkitException("Invalid certificate format.");
        }
        // Assigned only after a successful parse, so an instance never holds bytes the parser
        // rejected.
        this.encoded = encoded;
    }

    public byte[] getCert() {
        return encoded;
    }

    public int getVersion() {
        return cert.getVersion();
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    /** The DN as "cn=...,ou=...,o=...,c=kr" (RFC 2253 order, lower-case attribute names). */
    public String getIssuerDN() {
        return lowerKeys(cert.getIssuerDN().getName());
    }

    public String getSubjectDN() {
        return lowerKeys(cert.getSubjectDN().getName());
    }

    /**
     * Lower-cases each attribute type but leaves values untouched: "CN=Test,OU=Dept" becomes
     * "cn=Test,ou=Dept".
     */
    private static String lowerKeys(String dn) {
        StringBuilder sb = new StringBuilder();
        // The regex splits on commas that are not preceded by a backslash, so an escaped comma
        // inside a value stays within its RDN.
        for (String rdn : dn.split("(?<!\\\\),")) {
            int eq = rdn.indexOf('=');
            // substring(eq) keeps the '=' with the value, and the separator is added only after
            // the first RDN, so the result has no leading comma.
            sb.append(sb.length() > 0 ? "," : "").append(rdn.substring(0, eq).toLowerCase()).append(rdn.substring(eq));
        }
        return sb.toString();
    }

    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    /**
     * An ECKey is labelled ECC and sized by its curve order's bit length; any other key is
     * labelled RSA and sized by its modulus. A 2048-bit modulus gives "2048" and a 256-bit order
     * gives "256".
     */
    public PublicKey getSubjectPublicKeyInfo() throws DSToolkitException {
        try {
            java.security.PublicKey key = cert.getPublicKey();
            String alg = key instanceof ECKey ? "ECC" : "RSA";
            // A key that is neither RSAKey nor ECKey fails the ECKey cast, and the catch reports
            // that as an unsupported algorithm.
            int len = key instanceof RSAKey ? ((RSAKey) key).getModulus().bitLength()
                    : ((ECKey) key).getParams().getOrder().bitLength();
            return new PublicKey(alg, String.valueOf(len), cert.getSubjectPublicKeyInfo());
        } catch (Exception e) {
            throw new DSToolkitException("Not supported public key algorithm.");
        }
    }

    /** The signature algorithm as its OID name, e.g. "sha256WithRSAEncryption". */
    public String getSigAlgName() {
        // The lookup and the fallback both read getSigAlgOID, so an unmapped OID comes back as its
        // dotted form rather than null.
        String name = SIG_ALGS.get(cert.getSigAlgOID());
        return name != null ? name : cert.getSigAlgOID();
    }

    /**
     * Returns null when the certificate lacks the extension; otherwise it decodes the value bytes
     * into an ASN.1 object, which each caller casts to the structure it expects.
     */
    private DERObject extension(String oid) {
        byte[] v = cert.getExtensionValue(oid);
        return v == null ? null : new ASN1InputStream(v).readObject();
    }

    /** The URIs (GeneralName uniformResourceIdentifier) anywhere inside the value. */
    private static void uris(DERObject o, List<String> out) {
        // Recurses into every element of a SEQUENCE, so URIs nested at any depth are collected in
        // encoding order; node types other than SEQUENCE and tagged objects add nothing.
        if (o instanceof ASN1Sequence) {
            for (int i = 0; i < ((ASN1Sequence) o).size(); i++)
                uris(((ASN1Sequence) o).getObjectAt(i).getDERObject(), out);
        } else if (o instanceof ASN1TaggedObject) {
            ASN1TaggedObject t = (ASN1TaggedObject) o;
            // Bit 0x20 of the tag byte is the constructed flag. A primitive [6] is read as URI
            // text and other primitive tags are skipped. A constructed tagged object is re-read as
            // an implicit SEQUENCE and walked in turn.
            if ((t.getEncoded()[0] & 0x20) == 0) {
                if (t.getTagNo() == 6)
                    out.add(new String(ASN1OctetString.getInstance(t, false).getOctets()));
            } else {
                uris(ASN1Sequence.getInstance(t, false), out);
            }
        }
    }

    private String uriText(String oid) {
        DERObject ext = extension(oid);
        if (ext == null)
            return "";
        List<String> out = new ArrayList<String>();
        uris(ext, out);
        // Joins with commas and no spaces; an extension with no URIs gives "", the same result as
        // a missing extension.
        return String.join(",", out);
    }

    public String getAIA() {
        return uriText("1.3.6.1.5.5.7.1.1");
    }

    public String getCRLDP() {
        return uriText("2.5.29.31");
    }

    public String getAuthorityKeyID() {
        // Returns the [0] keyIdentifier as lower-case hex and ignores the other tagged fields; a
        // missing extension or no [0] gives "". Every element is cast to a tagged object.
        ASN1Sequence aki = (ASN1Sequence) extension("2.5.29.35");
        if (aki != null)
            for (int i = 0; i < aki.size(); i++)
                if (((ASN1TaggedObject) aki.getObjectAt(i)).getTagNo() == 0)
                    return Hex.toHexString(ASN1OctetString.getInstance((ASN1TaggedObject) aki.getObjectAt(i), false).getOctets());
        return "";
    }

    public String getSubjectKeyID() {
        DERObject ski = extension("2.5.29.14");
        // The subject key identifier is a bare OCTET STRING, so it is read untagged, unlike the
        // tagged field in getAuthorityKeyID.
        return ski == null ? "" : Hex.toHexString(ASN1OctetString.getInstance(ski).getOctets());
    }

    /** The key usage names, comma-separated. */
    public String getKeyUsage() {
        DERObject ku = extension("2.5.29.15");
        if (ku == null)
            return "";
        // getBytes gives the bit bytes without the unused-bits count, so bit i is bits[i/8] masked
        // with 0x80 >> (i%8). For a first byte 0xA0, bits 0 and 2 are set, giving
        // "digitalSignature, keyEncipherment".
        byte[] bits = DERBitString.getInstance(ku).getBytes();
        StringBuilder sb = new StringBuilder();
        // The i/8 < bits.length test stops at the end of the data, so a one-byte value never
        // reaches index 8.
        for (int i = 0; i < KEY_USAGES.length && i / 8 < bits.length; i++)
            if ((bits[i / 8] & (0x80 >> (i % 8))) != 0)
                sb.append(sb.length() > 0 ? ", " : "").append(KEY_USAGES[i]);
        return sb.toString();
    }

    /** The first policy: its OID when asked for, else the explicit text of its user notice. */
    public String getCertPolicy(boolean oid) {
        // Only the first PolicyInformation is read: its element 0 is the policy OID and element 1,
        // when present, is the qualifier sequence.
        ASN1Sequence policies = (ASN1Sequence) extension("2.5.29.32");
        if (policies == null || policies.size() == 0)
            return "";
        ASN1Sequence policy = ASN1Sequence.getInstance(policies.getObjectAt(0));
        if (oid)
            return DERObjectIdentifier.getInstance(policy.getObjectAt(0)).getId();
        // Each qualifier's value is checked. A SEQUENCE value (a UserNotice) yields its first
        // DERString element, which is explicitText because noticeRef is itself a SEQUENCE. A
        // non-sequence value is passed over, and if nothing matches the result is "".
        for (int i = 0; policy.size() > 1 && i < ASN1Sequence.getInstance(policy.getObjectAt(1)).size(); i++) {
            ASN1Sequence qualifier = ASN1Sequence.getInstance(ASN1Sequence.getInstance(policy.getObjectAt(1)).getObjectAt(i));
            DERObject value = qualifier.getObjectAt(1).getDERObject();
            if (value instanceof ASN1Sequence)
                for (int j = 0; j < ((ASN1Sequence) value).size(); j++)
                    if (((ASN1Sequence) value).getObjectAt(j) instanceof DERString)
                        return ((DERString) ((ASN1Sequence) value).getObjectAt(j)).getString();
        }
        return "";
    }

    /** The KISA identifyData of the subjectAltName: SEQ { realName, SEQ OF SEQ { VID SEQ { [0] hashAlg, OCTET STRING } } }. */
    private ASN1Sequence identifyData() {
        // Only otherName entries ([0]) are examined. The inner SEQUENCE of the first one whose
        // type-id matches is returned; a missing extension or no match gives null.
        ASN1Sequence san = (ASN1Sequence) extension("2.5.29.17");
        for (int i = 0; san != null && i < san.size(); i++) {
            ASN1TaggedObject gn = (ASN1TaggedObject) san.getObjectAt(i);
            if (gn.getTagNo() != 0)
                continue;
            // The [0] tag is implicit, so the OtherName SEQUENCE is read with explicit set to
            // false; its value sits under an explicit [0].
            ASN1Sequence other = ASN1Sequence.getInstance(gn, false);
            if (DERObjectIdentifier.getInstance(other.getObjectAt(0)).getId().equals(ID_KISA_IDENTIFY_DATA))
                return ASN1Sequence.getInstance(((ASN1TaggedObject) other.getObjectAt(1)).getObject());
        }
        return null;
    }

    public String getSubjectAltName() {
        ASN1Sequence san = (ASN1Sequence) extension("2.5.29.17");
        List<String> out = new ArrayList<String>();
        for (int i = 0; san != null && i < san.size(); i++) {
            ASN1TaggedObject gn = (ASN1TaggedObject) san.getObjectAt(i);
            // Keeps tags 1, 2 and 6, the string-valued GeneralName kinds, and decodes their octets
            // with the platform default charset.
            if (gn.getTagNo() == 1 || gn.getTagNo() == 2 || gn.getTagNo() == 6)
                out.add(new String(ASN1OctetString.getInstance(gn, false).getOctets()));
        }
        String realName = getRealName();
        // The real name, when present, goes first, so a real name N with one e-mail E gives "N,E".
        if (realName.length() > 0)
            out.add(0, realName);
        return String.join(",", out);
    }

    public String getRealName() {
        ASN1Sequence id = identifyData();
        // Element 0 of identifyData is the realName string; a certificate without identifyData
        // gives "".
        return id == null ? "" : ((DERString) id.getObjectAt(0)).getString();
    }

    /** Checks that the certificate's VID is h(h(SEQ { PrintableString idn, BIT STRING random })). */
    public void verifyVID(byte[] idn, byte[] random) throws DSToolkitException {
        ASN1Sequence id = identifyData();
        if (id == null)
            throw new DSToolkitException("The certificate has no VID.");
        // Goes from id[1], the SEQUENCE OF, to its first entry and then to that entry's first
        // element, the VID; only this first entry is ever checked.
        ASN1Sequence vid = ASN1Sequence.getInstance(ASN1Sequence.getInstance(ASN1Sequence.getInstance(id.getObjectAt(1)).getObjectAt(0)).getObjectAt(0));
        // SHA-1 is used unless the VID starts with a tagged hashAlg whose AlgorithmIdentifier OID
        // equals the one compared below, which selects SHA-256.
        String hash = "SHA-1";
        if (vid.getObjectAt(0) instanceof ASN1TaggedObject) {
            String alg = DERObjectIdentifier.getInstance(ASN1Sequence.getInstance(((ASN1TaggedObject) vid.getObjectAt(0)).getObject()).getObjectAt(0)).getId();
            if (alg.equals("2.16.840.1.101.3.4.2.1"))
                hash = "SHA-256";
        }
        // The virtual ID is taken as the last element, so it is found whether or not the optional
        // hashAlg comes before it.
        byte[] virtualId = ASN1OctetString.getInstance(vid.getObjectAt(vid.size() - 1)).getOctets();
        DEREncodableVector v = new DEREncodableVector();
        // idn becomes a PrintableString via the platform default charset and random a BIT STRING.
        // The DER of their SEQUENCE is hashed twice with the same MessageDigest, which each
        // digest() call resets.
        v.add(new DERPrintableString(new String(idn)));
        v.add(new DERBitString(random));
        try {
            MessageDigest md = MessageDigest.getInstance(hash);
            // A mismatch throws; returning normally is the only sign that the VID matched.
            if (!MessageDigest.isEqual(md.digest(md.digest(new DERSequence(v).getEncoded())), virtualId))
                throw new DSToolkitException("The VID does not match.");
        } catch (java.security.NoSuchAlgorithmException e) {
            // An unavailable hash algorithm is reported with the provider's own message.
            throw new DSToolkitException(e.getMessage());
        }
    }
}
