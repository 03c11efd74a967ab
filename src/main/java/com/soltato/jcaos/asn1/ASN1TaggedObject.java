package com.soltato.jcaos.asn1;

/**
 * A context-specific tagged value. One that is built holds its object and is tagged explicitly unless
 * told otherwise; one that is parsed holds its contents octets, read explicitly by getObject and
 * implicitly by the getInstance(tagged, false) of the expected type.
 */
public abstract class ASN1TaggedObject extends DERObject {
    int tagNo;
    boolean explicit = true;
    DEREncodable obj;
    byte[] raw;
    boolean constructed;

    public static ASN1TaggedObject getInstance(Object obj) {
        if (obj == null || obj instanceof ASN1TaggedObject)
            return (ASN1TaggedObject) obj;
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static ASN1TaggedObject getInstance(ASN1TaggedObject obj, boolean explicit) {
        if (explicit)
            return getInstance(obj.getObject());
        throw new IllegalArgumentException("implicitly tagged tagged object");
    }

    public int getTagNo() {
        return tagNo;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public boolean isEmpty() {
        return obj == null && (raw == null || raw.length == 0);
    }

    /** The tagged value read as an explicit tag. */
    public DERObject getObject() {
        if (obj != null)
            return obj.getDERObject();
        if (raw == null)
            return null;
        if (constructed)
            return new ASN1InputStream(raw).readObject();
        return new DEROctetString(raw);
    }

    /** The tagged value read as an implicit tag over the universal type of the given tag. */
    DERObject getImplicit(int universalTag) {
        if (raw != null)
            return ASN1InputStream.build(universalTag, raw);
        DERObject o = obj.getDERObject();
        if (explicit && universalTag == 0x30 && !(o instanceof ASN1Sequence))
            return new DERSequence(o);
        if (explicit && universalTag == 0x31 && !(o instanceof ASN1Set))
            return new DERSet(o);
        return o;
    }

    int getTag() {
        if (raw != null)
            return 0x80 | (constructed ? 0x20 : 0) | tagNo;
        if (obj == null || explicit)
            return 0xA0 | tagNo;
        return 0x80 | (obj.getDERObject().getTag() & 0x20) | tagNo;
    }

    byte[] getContents() {
        if (raw != null)
            return raw;
        if (obj == null)
            return new byte[0];
        DERObject o = obj.getDERObject();
        return explicit ? o.getEncoded() : o.getContents();
    }
}
