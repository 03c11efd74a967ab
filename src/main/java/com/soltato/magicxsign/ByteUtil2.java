package com.soltato.magicxsign;

/** Byte helpers of the signing code: one-level DER reading, slicing and hex text. */
final class ByteUtil2 {
    private ByteUtil2() {
    }

    /** The value of the first TLV of the input; end[0] is set to the offset just after that TLV. */
    static byte[] decodeAsn(byte[] tlv, int[] end) throws MagicXSign_Exception {
        if (tlv == null || tlv.length < 2)
            throw new MagicXSign_Exception("Invalid ASN.1 data", 1013);
        int pos = 1;
        int len = tlv[pos++] & 0xff;
        if (len > 0x80) {
            int n = len & 0x7f;
            if (pos + n > tlv.length)
                throw new MagicXSign_Exception("Invalid ASN.1 length", 1013);
            len = 0;
            for (int i = 0; i < n; i++)
                len = (len << 8) | (tlv[pos++] & 0xff);
        }
        if (len < 0 || pos + len > tlv.length)
            throw new MagicXSign_Exception("Invalid ASN.1 length", 1013);
        end[0] = pos + len;
        return subBytes(tlv, pos, len);
    }

    static byte[] subBytes(byte[] b, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(b, offset, out, 0, length);
        return out;
    }

    /** The first length bytes as upper-case hex. */
    static String toHex(byte[] b, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++)
            sb.append(String.format("%02X", b[i] & 0xff));
        return sb.toString();
    }

    /** A GPKI common name that is no person's: a server certificate ("SVR..."), filed as certificate type 2. */
    static boolean isSpecialCn(String cn) {
        return cn != null && cn.toUpperCase().startsWith("SVR");
    }
}
