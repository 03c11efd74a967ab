/*
 * Holds SET elements in insertion order for getObjectAt and getObjects, but encodes them sorted by
 * their DER bytes. Two sets with the same members therefore encode the same, whatever order they
 * were added in.
 */
package com.soltato.jcaos.asn1;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/** SET (OF): DER writes its elements in ascending order of their encodings. */
public abstract class ASN1Set extends DERObject {
    final ArrayList<DEREncodable> set = new ArrayList<DEREncodable>();

    public static ASN1Set getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1Set)
            return (ASN1Set) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof ASN1Set)
            return (ASN1Set) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Implicit reading rebuilds the tagged contents as a SET, while a built explicit tag over a
     * non-set is wrapped in a one-element set.
     */
    public static ASN1Set getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x31));
    }

    public DEREncodable getObjectAt(int index) {
        return set.get(index);
    }

    public int size() {
        return set.size();
    }

    public Enumeration getObjects() {
        return Collections.enumeration(set);
    }

    protected void addObject(DEREncodable obj) {
        set.add(obj);
    }

    int getTag() {
        return 0x31;
    }

    /**
     * Each element is encoded, the encodings are sorted with compare and then joined; the stored
     * list itself is not reordered.
     */
    byte[] getContents() {
        ArrayList<byte[]> enc = new ArrayList<byte[]>();
        for (DEREncodable e : set)
            enc.add(e.getDERObject().getEncoded());
        enc.sort(ASN1Set::compare);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : enc)
            out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /**
     * Compares bytes as unsigned values, so 02 01 80 sorts after 02 01 05 even though 0x80 is
     * negative as a Java byte; when one encoding is a prefix of the other, the shorter comes
     * first.
     */
    private static int compare(byte[] a, byte[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (a[i] != b[i])
                return (a[i] & 0xff) - (b[i] & 0xff);
        }
        return a.length - b.length;
    }
}
