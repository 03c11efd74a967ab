/*
 * Reads a DER SEQUENCE at start whose items are SETs (tag 49), each wrapping a SEQUENCE of an
 * attribute type and a string value. Values of four attribute types from AppLogger land in field1,
 * field2, value and group. Types match by raw bytes, and the following string is read by
 * readStringValue. Unknown types are skipped using the SET's own length. offset ends as the bytes
 * consumed from start.
 */
package app.crypto;

import app.quavefen.NetworkState;
import app.logging.AppLogger;
import app.cert.CertFormatter;
import app.timing.CryptoHelper2;

public final class KeyFieldParser {
    public int size;
    public CryptoHelper2 reader;
    public byte[] field1;
    public byte[][] group; // up to 10 entries
    public byte[] field2;
    public byte[] value;
    public int offset; // bytes consumed from the start position

    public KeyFieldParser(byte[] data, int start) throws DecodeException {
        reader = new CryptoHelper2();
        field1 = null;
        group = new byte[10][];
        field2 = null;
        value = null;
        size = 0;
        TlvElement elem = reader.readSequence(data, start);
        int end = elem.length;
        int contentStart = start + elem.offset;
        int pos = 0;

        do {
            int curPos = contentStart + pos;
            if(data[curPos]!=49) {
                throw new DecodeException(NetworkState.xorDecode(""));
            }
            elem = reader.readLength(data, curPos+1);
            // elem.offset now counts the tag byte too, so len starts as the whole SET's size, used
            // as is when no type matches.
            elem.offset=1 + elem.offset;
            int attrPos = curPos + elem.offset;
            int len = elem.offset + elem.length;

            attrPos += reader.readSequence(data, attrPos).offset;

            // findMismatch returning 0 is taken as a full match of the type bytes at attrPos.
            if(reader.findMismatch(AppLogger.valueAttributeType, 0, data, attrPos, AppLogger.valueAttributeType.length)==0) {
                int valuePos = attrPos + AppLogger.valueAttributeType.length;
                value = readStringValue(data, valuePos);
                // The 2 covers the string's tag and single length byte, so next is the first byte
                // after it, and len is measured from the SET's start.
                int next = value.length + 2 + valuePos;
                len = next - curPos;

            } else if(reader.findMismatch(AppLogger.field2AttributeType, 0, data, attrPos, AppLogger.field2AttributeType.length)==0) {
                int valuePos = attrPos + AppLogger.field2AttributeType.length;
                field2 = readStringValue(data, valuePos);
                int next = field2.length + 2 + valuePos;
                len = next - curPos;

            } else if(reader.findMismatch(AppLogger.groupAttributeType, 0, data, attrPos, AppLogger.groupAttributeType.length)==0) {
                int valuePos = attrPos + AppLogger.groupAttributeType.length;
                group[size] = readStringValue(data, valuePos);
                int next = group[size].length + 2 + valuePos;
                ++size;
                // A tenth group value is stored and then throws, so at most nine are accepted.
                if(size>= 10) {
                    throw new DecodeException(CertFormatter.decode(""));
                }
                len = next - curPos;
            } else {
                if(reader.findMismatch(AppLogger.field1AttributeType, 0, data, attrPos, AppLogger.field1AttributeType.length)==0) {
                    int valuePos = attrPos + AppLogger.field1AttributeType.length;
                    field1 = readStringValue(data, valuePos);
                    int next = field1.length + 2 + valuePos;
                    len = next - curPos;
                }
            }
            // pos is relative to contentStart; the loop also stops if it turns negative.
            pos += len;
        } while(pos<end && pos+0>=0);

        offset = contentStart + pos - start;

        // Joins the fields, each after a label, with commas: field1, every group entry, then
        // field2 and value.
        StringBuffer buffer=new StringBuffer();
        buffer.append(CertFormatter.decode(""));
        buffer.append(field1);
        buffer.append(',');
        int i=0;
        while(i < size) {
            buffer.append(BigIntMath.unscramble(""));
            buffer.append(group[i]);
            ++i;
            buffer.append(',');
        }

        buffer.append(CertFormatter.decode("")).append(field2).append(',').append(BigIntMath.unscramble("")).append(value).toString().getBytes();
    }

    public byte[] readStringValue(byte[] data, int pos) throws DecodeException {
        int size;
        // Both the tag byte and the length byte must lie inside data.
        if(pos < 0 || pos + 1 >= data.length) {
            throw new DecodeException(BigIntMath.unscramble(""));
        }
        // Tags 19 (PrintableString) and 12 (UTF8String) with a signed one-byte length; lengths
        // above 127 read negative and are rejected. E.g. 0x13 0x03 'a' 'b' 'c' returns three
        // bytes.
        if(data[pos] == 19 || data[pos] == 12) {
            ++pos;
            size = data[pos];
            ++pos;
            if(size < 0 || size > data.length - pos) {
                throw new DecodeException(BigIntMath.unscramble(""));
            }
            byte[] b = new byte[size];
            System.arraycopy(data, pos, b, 0, size);
            return b;
        }
        throw new DecodeException(BigIntMath.unscramble(""));
    }
}
