/*
 * OBJECT IDENTIFIER, tag 0x06, kept as dotted text and turned into base-128 numbers only when it
 * is encoded. The string constructor checks the shape of the text, and the byte constructor
 * rebuilds the text from contents octets, undoing what getContents writes.
 */
package com.soltato.jcaos.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/** OBJECT IDENTIFIER, held as its dotted text. */
public class DERObjectIdentifier extends DERObject {
    private final String id;

    public DERObjectIdentifier(String id) {
        // The pattern needs a first arc of 0, 1 or 2 and at least one more arc, so getContents can
        // always read arcs[1].
        if (id == null || !id.matches("[0-2](\\.\\d+)+"))
            throw new IllegalArgumentException("string " + id + " not an OID");
        this.id = id;
    }

    DERObjectIdentifier(byte[] c) {
        StringBuilder sb = new StringBuilder();
        BigInteger v = BigInteger.ZERO;
        boolean first = true;
        for (byte b : c) {
            // Each byte adds its low seven bits; a clear high bit ends the number.
            v = v.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
            if ((b & 0x80) == 0) {
                if (first) {
                    // The first number packs two arcs as 40*x+y: below 80, x is 0 or 1, and from
                    // 80 on x is 2 and y takes the rest, so 42 gives 1.2 and 85 gives 2.5.
                    int x = v.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : v.intValue() / 40;
                    sb.append(x).append('.').append(v.subtract(BigInteger.valueOf(x * 40L)));
                    first = false;
                } else {
                    sb.append('.').append(v);
                }
                v = BigInteger.ZERO;
            }
        }
        this.id = sb.toString();
    }

    public static DERObjectIdentifier getInstance(Object obj) {
        if (obj == null || obj instanceof DERObjectIdentifier)
            return (DERObjectIdentifier) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DERObjectIdentifier)
            return (DERObjectIdentifier) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static DERObjectIdentifier getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x06));
    }

    public String getId() {
        return id;
    }

    int getTag() {
        return 0x06;
    }

    byte[] getContents() {
        String[] arcs = id.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two arcs share one number, 40*first+second: 1.2.840 starts with 42.
        writeArc(out, new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])));
        for (int i = 2; i < arcs.length; i++)
            writeArc(out, new BigInteger(arcs[i]));
        return out.toByteArray();
    }

    private static void writeArc(ByteArrayOutputStream out, BigInteger v) {
        // This counts the 7-bit groups, at least one so that zero still writes a byte: 840 has 10
        // bits and becomes the two bytes 0x86 0x48.
        int n = Math.max(1, (v.bitLength() + 6) / 7);
        for (int i = n - 1; i >= 0; i--) {
            int b = v.shiftRight(7 * i).intValue() & 0x7f;
            // Every group except the last carries the continuation bit 0x80.
            out.write(i > 0 ? b | 0x80 : b);
        }
    }

    public String toString() {
        return id;
    }
}
