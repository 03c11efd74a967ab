/*
 * Splits a DER sequence of two integers into two little-endian arrays of 32-bit words, each capped
 * at 64 words. The constructor depends on readWords leaving headerLength and wordCount behind. The
 * first call's headerLength positions the second read, and wordCount is copied to words1Count
 * before the second call overwrites it.
 */
package app.crypto;

import app.quavefen.NetworkState;
import app.timing.CryptoHelper2;

public final class BigIntPair {

    public int headerLength;
    public int[] words1;
    public int words1Count;
    public int[] words2;
    public int wordCount;

    public BigIntPair(byte[] data) throws DecodeException {
        CryptoHelper2 reader = new CryptoHelper2();
        if (data == null) {
            throw new DecodeException(NetworkState.xorDecode(""));
        } else {
            TlvElement sequence = reader.readSequence(data, 0);
            int offset = sequence.offset + 0;
            // Rejects trailing bytes after the outer sequence, or a sequence claiming more bytes
            // than data holds.
            if (sequence.length + offset != data.length) {
                throw new DecodeException(DecodeException.unscramble(""));
            } else {
                this.words1 = this.readWords(data, offset);
                this.words1Count = this.wordCount;
                this.words2 = this.readWords(data, offset + this.headerLength);
            }
        }

    }

    // Reads a DER integer and packs its bytes into little-endian 32-bit words.
    public int[] readWords(byte[] data, int start) throws DecodeException {
        CryptoHelper2 reader = new CryptoHelper2();
        TlvElement integer = reader.readInteger(data, start);
        int end = start + integer.offset;
        int leadingZeros = 0;

        while (leadingZeros < integer.value.length && integer.value[leadingZeros] == 0) {
            ++leadingZeros;
        }

        // Leading zero bytes are dropped, then the count is rounded up to whole words. Example:
        // value 00 01 02 03 04 05 keeps 5 bytes, giving 2 words, and the loop yields {0x02030405,
        // 0x00000001}.
        this.wordCount = (integer.length - leadingZeros + 3) / 4;
        if (this.wordCount > 64) {
            throw new DecodeException(new StringBuilder().insert(0, NetworkState.xorDecode("")).append(this.wordCount).toString());
        } else {
            // end is start plus integer.offset, so this spans the whole encoded integer, which is
            // how the second integer is found.
            this.headerLength = end - start;
            int[] words = new int[(integer.value.length - leadingZeros + 3) / 4];

            for (int index = 0; index < integer.value.length - leadingZeros; ++index) {
                int wordIndex = index >>> 2;
                // Bytes are taken from the end, so the least significant byte fills bits 0–7 of
                // word 0; the slots start at zero and never overlap, so XOR acts as OR.
                words[wordIndex] ^= (integer.value[integer.value.length - index - 1] & 255) << (index & 3) * 8;
            }

            return words;
        }
    }

    // Decodes from the end, alternating the XOR keys 0x33 and 0x77.
    public static String decodeString(Object encoded) {
        String text = (String) encoded;
        int index = text.length();
        char[] chars = new char[index];

        // Pairs run backwards, last character first; with an odd length index 0 takes 51. A
        // non-String argument throws ClassCastException.
        while (--index >= 0) {
            char current = text.charAt(index);
            chars[index] = (char) (current ^ 51);
            if (--index < 0) {
                break;
            }

            chars[index] = (char) (text.charAt(index) ^ 119);
        }

        return new String(chars);
    }
}
