/*
 * Keeps the elements of a SEQUENCE in insertion order and encodes them in that order under tag
 * 0x30. Subclasses add elements through addObject, and getInstance turns parsed or tagged values
 * back into a sequence.
 */
package com.soltato.jcaos.asn1;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/** SEQUENCE: an ordered list of encodables. */
public abstract class ASN1Sequence extends DERObject {
    final ArrayList<DEREncodable> seq = new ArrayList<DEREncodable>();

    /**
     * Null passes through, and a wrapper whose DER object is a sequence is unwrapped; anything
     * else raises IllegalArgumentException.
     */
    public static ASN1Sequence getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1Sequence)
            return (ASN1Sequence) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof ASN1Sequence)
            return (ASN1Sequence) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    /**
     * Implicit reading rebuilds the tagged contents as a SEQUENCE, while a built explicit tag over
     * a non-sequence is wrapped in a one-element sequence.
     */
    public static ASN1Sequence getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x30));
    }

    public DEREncodable getObjectAt(int index) {
        return seq.get(index);
    }

    public int size() {
        return seq.size();
    }

    public Enumeration getObjects() {
        return Collections.enumeration(seq);
    }

    /**
     * The order of these calls is the order of the encoding and of getObjectAt.
     */
    protected void addObject(DEREncodable obj) {
        seq.add(obj);
    }

    int getTag() {
        return 0x30;
    }

    /**
     * The contents are each element's full encoding back to back, so INTEGERs 1 and 2 give 02 01
     * 01 02 01 02.
     */
    byte[] getContents() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (DEREncodable e : seq) {
            byte[] b = e.getDERObject().getEncoded();
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }
}
