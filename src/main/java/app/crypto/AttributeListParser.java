/*
 * Walks a DER sequence of entries from a given offset and records how many bytes the whole list
 * spans. Each entry's first bytes are compared against eight fixed prefixes held on AppLogger. A
 * matched entry is read as an octet string, and six of the prefixes also allow a boolean before
 * it. An unmatched entry is skipped by its stated length. The constructor does all the work,
 * leaving the span in endOffset.
 */
package app.crypto;

import app.logging.AppLogger;
import app.timing.CryptoHelper2;

public final class AttributeListParser {

    /**
     * Bytes from start to where the loop stopped, including the list's own header.
     * CertificateParser.elementLength adds it to the content start to step past the list.
     */
    public int endOffset;

    public CryptoHelper2 reader;

    public AttributeListParser(byte[] data, int start) throws DecodeException {
        this.reader = new CryptoHelper2();
        // For sequences, offset is the header size, so pos lands on the first entry while
        // listLength counts only the content.
        TlvElement list = this.reader.readSequence(data, start);
        int listLength = list.length;
        int pos = list.offset + start;

        int consumed;
        do {
            // Only the entry header is skipped, so next points at the entry's first inner bytes,
            // which the prefix tests compare against; a zero from findMismatch counts as a match.
            TlvElement entry = this.reader.readSequence(data, pos);
            int next = entry.offset + pos;
            if (this.reader.findMismatch(AppLogger.SET_TAG_A, 0, data, next, AppLogger.SET_TAG_A.length) == 0) {
                next += AppLogger.SET_TAG_A.length;
                TlvElement value = this.reader.readOctetString(data, next);
                byte[] copy = new byte[value.value.length];
                System.arraycopy(value.value, 0, copy, 0, value.value.length);
                next += value.offset;
            } else if (this.reader.findMismatch(AppLogger.SET_TAG_B, 0, data, next, AppLogger.SET_TAG_B.length) == 0) {
                next += AppLogger.SET_TAG_B.length;
                TlvElement value = this.reader.readOctetString(data, next);
                byte[] copy = new byte[value.value.length];
                System.arraycopy(value.value, 0, copy, 0, value.value.length);
                next += value.offset;
            } else if (this.reader.findMismatch(AppLogger.CTX_TAG_A, 0, data, next, AppLogger.CTX_TAG_A.length) == 0) {
                next += AppLogger.CTX_TAG_A.length;
                // skip an optional boolean (critical flag)
                if (data[next] == 1) {
                    // The tag byte is read without a bounds check, so a list ending right after
                    // the prefix throws ArrayIndexOutOfBoundsException rather than
                    // DecodeException; 1 is the DER BOOLEAN tag.
                    TlvElement flag = this.reader.readBoolean(data, next);
                    next += flag.offset;
                }

                // Adding value.offset is what moves next past the whole octet string, header and
                // contents.
                TlvElement value = this.reader.readOctetString(data, next);
                byte[] copy = new byte[value.value.length];
                System.arraycopy(value.value, 0, copy, 0, value.value.length);
                next += value.offset;
            } else if (this.reader.findMismatch(AppLogger.CTX_TAG_B, 0, data, next, AppLogger.CTX_TAG_B.length) == 0) {
                next += AppLogger.CTX_TAG_B.length;
                if (data[next] == 1) {
                    TlvElement flag = this.reader.readBoolean(data, next);
                    next += flag.offset;
                }

                TlvElement value = this.reader.readOctetString(data, next);
                // For this prefix the contents go to DerSequenceReader instead of being copied;
                // the reader is not kept.
                new DerSequenceReader(value.value);
                next += value.offset;
            } else if (this.reader.findMismatch(AppLogger.CTX_TAG_C, 0, data, next, AppLogger.CTX_TAG_C.length) == 0) {
                next += AppLogger.CTX_TAG_C.length;
                if (data[next] == 1) {
                    TlvElement flag = this.reader.readBoolean(data, next);
                    next += flag.offset;
                }

                TlvElement value = this.reader.readOctetString(data, next);
                byte[] copy = new byte[value.value.length];
                System.arraycopy(value.value, 0, copy, 0, value.value.length);
                next += value.offset;
            } else if (this.reader.findMismatch(AppLogger.CTX_TAG_D, 0, data, next, AppLogger.CTX_TAG_D.length) == 0) {
                next += AppLogger.CTX_TAG_D.length;
                if (data[next] == 1) {
                    TlvElement flag = this.reader.readBoolean(data, next);
                    next += flag.offset;
                }

                TlvElement value = this.reader.readOctetString(data, next);
                byte[] copy = new byte[value.value.length];
                System.arraycopy(value.value, 0, copy, 0, value.value.length);
                next += value.offset;
            } else if (this.reader.findMismatch(AppLogger.CTX_TAG_E, 0, data, next, AppLogger.CTX_TAG_E.length) == 0) {
                next += AppLogger.CTX_TAG_E.length;
                if (data[next] == 1) {
                    TlvElement flag = this.reader.readBoolean(data, next);
                    next += flag.offset;
                }

                TlvElement value = this.reader.readOctetString(data, next);
                byte[] copy = new byte[value.value.length];
                System.arraycopy(value.value, 0, copy, 0, value.value.length);
                next += value.offset;
            } else if (this.reader.findMismatch(AppLogger.CTX_TAG_F, 0, data, next, AppLogger.CTX_TAG_F.length) == 0) {
                next += AppLogger.CTX_TAG_F.length;
                if (data[next] == 1) {
                    TlvElement flag = this.reader.readBoolean(data, next);
                    next += flag.offset;
                }

                TlvElement value = this.reader.readOctetString(data, next);
                byte[] copy = new byte[value.value.length];
                System.arraycopy(value.value, 0, copy, 0, value.value.length);
                next += value.offset;
            } else {
                // next is already past the entry header, so adding entry.length lands on the
                // following entry.
                next += entry.length;
            }

            // Same as pos = next; a negative pos means an oversized length overflowed int and is
            // rejected.
            pos += next - pos;
            if (pos < 0) {
                throw new DecodeException(BigIntMath.unscramble(""));
            }

            // Counted from start, so the loop ends once the header plus content is covered.
            // Example: a 2-byte header and 20 content bytes stop at 22; an entry running past the
            // end leaves a larger value.
            consumed = pos - start;
        } while (consumed < list.offset + listLength);

        this.endOffset = consumed;
    }

}
