/*
 * Tests the hand-written public-key code against the JDK: PKCS#1 SHA-1 RSA signature checks,
 * Montgomery multiplication compared with BigInteger arithmetic, and DER reading of extensions,
 * integers and context tags. The der helper builds the encodings the parsers read. value turns
 * little-endian 32-bit word arrays into BigIntegers for comparison.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.logging.AppLogger;
import app.timing.CryptoHelper2;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import org.junit.Test;

public class RsaSignatureTest {
    /**
     * Encodes one DER element with a short-form length below 128, 0x81 plus one byte up to 255,
     * and 0x82 plus two bytes from 256. For example, 300 bytes give 0x82 0x01 0x2C, since write
     * keeps only the low 8 bits of each int.
     */
    private static byte[] der(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (value.length >= 256) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length >= 128) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    @Test
    public void verifiesASha1WithRsaSignature() throws Exception {
        SecureRandom seeded = SecureRandom.getInstance("SHA1PRNG");
        seeded.setSeed(7);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024, seeded);
        for (int round = 0; round < 4; round++) {
            KeyPair pair = generator.generateKeyPair();
            RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
            ByteArrayOutputStream fields = new ByteArrayOutputStream();
            // toByteArray gives two's complement, so a 1024-bit modulus, whose top bit is set,
            // gets a leading zero byte. That keeps it a positive INTEGER of 129 bytes, which takes
            // the 0x81 length form.
            fields.write(der(2, pub.getModulus().toByteArray()));
            fields.write(der(2, pub.getPublicExponent().toByteArray()));
            BigIntPair key = new BigIntPair(der(0x30, fields.toByteArray()));
            byte[] message = ("definitions " + round).getBytes(StandardCharsets.US_ASCII);
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(pair.getPrivate());
            signer.update(message);
            byte[] signature = signer.sign();
            assertEquals(0, new CryptoHelper2().verifyPkcs1Signature(key, message, signature));
            // Flipping the lowest bit of the first byte changes the SHA-1 hash, so the same
            // signature must now be rejected with a non-zero result.
            message[0] ^= 1;
            assertNotEquals(0, new CryptoHelper2().verifyPkcs1Signature(key, message, signature));
        }
    }

    /**
     * A·B·2^(-32n) mod N, with A shorter than the modulus and words that have the high bit set; and a
     * reduction whose sum carries into the word above the modulus.
     */
    @Test
    public void montgomeryProductOfAShortOperand() {
        int[] nWords = {0xffffffff, 0x80000001, 0x00000000, 0xf0000000};
        BigInteger n = value(nWords);
        int[] a = {0x80000003};
        int[] b = {0x90000000, 0xffffffff, 0x12345678, 0x80000000};
        // k is -N⁻¹ mod 2^32, the per-word Montgomery constant; intValue keeps its low 32 bits.
        int k = n.modInverse(BigInteger.ONE.shiftLeft(32)).negate().intValue();
        BigInteger expected = BigInteger.valueOf(0x80000003L).multiply(value(b))
                .multiply(BigInteger.ONE.shiftLeft(128).modInverse(n)).mod(n);
        // A four-word modulus means the product is scaled by 2^-128 even though A has only one
        // word.
        assertEquals(expected, value(new BigIntMath().multiplyMod(a, b, nWords, k, 4)));
        int[] one = {0xfffffffb};
        int[] wide = {0xffffffff, 0xfffffffa};
        int k1 = value(one).modInverse(BigInteger.ONE.shiftLeft(32)).negate().intValue();
        BigInteger reduced = value(wide).multiply(BigInteger.ONE.shiftLeft(32).modInverse(value(one))).mod(value(one));
        // With a one-word modulus, the two-word value is reduced by one word, giving wide·2^-32
        // mod 0xfffffffb.
        assertEquals(reduced, value(new BigIntMath().montgomeryMultiply(wide, one, k1, 1)));
    }

    /** An extension with its critical flag, an integer with a high non-leading byte, a primitive [1] tag. */
    @Test
    public void derReaderSkipsTheCriticalFlagAndReadsUnsignedBytesAndPrimitiveTags() throws Exception {
        ByteArrayOutputStream extension = new ByteArrayOutputStream();
        extension.write(AppLogger.CTX_TAG_C);
        extension.write(der(1, new byte[] {(byte) 0xff}));
        extension.write(der(4, der(0x30, new byte[0])));
        byte[] list = der(0x30, der(0x30, extension.toByteArray()));
        // An endOffset equal to the list's length shows the parser consumed the flag and the
        // wrapped empty SEQUENCE too.
        assertEquals(list.length, new AttributeListParser(list, 0).endOffset);
        CryptoHelper2 reader = new CryptoHelper2();
        // Bytes 0x01 0x80 must read as 0x180 = 384; taking 0x80 as signed -128 would give 256 -
        // 128 = 128.
        assertEquals(0x180, reader.readInteger(new byte[] {2, 2, 1, (byte) 0x80}, 0).tag);
        // 0x81 is a context-specific primitive tag with number 1, and that number is reported in
        // extra.
        assertEquals(1, reader.readContextTag(new byte[] {(byte) 0x81, 0}, 0).extra);
    }

    private static BigInteger value(int[] words) {
        BigInteger v = BigInteger.ZERO;
        // Walking from the last word down puts words[0] in the lowest 32 bits, and the mask stops
        // negative ints from sign-extending.
        for (int i = words.length - 1; i >= 0; i--) {
            v = v.shiftLeft(32).or(BigInteger.valueOf(words[i] & 0xffffffffL));
        }
        return v;
    }
}
