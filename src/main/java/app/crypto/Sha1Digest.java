/*
 * Computes the standard SHA-1 digest of bytes fed one at a time. update packs bytes into
 * big-endian words in the schedule, and processBlock compresses each 16 words. digest pads with
 * 0x80, zeros and the 64-bit bit length, writes the 20-byte hash big-endian and resets, so the
 * object can be reused.
 */
package app.crypto;

public final class Sha1Digest {
    private static final int DIGEST_SIZE  = 20;
    /**
     * One constant per group of 20 rounds.
     */
    private static final int[] K1         = { 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6 };

    public int h0, h1, h2, h3, h4;     // Hash value
    public int[] schedule;             // message schedule we use

    public byte[] buffer;
    public int bufferOffset;
    public long byteCount;
    /**
     * Words filled in the current block; 0 to 15 between calls.
     */
    public int wordCount;

    public Sha1Digest() {
        schedule = new int[80];

        buffer = new byte[4];
        bufferOffset = 0;

        reset();
    }

    public void update(byte in) {
        buffer[bufferOffset++] = in;

        if (bufferOffset == buffer.length) {
            addWord(buffer, 0);
            bufferOffset = 0;
        }

        byteCount++;
    }

    public int digest(byte[] out, int outOff) {
        // Taken before padding, because the padding bytes also pass through update and raise
        // byteCount.
        long        bitLength = (byteCount << 3);

        update((byte)128);

        while (bufferOffset != 0) {
            update((byte)0);
        }

        // Only wordCount 15 leaves no room, so that block is compressed and the length goes into a
        // fresh zero block; e.g. 56 input bytes pad to 15 words, while 55 pad to 14 and fit.
        if (wordCount > 14) {
            processBlock();
        }

        schedule[14] = (int)(bitLength >>> 32);
        schedule[15] = (int)(bitLength & 0xffffffff);

        processBlock();

        writeInt(h0, out, outOff);
        writeInt(h1, out, outOff + 4);
        writeInt(h2, out, outOff + 8);
        writeInt(h3, out, outOff + 12);
        writeInt(h4, out, outOff + 16);

        reset();

        return DIGEST_SIZE;
    }

    public void reset() {
        byteCount    = 0;
        bufferOffset = 0;
        for (int i = 0; i < buffer.length; i++)   {
            buffer[i] = 0;
        }

        // The SHA-1 initial chaining values.
        h0 = 0x67452301;
        h1 = 0xefcdab89;
        h2 = 0x98badcfe;
        h3 = 0x10325476;
        h4 = 0xc3d2e1f0;

        wordCount = 0;
        for (int i = 0; i < schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    private int rotateLeft(
       int    x,
       int    n) {
        return (x << n) | (x >>> (32 - n));
    }

    private void writeInt(
       int      value,
       byte[]   data,
       int      offset) {
        data[offset]      = (byte)(value >>> 24);
        data[offset + 1]  = (byte)(value >>> 16);
        data[offset + 2]  = (byte)(value >>> 8);
        data[offset + 3]  = (byte)value;
    }

    public void addWord(byte[] data, int off) {
        schedule[wordCount++] = (data[off] & 0xff) << 24 | (data[off + 1] & 0xff) << 16
                | (data[off + 2] & 0xff) << 8 | (data[off + 3] & 0xff);

        if (wordCount == 16) {
            processBlock();
        }
    }

    public void processBlock() {
        // expand 16 word block into 80 word block.
        for (int i = 16; i <= 79; i++) {
            // Words 16 to 79 each XOR four earlier words, rotated left by one bit.
            schedule[i] = rotateLeft((schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16]), 1);
        }

        // set up working variables.
        int     a = h0;
        int     b = h1;
        int     c = h2;
        int     d = h3;
        int     e = h4;

        for (int i = 0; i <= 19; i++) {
            int t = K1[0] + (rotateLeft(a, 5) + f1(b, c, d) + e + schedule[i]);
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        for (int i = 20; i <= 39; i++) {
            int t = K1[1] + (rotateLeft(a, 5) + f2(b, c, d) + e + schedule[i]);
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        for (int i = 40; i <= 59; i++) {
            int t = K1[2] + (rotateLeft(a, 5) + f3(b, c, d) + e + schedule[i]);
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        for (int i = 60; i <= 79; i++) {
            int t = K1[3] + (rotateLeft(a, 5) + f4(b, c, d) + e + schedule[i]);
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;

        // reset the offset and clean out the word buffer.
        wordCount = 0;
        // digest fills only words 14 and 15 of the last block and relies on every other unfilled
        // word being zero.
        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    // Round functions
    private int f1(int x, int y, int z) {
        // f1 chooses y or z bitwise by x, f3 takes the bitwise majority, and f2 and f4 are both
        // parity.
        return (x & y) | ((~x) & z);
    }

    private int f2(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int f3(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }

    private int f4(int x, int y, int z) {
        return x ^ y ^ z;
    }
}
