/*
 * Wraps a decoded PrivateKeyInfo sequence and reads its fields by position. Element 1 is the
 * AlgorithmIdentifier, element 2 the key, and an optional context-tagged element 3 the attributes.
 * getInstance checks only that elements 1 and 2 exist, so accessors can still throw runtime
 * exceptions on unusual content. getEncoded drops the attributes so getPrivateKey can pass the
 * result to the JCA KeyFactory, while getRandom searches those attributes.
 */
package com.soltato.jcaos.pkcs;

import com.soltato.jcaos.asn1.ASN1EncodableVector;
import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1Set;
import com.soltato.jcaos.asn1.ASN1TaggedObject;
import com.soltato.jcaos.asn1.DERBitString;
import com.soltato.jcaos.asn1.DERObject;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERSequence;
import com.soltato.jcaos.exception.ParsingException;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * A PKCS#8 PrivateKeyInfo. Korean certificate keys carry the VID random (the identifyData random
 * attribute) among its attributes.
 */
public class PKCS8PrivateKeyInfo {
    static final String ID_KISA_IDENTIFY_DATA_RANDOM = "1.2.410.200004.10.1.1.3";

    /**
     * Kept as parsed; getDEREncoded re-encodes it whole and getEncoded builds a three-element
     * copy.
     */
    private final ASN1Sequence info;

    private PKCS8PrivateKeyInfo(ASN1Sequence info) {
        this.info = info;
    }

    public static PKCS8PrivateKeyInfo getInstance(byte[] encoded) throws ParsingException {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(new ASN1InputStream(encoded).readObject());
            // version, algorithm and key are required
            ASN1Sequence.getInstance(seq.getObjectAt(1));
            seq.getObjectAt(2);
            return new PKCS8PrivateKeyInfo(seq);
        } catch (RuntimeException e) {
            throw new ParsingException("invalid PrivateKeyInfo: " + e.getMessage());
        }
    }

    public String getAlgorithm() {
        // The OID of the key algorithm, which getPrivateKey maps to a KeyFactory name.
        return DERObjectIdentifier.getInstance(ASN1Sequence.getInstance(info.getObjectAt(1)).getObjectAt(0)).getId();
    }

    /** The PrivateKeyInfo without its attributes, as java.security's PKCS8EncodedKeySpec takes it. */
    public byte[] getEncoded() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Copies version, algorithm and key; the attributes at index 3 are left out.
        for (int i = 0; i < 3; i++)
            v.add(info.getObjectAt(i));
        return new DERSequence(v).getEncoded();
    }

    /** The whole PrivateKeyInfo, attributes included. */
    public byte[] getDEREncoded() {
        return info.getEncoded();
    }

    public PrivateKey getPrivateKey() throws ParsingException {
        String oid = getAlgorithm();
        // Only the EC and DSA OIDs are told apart. Every other OID is tried as RSA, and a key that
        // RSA cannot read ends in the ParsingException below.
        String alg = oid.equals("1.2.840.10045.2.1") ? "EC" : oid.equals("1.2.840.10040.4.1") ? "DSA" : "RSA";
        try {
            return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(getEncoded()));
        } catch (Exception e) {
            throw new ParsingException("unsupported private key: " + oid);
        }
    }

    /** The VID random from the attributes, or null when the key has none. */
    public byte[] getRandom() {
        // Attributes are the implicitly tagged [0] SET at index 3; anything else there means there
        // is nothing to search.
        if (info.size() < 4 || !(info.getObjectAt(3) instanceof ASN1TaggedObject))
            return null;
        // false selects implicit tagging: the tag replaces the SET tag, so the tagged contents are
        // read again as a SET.
        ASN1Set attrs = ASN1Set.getInstance((ASN1TaggedObject) info.getObjectAt(3), false);
        for (int i = 0; i < attrs.size(); i++) {
            ASN1Sequence attr = ASN1Sequence.getInstance(attrs.getObjectAt(i));
            // Each Attribute is SEQUENCE { OID, SET OF values }. The first matching attribute
            // wins, and only its first value is read, as a BIT STRING.
            if (DERObjectIdentifier.getInstance(attr.getObjectAt(0)).getId().equals(ID_KISA_IDENTIFY_DATA_RANDOM)) {
                DERObject value = ASN1Set.getInstance(attr.getObjectAt(1)).getObjectAt(0).getDERObject();
                return DERBitString.getInstance(value).getBytes();
            }
        }
        return null;
    }
}
