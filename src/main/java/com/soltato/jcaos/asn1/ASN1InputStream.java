/*
 * Parses BER or DER bytes held in memory into DERObjects. parse reads the identifier, length and
 * contents of one value, then build turns universal types into their DER classes, recursing
 * through new streams over the contents for SEQUENCE, SET and constructed OCTET STRING.
 * Non-universal tags become DERTaggedObjects that keep their raw contents for later explicit or
 * implicit reading. The position pos is the only state and advances through buf as values are
 * consumed.
 */
package com.soltato.jcaos.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** Reads DER (and BER with indefinite lengths) into DERObjects, one top-level value per readObject. */
public class ASN1InputStream {
    private final byte[] buf;
    private int pos;

    public ASN1InputStream(byte[] input) {
        this.buf = input;
    }

    /**
     * Drains the whole stream into memory first; reading stops at the first read that returns no
     * bytes.
     */
    public ASN1InputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; )
            out.write(b, 0, n);
        this.buf = out.toByteArray();
    }

    /** The next value, or null at the end of the input. */
    public DERObject readObject() {
        // At the end of input this returns null instead of failing, which is how callers and the
        // loops in build know the contents are used up.
        if (pos >= buf.length)
            return null;
        return parse();
    }

    public void close() {
    }

    /**
     * Every byte read goes through here, so running out of data mid-value raises an exception
     * instead of reading past the array.
     */
    private int next() {
        if (pos >= buf.length)
            throw new IllegalArgumentException("ASN.1 data is truncated");
        return buf[pos++] & 0xff;
    }

    private DERObject parse() {
        // The low five bits are the tag number, bit 0x20 marks a constructed value and the top two
        // bits give the class.
        int tag = next();
        int tagNo = tag & 0x1f;
        // High-tag-number form: base-128 digits follow, with the high bit set on all but the last,
        // so 1F 81 00 gives tag number 128.
        if (tagNo == 0x1f) {
            tagNo = 0;
            int b;
            do {
                b = next();
                tagNo = (tagNo << 7) | (b & 0x7f);
            } while ((b & 0x80) != 0);
        }
        int len = next();
        byte[] contents;
        // Indefinite length is allowed only on constructed values. Nested values are parsed until
        // the two zero end-of-contents octets, which are skipped, and the children are re-encoded
        // back to back as if a definite length had been given. Input without the terminator runs
        // into the truncation check in next.
        if (len == 0x80) {
            if ((tag & 0x20) == 0)
                throw new IllegalArgumentException("indefinite length on a primitive value");
            ArrayList<DERObject> parts = new ArrayList<DERObject>();
            while (!(pos + 1 < buf.length && buf[pos] == 0 && buf[pos + 1] == 0))
                parts.add(parse());
            pos += 2;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (DERObject p : parts) {
                byte[] e = p.getEncoded();
                out.write(e, 0, e.length);
            }
            contents = out.toByteArray();
        } else {
            // Long form: the low seven bits count the length octets, at most four, so 82 01 00
            // means a 256-byte value.
            if (len > 0x80) {
                int n = len & 0x7f;
                if (n > 4)
                    throw new IllegalArgumentException("ASN.1 length too long");
                len = 0;
                for (int i = 0; i < n; i++)
                    len = (len << 8) | next();
            }
            // Four length octets can overflow int into a negative value, so negative lengths are
            // rejected along with lengths longer than the bytes left.
            if (len < 0 || len > buf.length - pos)
                throw new IllegalArgumentException("ASN.1 length exceeds the data");
            contents = new byte[len];
            System.arraycopy(buf, pos, contents, 0, len);
            pos += len;
        }
        // Any class but universal becomes a tagged object that keeps the tag number, the
        // constructed bit and the undecoded contents.
        if ((tag & 0xc0) != 0)
            return new DERTaggedObject(tagNo, (tag & 0x20) != 0, contents);
        // For universal tags this keeps the constructed bit and the tag number, so build sees 0x24
        // for a constructed OCTET STRING.
        return build(tag & 0x3f | tagNo, contents);
    }

    /** Builds the universal type of the given identifier octet from its contents. */
    static DERObject build(int tag, byte[] c) {
        // Switches on the tag number alone; the constructed bit matters only for OCTET STRING, and
        // unlisted tags become DERUnknownTag with their contents untouched.
        switch (tag & 0x1f) {
            case 0x01: return new DERBoolean(c.length > 0 && c[0] != 0);
            case 0x02: return new DERInteger(c);
            // The first content octet counts the unused bits in the last byte and is passed apart
            // from the bit bytes.
            case 0x03:
                if (c.length == 0)
                    throw new IllegalArgumentException("empty BIT STRING");
                byte[] bits = new byte[c.length - 1];
                System.arraycopy(c, 1, bits, 0, bits.length);
                return new DERBitString(bits, c[0]);
            case 0x04:
                // A constructed OCTET STRING is a series of OCTET STRING segments whose octets are
                // joined into one value; a segment of another type fails the cast.
                if ((tag & 0x20) != 0) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ASN1InputStream in = new ASN1InputStream(c);
                    for (DERObject o; (o = in.readObject()) != null; ) {
                        byte[] b = ((ASN1OctetString) o).getOctets();
                        out.write(b, 0, b.length);
                    }
                    return new DEROctetString(out.toByteArray());
                }
                return new DEROctetString(c);
            case 0x05: return new DERNull();
            case 0x06: return new DERObjectIdentifier(c);
            case 0x0a: return new DEREnumerated(c);
            case 0x0c: return new DERUTF8String(c);
            // SEQUENCE and SET contents are parsed with a new stream until it is empty, keeping
            // elements in the order read, so contents 02 01 05 give a sequence holding INTEGER 5.
            case 0x10: {
                DERSequence s = new DERSequence();
                ASN1InputStream in = new ASN1InputStream(c);
                for (DERObject o; (o = in.readObject()) != null; )
                    s.addObject(o);
                return s;
            }
            case 0x11: {
                DERSet s = new DERSet();
                ASN1InputStream in = new ASN1InputStream(c);
                for (DERObject o; (o = in.readObject()) != null; )
                    s.addObject(o);
                return s;
            }
            case 0x13: return new DERPrintableString(c);
            case 0x14: return new DERT61String(c);
            case 0x16: return new DERIA5String(c);
            case 0x17: return new DERUTCTime(c);
            case 0x18: return new DERGeneralizedTime(c);
            case 0x1a: return new DERVisibleString(c);
            case 0x1e: return new DERBMPString(c);
            default: return new DERUnknownTag(tag, c);
        }
    }
}
