/*
 * Holds a Name as its ASN.1 SEQUENCE of RDN sets. getName renders it as text, looking up attribute
 * OIDs in the KEYS table and escaping values through valueText. isWithin compares the leading RDNs
 * of two names as DER objects, while equals and hashCode rely on the sequence's own equality. The
 * byte-array constructor parses without catching, so malformed input reaches the caller as a
 * runtime exception.
 */
package com.soltato.jcaos.x509;

import com.soltato.jcaos.asn1.ASN1InputStream;
import com.soltato.jcaos.asn1.ASN1Sequence;
import com.soltato.jcaos.asn1.ASN1Set;
import com.soltato.jcaos.asn1.DEREncodable;
import com.soltato.jcaos.asn1.DERObjectIdentifier;
import com.soltato.jcaos.asn1.DERString;
import org.bouncycastle.util.encoders.Hex;

import java.util.HashMap;
import java.util.Map;

/**
 * A distinguished name (the Name of a certificate). getName gives it as RFC 2253 text, last RDN first,
 * so a subscriber name reads "CN=...,OU=...,O=...,C=KR".
 */
public class X500Principal {
    /**
     * OIDs without an entry are printed in dotted form as their own key.
     */
    private static final Map<String, String> KEYS = new HashMap<String, String>();
    static {
        KEYS.put("2.5.4.3", "CN");
        KEYS.put("2.5.4.4", "SURNAME");
        KEYS.put("2.5.4.5", "SERIALNUMBER");
        KEYS.put("2.5.4.6", "C");
        KEYS.put("2.5.4.7", "L");
        KEYS.put("2.5.4.8", "ST");
        KEYS.put("2.5.4.9", "STREET");
        KEYS.put("2.5.4.10", "O");
        KEYS.put("2.5.4.11", "OU");
        KEYS.put("2.5.4.12", "T");
        KEYS.put("2.5.4.42", "GIVENNAME");
        KEYS.put("1.2.840.113549.1.9.1", "EMAILADDRESS");
        KEYS.put("0.9.2342.19200300.100.1.25", "DC");
        KEYS.put("0.9.2342.19200300.100.1.1", "UID");
    }

    private final ASN1Sequence name;

    public X500Principal(byte[] encoded) {
        this(ASN1Sequence.getInstance(new ASN1InputStream(encoded).readObject()));
    }

    X500Principal(ASN1Sequence name) {
        this.name = name;
    }

    public byte[] getEncoded() {
        return name.getEncoded();
    }

    public ASN1Sequence toASN1Name() {
        return name;
    }

    public String getName() {
        StringBuilder sb = new StringBuilder();
        // Walks RDNs from last to first, joining RDNs with ',' and the attributes of a
        // multi-valued RDN with '+'. For example, the name { C=KR, CN=x } gives "CN=x,C=KR".
        for (int i = name.size() - 1; i >= 0; i--) {
            ASN1Set rdn = ASN1Set.getInstance(name.getObjectAt(i));
            if (sb.length() > 0)
                sb.append(',');
            for (int j = 0; j < rdn.size(); j++) {
                ASN1Sequence atv = ASN1Sequence.getInstance(rdn.getObjectAt(j));
                String oid = DERObjectIdentifier.getInstance(atv.getObjectAt(0)).getId();
                String key = KEYS.containsKey(oid) ? KEYS.get(oid) : oid;
                if (j > 0)
                    sb.append('+');
                sb.append(key).append('=').append(valueText(atv.getObjectAt(1)));
            }
        }
        return sb.toString();
    }

    private static String valueText(DEREncodable value) {
        // A value that is not a string type is written as '#' followed by the hex of its full DER
        // encoding, tag and length included.
        Object v = value.getDERObject();
        if (!(v instanceof DERString))
            return "#" + new String(Hex.encode(value.getDERObject().getEncoded()));
        String s = ((DERString) v).getString();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Escapes the RFC 2253 special characters anywhere, a leading space or '#', and a
            // trailing space. For example, "a,b" becomes "a\,b" and " x" becomes "\ x".
            if (",+\"\\<>;=".indexOf(c) >= 0 || (i == 0 && (c == ' ' || c == '#')) || (i == s.length() - 1 && c == ' '))
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }

    /** True when this name is the given name or lies below it (it starts with all of its RDNs). */
    public boolean isWithin(X500Principal parent) {
        // A parent with more RDNs than this name cannot be a prefix of it; a parent with no RDNs
        // matches every name.
        if (parent.name.size() > name.size())
            return false;
        // Compares RDN by RDN from index 0, the first RDN in the encoding, which getName prints
        // last.
        for (int i = 0; i < parent.name.size(); i++)
            if (!parent.name.getObjectAt(i).getDERObject().equals(name.getObjectAt(i).getDERObject()))
                return false;
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof X500Principal && name.equals(((X500Principal) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return getName();
    }
}
