/*
 * Walks a DER structure from byte 0 without keeping its contents: an outer SEQUENCE of entries,
 * each a SEQUENCE with an OID and, when bytes remain, nested attributes, each an OID then a value
 * tagged 22 (IA5String) or 48 (SEQUENCE). Any other value tag, or a negative position, throws
 * DecodeException. Each element's offset from the helper reader is added to the current position
 * as its header size.
 */
package app.crypto;

import app.quavefen.NetworkState;
import app.timing.CryptoHelper2;

public final class DerSequenceReader {
    public CryptoHelper2 reader = new CryptoHelper2();

    public DerSequenceReader(byte[] data) throws DecodeException  {
        // end is the outer content length; the loop runs until pos reaches the outer header size
        // plus end.
        TlvElement elem = reader.readSequence(data, 0);
        int end = elem.length;
        int pos = elem.offset + 0;

        do {
            TlvElement entry = reader.readSequence(data, pos);
            int entryLength = entry.length;
            int offset = entry.offset + pos;
            TlvElement oid = reader.readObjectIdentifier(data, offset);
            byte[] value = new byte[oid.length];
            System.arraycopy(oid.value, 0, value, 0, oid.length);
            offset += oid.offset;
            int consumed = offset - pos;

            // Bytes left in the entry after the OID mean attributes follow.
            if(consumed < entry.offset + entryLength) {
                TlvElement set = reader.readSequence(data, offset);
                offset += set.offset;
                do {
                    int attrPos = reader.readSequence(data, offset).offset + offset;
                    TlvElement attrOid = reader.readObjectIdentifier(data, attrPos);
                    byte[] attrType = new byte[attrOid.length];
                    System.arraycopy(attrOid.value, 0, attrType, 0, attrOid.length);
                    int valuePos = attrPos + attrOid.offset;
                    int tag = data[valuePos] & 0xff;
                    int valueEnd;

                    switch(tag) {
                        case 22: {
                            int lengthPos = valuePos + 1;
                            if(data[valuePos]!=22) {
                                throw new DecodeException(NetworkState.xorDecode(""));
                            }
                            TlvElement str = reader.readLength(data, lengthPos);
                            int contentPos = lengthPos + str.offset;
                            int len = str.length;
                            // Bounds are checked before copying, so an oversized length fails with
                            // DecodeException rather than an array error.
                            if(len < 0 || contentPos < 0 || contentPos > data.length || len > data.length - contentPos) {
                                throw new DecodeException(BigIntMath.unscramble(""));
                            }
                            str.value = new byte[len];
                            System.arraycopy(data, contentPos, str.value, 0, len);
                            int strLength = str.length;
                            // str.offset becomes the whole element's size from valuePos; e.g.
                            // valuePos 10, a one-byte length field and length 5 give contentPos
                            // 12, offset 7, valueEnd 17.
                            str.offset = contentPos + strLength - valuePos;
                            byte[] strValue = new byte[strLength];
                            System.arraycopy(str.value, 0, strValue, 0, strLength);
                            valueEnd = str.offset + valuePos;
                            break;
                        }

                        case 48: {
                            TlvElement seq = reader.readSequence(data, valuePos);
                            valueEnd = seq.offset + valuePos + seq.length;
                            break;
                        }

                        default:
                            throw new DecodeException(BigIntMath.unscramble(""));
                    }

                    offset = valueEnd;
                    // Int overflow from large lengths can turn a position negative, which ends
                    // decoding.
                    if(offset < 0) {
                        throw new DecodeException(MessageDecoder.decode(""));
                    }
                    consumed = offset - pos;
                } while(consumed < set.offset + entryLength);
            }
            pos += consumed;
            if(pos < 0) {
                throw new DecodeException(BigIntMath.unscramble(""));
            }
        } while(pos + 0 < elem.offset + end);
    }
}
