package com.soltato.jcaos.asn1;

/** BIT STRING: the bytes and the count of unused bits in the last one. */
public class DERBitString extends DERObject {
    protected byte[] data;
    protected int padBits;

    public DERBitString(byte[] data, int padBits) {
        this.data = data;
        this.padBits = padBits;
    }

    public DERBitString(byte[] data) {
        this(data, 0);
    }

    /** Named bits as in KeyUsage: bit 0 is the top bit of the first byte; trailing zero bits are dropped. */
    public DERBitString(int value) {
        int bytes = 0;
        for (int v = value; v != 0; v >>>= 8)
            bytes++;
        data = new byte[bytes];
        for (int i = 0; i < bytes; i++)
            data[i] = (byte) (value >>> (8 * i));
        int pad = 0;
        if (bytes > 0)
            for (int last = data[bytes - 1] & 0xff; (last & 1) == 0; last >>= 1)
                pad++;
        padBits = pad;
    }

    public DERBitString(DEREncodable obj) {
        this(obj.getDERObject().getEncoded(), 0);
    }

    public static DERBitString getInstance(Object obj) {
        if (obj == null || obj instanceof DERBitString)
            return (DERBitString) obj;
        if (obj instanceof DEREncodable && ((DEREncodable) obj).getDERObject() instanceof DERBitString)
            return (DERBitString) ((DEREncodable) obj).getDERObject();
        throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
    }

    public static DERBitString getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(explicit ? obj.getObject() : obj.getImplicit(0x03));
    }

    public byte[] getBytes() {
        return data;
    }

    public int getPadBits() {
        return padBits;
    }

    /** The first four bytes, byte i at bits 8*i (the inverse of the int constructor). */
    public int intValue() {
        int value = 0;
        for (int i = 0; i < data.length && i < 4; i++)
            value |= (data[i] & 0xff) << (8 * i);
        return value;
    }

    int getTag() {
        return 0x03;
    }

    byte[] getContents() {
        byte[] c = new byte[data.length + 1];
        c[0] = (byte) padBits;
        System.arraycopy(data, 0, c, 1, data.length);
        return c;
    }
}
