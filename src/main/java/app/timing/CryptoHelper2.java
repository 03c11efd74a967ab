/*
 * Verifies an RSA PKCS #1 v1.5 signature over a SHA-1 digest with 32-bit word arithmetic,
 * downloads and unpacks a configuration archive and loads its properties, and parses DER
 * tag-length-value fields into TlvElement results. The verifier computes R² mod N by long division
 * and converts the signature into Montgomery form with it. It raises the signature to the
 * key.words2 exponent with a sliding window and compares the recovered block byte by byte with a
 * locally built padded digest. Every DER reader decodes lengths through readLength and reports
 * bytes consumed in TlvElement.offset; readContextTag and readSequence report only the header
 * size, so callers step into the contents.
 */
package app.timing;

import android.content.Context;
import android.util.Log;
import android.view.View;


import app.quavefen.QuaveFenHelper;
import app.quavefen.NetworkState;
import app.config.AppConfig;
import app.crypto.BigIntMath;
import app.crypto.BigIntPair;
import app.crypto.DecodeException;
import app.crypto.Sha1Digest;
import app.crypto.TlvElement;
import app.util.AppLogger;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class CryptoHelper2 {

    public static final int[] EMPTY_INTS = {};
    /**
     * Read by every logDebug call without locking; volatile so a change made on another thread is
     * seen by later calls.
     */
    public static volatile boolean DEBUG_ENABLED;
    public static final char[] HEX_UPPER = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    public static final char[] HEX_LOWER = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};

    /**
     * Accepts either case, so 'b' and 'B' both give 11; any other character throws
     * IllegalArgumentException carrying that character.
     */
    public static final int parseHexDigit(char c) {
        if ('0' <= c && '9' >= c) {
            return c - '0';
        }
        if ('a' <= c && 'f' >= c) {
            return c - 'a' + 10;
        }
        if ('A' <= c && 'F' >= c) {
            return c - 'A' + 10;
        }
        throw new IllegalArgumentException("" + c);
    }

    /**
     * Returns 0 when the decoded signature matches the expected padded digest of the message,
     * otherwise the 1-based index of the first differing byte.
     */
    public int verifyPkcs1Signature(BigIntPair key, byte[] message, byte[] signature) throws DecodeException {
        int[] modulusWords = key.words1;
        int usedWords = key.words1Count;
        int topIdx;
        // skip leading zero words of the modulus
        while (true) {
            topIdx = usedWords - 1;
            if (modulusWords[topIdx] != 0 || usedWords < 0) {
                break;
            }
            usedWords = topIdx;
        }
        // The byte length comes from how many bytes of the top nonzero word are used; e.g. 32
        // words with a top word of 0x00ABCDEF give 32*4-1 = 127 bytes.
        int modulusByteLen;
        if ((modulusWords[topIdx] & ~0xFFFFFF) != 0) {
            modulusByteLen = usedWords << 2;
        } else if ((modulusWords[topIdx] & 0xFF0000) != 0) {
            modulusByteLen = (usedWords << 2) - 1;
        } else if ((modulusWords[topIdx] & 0xFF00) != 0) {
            modulusByteLen = (usedWords << 2) - 2;
        } else {
            modulusByteLen = (usedWords << 2) - 3;
        }

        // The signature must be exactly as many bytes as the modulus, leading zero bytes included.
        if (signature.length != modulusByteLen) {
            throw new DecodeException(decodeXorString(""));
        }

        // Packs the big-endian signature into little-endian words, so the last byte lands in the
        // low byte of word 0; e.g. bytes 01 02 03 04 05 become word0 = 0x02030405 and word1 =
        // 0x01.
        int signatureWords = (signature.length + 3) / 4;
        int[] signatureInts = new int[signatureWords];
        int byteIdx = 0;
        while (byteIdx < signature.length) {
            int wordIdx = byteIdx >>> 2;
            signatureInts[wordIdx] = signatureInts[wordIdx] ^ (signature[signature.length - byteIdx - 1] & 0xFF) << ((byteIdx & 3) * 8);
            byteIdx++;
        }

        int keyWordCount = key.words1Count;
        if (signatureWords > keyWordCount) {
            throw new DecodeException(decodeXorString(""));
        }

        BigIntMath math = new BigIntMath();
        if (signatureWords > keyWordCount) {
            throw new DecodeException(new StringBuilder().insert(0, decodeXorString("")).append(signatureWords).append(DecodeException.unscramble("")).append(key.words1Count).toString());
        }

        int[] exponent = key.words2;
        int exponentWords = exponent.length;
        int[] modulus = key.words1;
        int modulusLen = modulus.length;
        // Entry windowBits-2 gives the table size: 8 odd powers for 4-bit windows, 16 for 5-bit
        // windows.
        int[] windowSizes = {2, 4, 8, 16, 32, 64};
        int[][] precomputed = new int[64][];
        // Unpacks the exponent into one byte per bit, with index i*32+j holding bit j of word i,
        // while counting the set bits; bitPos then moves down to the highest set bit.
        byte[] bits = new byte[exponentWords * 32];
        int bitCount = 0;
        for (int i = exponentWords - 1; i >= 0; i--) {
            for (int j = 31; j >= 0; j--) {
                if ((exponent[i] & (1 << j)) != 0) {
                    bitCount++;
                    bits[i * 32 + j] = 1;
                }
            }
        }
        int bitPos = exponent.length * 32 - 1;
        while (bits[bitPos] == 0 && bitPos > 0) {
            bitPos--;
        }
        // Exponents with more than 100 set bits get 5-bit windows, where the bigger table pays for
        // itself; others use 4-bit windows.
        int windowBits = bitCount > 100 ? 5 : 4;
        int[] dividend = new int[131];

        // inverse of the lowest modulus word modulo 2^32, built bit by bit
        int shiftPos = 2;
        int inverse = 1;
        int mask = 2;
        while (shiftPos <= 32) {
            // Each pass fixes one more low bit: if modulus[0]*inverse, masked to its low shiftPos
            // bits, still has the bit just above the correct ones set, that bit is added. After 32
            // passes the product is 1 mod 2^32, which needs an odd lowest modulus word.
            if ((modulus[0] * inverse & 0xFFFFFFFFL & (-1 >>> (32 - shiftPos))) >= (mask & 0xFFFFFFFFL)) {
                inverse += mask;
            }
            shiftPos++;
            mask <<= 1;
        }
        for (int k = 0; k < modulusLen * 2; k++) {
            dividend[k] = 0;
        }
        // Setting word 2n to 1 makes the dividend R² with R = 2^(32·modulusLen); its remainder by
        // the modulus is the Montgomery conversion factor.
        int topPos = modulusLen << 1;
        dividend[topPos] = 1;
        int dividendLen = topPos + 1;

        int[] divisor = new int[66];
        int[] product = new int[131];
        int[] quotient = new int[dividendLen << 2];
        int[] estimate = new int[3];
        math.reset();

        // Divides a copy, so the normalization shifts below leave the key's modulus words
        // untouched.
        System.arraycopy(modulus, 0, divisor, 0, modulusLen);

        int divisorLen = modulusLen;
        int divisorTop;
        while (true) {
            divisorTop = divisorLen - 1;
            if (divisor[divisorTop] != 0) {
                break;
            }
            divisorLen = divisorTop;
        }

        // normalize so that the top bit of the divisor is set
        int shift = 0;
        while ((divisor[divisorTop] & 0x80000000) == 0) {
            for (int i = divisorTop; i >= 0; i--) {
                // Words are shifted from the top down, so word i+1 has already been shifted and
                // its bit 0 is clear; the xor sets it to the bit carried out of word i.
                if ((divisor[i] & 0x80000000) != 0) {
                    divisor[i + 1] = divisor[i + 1] ^ 1;
                }
                divisor[i] = divisor[i] << 1;
            }
            shift++;
        }
        // The dividend is shifted by the same amount so the quotient is unchanged; the remainder
        // comes out scaled by 2^shift and is shifted back after the division.
        if (shift > 0) {
            dividend[dividendLen] = 0;
            for (int i = dividendLen - 1; i >= 0; i--) {
                dividend[i + 1] = dividend[i + 1] ^ (dividend[i] >> (32 - shift));
                dividend[i] = dividend[i] << shift;
            }
            dividendLen++;
        }

        int stepPos;
        while (true) {
            stepPos = dividendLen - 1;
            if (dividend[stepPos] != 0) {
                break;
            }
            dividendLen = stepPos;
        }

        if (dividendLen >= divisorLen) {
            for (int i = 0; i < divisorLen; i++) {
                product[i + dividendLen - divisorLen] = divisor[i];
            }
        }

        int[] leading = new int[3];
        // Schoolbook long division, producing one 32-bit quotient digit per step from the top
        // dividend word down to divisorLen.
        for (; stepPos >= divisorLen; stepPos--) {
            // When the top words are equal, the digit estimate saturates at 0xFFFFFFFF, as in the
            // usual long-division rule.
            if (dividend[stepPos] == divisor[divisorTop]) {
                quotient[stepPos - divisorLen] = -1;
            } else {
                int quotIdx = stepPos - divisorLen;
                int acc = quotient[quotIdx];
                int hi = dividend[stepPos];
                int lo = dividend[stepPos - 1];
                int top = divisor[divisorTop];
                int borrowFlag = hi & 0x80000000;
                // Otherwise the digit is hi:lo divided by the divisor's top word, done one bit at
                // a time with unsigned compare-and-subtract; borrowFlag records a bit shifted out
                // of hi so the subtraction happens on the next pass.
                for (int bitIdx = 1; bitIdx <= 32; bitIdx++) {
                    hi = (hi << 1) ^ ((lo >>> (32 - bitIdx)) & 1);
                    acc <<= 1;
                    if (borrowFlag != 0) {
                        acc = acc ^ 1;
                        hi = hi - top;
                        borrowFlag = 0;
                    }
                    if ((hi & 0x80000000) != 0) {
                        if ((hi & 0xFFFFFFFFL) >= (top & 0xFFFFFFFFL)) {
                            hi = hi - top;
                            acc = acc ^ 1;
                        } else {
                            borrowFlag = 1;
                        }
                    }
                }
                quotient[quotIdx] = acc;
            }
            // Multiplies the digit by the divisor's top two words into a three-word estimate and
            // checks it against the dividend's top three words.
            int digitIdx = stepPos - divisorLen;
            int nextTop = divisorLen - 2;
            math.multiplyAdd(quotient[digitIdx], divisor[nextTop], 0);
            estimate[0] = math.productLow;
            int carryWord = math.productHigh;
            math.multiplyAdd(quotient[digitIdx], divisor[divisorTop], carryWord);
            estimate[1] = math.productLow;
            estimate[2] = math.productHigh;
            System.arraycopy(dividend, stepPos - 2, leading, 0, 3);

            // correct the estimated quotient digit downwards
            while (math.compareMagnitude(estimate, 3, leading, 3) > 0) {
                quotient[digitIdx] = quotient[digitIdx] - 1;
                math.multiplyAdd(quotient[digitIdx], divisor[nextTop], 0);
                estimate[0] = math.productLow;
                int carryWord2 = math.productHigh;
                math.multiplyAdd(quotient[digitIdx], divisor[divisorTop], carryWord2);
                estimate[1] = math.productLow;
                estimate[2] = math.productHigh;
            }

            // Builds digit × divisor aligned at digitIdx, each multiplyAdd passing the previous
            // high word on as the addend.
            product[digitIdx] = 0;
            for (int i = 0; i < divisorLen; i++) {
                int target = i + stepPos - divisorLen;
                math.multiplyAdd(quotient[digitIdx], divisor[i], product[target]);
                product[target] = math.productLow;
                product[target + 1] = math.productHigh;
            }

            // subtract the product from the dividend
            int carry = 1;
            // Subtracts by adding the one's complement with an initial carry of 1; a final carry
            // of 0 means the result went below zero.
            for (int i = 0; i <= stepPos; i++) {
                math.addWord(~product[i], carry);
                int partial = math.sum;
                int carry1 = math.carry;
                math.addWord(dividend[i], partial);
                dividend[i] = math.sum;
                int carry2 = math.carry;
                carry = carry2 + carry1;
            }

            // went negative: add the divisor back once
            if (carry == 0) {
                for (int i = 0; i < divisorLen; i++) {
                    product[i + stepPos - divisorLen] = divisor[i];
                }
                for (int i = 0; i <= stepPos; i++) {
                    math.addWord(product[i], carry);
                    int partial = math.sum;
                    int carry1 = math.carry;
                    math.addWord(dividend[i], partial);
                    dividend[i] = math.sum;
                    int carry2 = math.carry;
                    carry = carry2 + carry1;
                }
                // The digit drops by one to match the single divisor added back.
                quotient[digitIdx] = quotient[digitIdx] - 1;
            }
        }

        // The remainder R² mod N sits in the low divisorLen words; the right shift undoes
        // normalization, pulling each word's low bits from the word above.
        System.arraycopy(dividend, 0, math.result, 0, divisorLen);

        if (shift != 0) {
            math.result[0] = math.result[0] >>> shift;
            for (int i = 1; i < divisorLen; i++) {
                math.result[i - 1] = math.result[i - 1] ^ (math.result[i] << (32 - shift));
                math.result[i] = math.result[i] >>> shift;
            }
        }

        int[] quotientOut = math.scratch;
        System.arraycopy(quotient, 0, quotientOut, 0, quotientOut.length);

        // negInverse is −N⁻¹ mod 2^32, the per-word constant every Montgomery call below takes.
        int negInverse = -inverse;
        int resLen = math.result.length;
        // Trims zero top words but keeps at least one, so trimmedResult is never empty.
        while (math.result[resLen - 1] == 0 && resLen > 1) {
            resLen--;
        }
        int[] trimmedResult = new int[resLen];
        System.arraycopy(math.result, 0, trimmedResult, 0, resLen);

        // A signature larger than the modulus goes through montgomeryMultiply and an extra
        // multiplyMod by R² mod N before entering the table; a smaller one takes a single
        // multiplyMod by that factor, the usual conversion into Montgomery form.
        if (math.compareMagnitude(signatureInts, signatureWords, modulus, modulus.length) > 0) {
            int[] corrected = math.montgomeryMultiply(signatureInts, modulus, negInverse, modulusLen);
            corrected = math.multiplyMod(corrected, trimmedResult, modulus, negInverse, modulusLen);
            precomputed[0] = math.multiplyMod(corrected, trimmedResult, modulus, negInverse, modulusLen);
        } else {
            precomputed[0] = math.multiplyMod(signatureInts, trimmedResult, modulus, negInverse, modulusLen);
        }

        // baseSq is the base squared, so each step multiplies by it to fill the table with odd
        // powers: precomputed[k] holds base^(2k+1).
        int[] baseSq = math.squareMod(precomputed[0], modulus, negInverse, modulusLen);
        // Reducing R² mod N once yields R mod N, the Montgomery form of 1, which starts the
        // accumulator.
        int[] current = math.montgomeryMultiply(trimmedResult, modulus, negInverse, modulusLen);

        int mulIdx = 1;
        while (mulIdx < windowSizes[windowBits - 2]) {
            precomputed[mulIdx] = math.multiplyMod(precomputed[mulIdx - 1], baseSq, modulus, negInverse, modulusLen);
            mulIdx++;
        }

        // sliding-window exponentiation over the exponent bits
        while (bitPos >= 0) {
            // Reads up to windowBits bits from the top; e.g. bits 1,0,1,1 give windowVal 11, four
            // squarings, then a multiply by precomputed[5] = base^11.
            if (bits[bitPos] != 0) {
                int windowLen = 1;
                byte windowVal = 1;
                while (windowLen < windowBits && bitPos - windowLen >= 0) {
                    windowVal = (byte)(((byte)(windowVal << 1)) ^ bits[bitPos - windowLen]);
                    windowLen++;
                }
                // Trailing zeros are dropped so the window is odd and in the table; e.g. 1,1,0,0
                // becomes 3 over 2 bits, and the two zeros are squared later by the else branch.
                while ((windowVal & 1) == 0) {
                    windowVal = (byte)(windowVal >>> 1);
                    windowLen--;
                }
                int sq = 0;
                while (sq < windowLen) {
                    current = math.squareMod(current, modulus, negInverse, modulusLen);
                    sq++;
                }
                current = math.multiplyMod(current, precomputed[windowVal >>> 1], modulus, negInverse, modulusLen);
                bitPos -= windowLen;
            } else {
                current = math.squareMod(current, modulus, negInverse, modulusLen);
                bitPos--;
            }
        }

        // Converts the result out of Montgomery form.
        int[] plain = math.montgomeryMultiply(current, modulus, negInverse, modulusLen);
        // The top byte of the block is left out, so the comparison starts at the 01 marker; e.g. a
        // 256-byte modulus gives 255 output bytes.
        int outputLen = modulusByteLen - 1;
        byte[] signatureOutput = new byte[outputLen];
        for (int i = 0; i < outputLen; i++) {
            signatureOutput[outputLen - i - 1] = (byte)(plain[i >>> 2] >>> ((i & 3) << 3) & 0xFF);
        }

        // DER DigestInfo header of a SHA-1 hash (PKCS #1)
        byte[] hashPrefix = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
        Sha1Digest digest = new Sha1Digest();
        byte[] hash = new byte[20];
        int offset = 0;
        int len = message.length;
        // Feeds single bytes until the digest buffer is empty, then whole buffer-sized blocks
        // through addWord with byteCount advanced by hand, then the tail byte by byte; because the
        // block test is strict, a final block of exactly buffer size goes through the byte loop.
        while (digest.bufferOffset != 0 && len > 0) {
            digest.update(message[offset]);
            len--;
            offset++;
        }
        while (len > digest.buffer.length) {
            digest.addWord(message, offset);
            int step = digest.buffer.length;
            len -= step;
            offset += step;
            digest.byteCount += step;
        }
        while (len > 0) {
            digest.update(message[offset]);
            len--;
            offset++;
        }
        digest.digest(hash, 0);

        // 35 bytes: the 15-byte DigestInfo header followed by the 20-byte SHA-1 hash.
        byte[] fullHash = new byte[35];
        System.arraycopy(hashPrefix, 0, fullHash, 0, 15);
        System.arraycopy(hash, 0, fullHash, 15, 20);

        // With 45 bytes, psLen is 45-37 = 8, the smallest padding run accepted here.
        if (outputLen < 45) {
            throw new DecodeException(new StringBuilder().insert(0, DecodeException.unscramble("")).append(outputLen).toString());
        }
        // Example: outputLen 255 gives psLen 218, and 1 + 218 + 1 + 35 = 255 fills the block
        // exactly.
        int psLen = outputLen - 35 - 2;
        byte[] padding = new byte[psLen];
        for (int i = 0; i < psLen; i++) {
            padding[i] = (byte)-1;
        }
        // Layout: 01, psLen bytes of 0xFF, a 00 separator, then the DigestInfo and hash.
        byte[] expected = new byte[outputLen];
        expected[0] = 1;
        System.arraycopy(padding, 0, expected, 1, psLen);
        int separatorIdx = psLen + 1;
        expected[separatorIdx] = 0;
        System.arraycopy(fullHash, 0, expected, separatorIdx + 1, 35);

        // Reports the first mismatch as a 1-based position, so 0 keeps meaning a full match.
        for (int i = 0; i < outputLen; i++) {
            if (signatureOutput[i] != expected[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Returns null if the reachability check fails, if the download returns null, or if a
     * NullPointerException or IllegalStateException occurs; map is never assigned, so every return
     * of map is null. Otherwise it returns the properties loaded for AppConfig.configName.
     */
    public Map extractAndLoadConfig(Context context) {
        Map map = null;
        File file;
        File target;
        try {
            // Only sources containing the marker string need the host check; others go straight to
            // the download.
            if (AppConfig.configSource.contains(BigIntPair.decodeString("")) && !QuaveFenHelper.isHostReachable(BigIntMath.unscramble(""))) {
                if (AppConfig.debug) {
                    Log.d(BigIntPair.decodeString(""), BigIntMath.unscramble(""));
                }
                return null;
            }

            AppConfig.log(BigIntPair.decodeString(""), new StringBuilder().insert(0, BigIntMath.unscramble("")).append(AppConfig.configSource).append(AppConfig.configName).append(BigIntPair.decodeString("")).toString());
            file = QuaveFenHelper.downloadFile(context, AppConfig.configSource, new StringBuilder().insert(0, AppConfig.configName).append(BigIntMath.unscramble("")).toString(), new StringBuilder().insert(0, AppConfig.configName).append(BigIntPair.decodeString("")).toString());
            if (file == null) {
                return map;
            }
            // target names the same path as the downloaded file; its parent directory is the
            // unpack destination.
            target = new File(file.getAbsolutePath());
        } catch (NullPointerException e) {
            return map;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return map;
        }

        // An unpacking failure is printed and ignored, and loading still goes ahead with whatever
        // is already on disk.
        try {
            AppLogger.unpackArchive(file.getAbsolutePath(), target.getParentFile().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The downloaded archive is deleted before the properties are loaded.
            target.delete();
            return QuaveFenHelper.loadProperties(context, AppConfig.configName);
        } catch (NullPointerException e) {
            return null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return map;
        }
    }

    /**
     * Xors from the last character backwards, alternating '9' and 0x13; e.g. for three characters,
     * index 2 takes '9', index 1 takes 0x13 and index 0 takes '9'. Applying it twice gives back
     * the input, and a non-String argument throws ClassCastException.
     */
    public static String decodeXorString(Object encoded) {
        char[] chars = ((String) encoded).toCharArray();
        int pos = chars.length;
        // walk from the end, alternating the two xor keys
        while (true) {
            pos -= 1;
            if (pos >= 0) {
                chars[pos] = (char) (chars[pos] ^ '9');
                pos -= 1;
                if (pos >= 0) {
                    chars[pos] = (char) (chars[pos] ^ 0x13);
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        return new String(chars);
    }

    /**
     * Appends one unit per depth level and a separator between consecutive units, never after the
     * last; depth 0 or less appends nothing.
     */
    public static void appendIndent(StringBuilder sb, int depth) {
        for (int i = 0; i < depth; i++) {
            sb.append("");
            if (i < depth - 1) {
                sb.append("");
            }
        }
    }

    /**
     * A null or empty array gives 0.
     */
    public static int bitwiseOrAll(int[] values) {
        int result = 0;
        if (values != null) {
            for (int v : values) {
                result |= v;
            }
        }
        return result;
    }

    /**
     * Skips formatting entirely unless DEBUG_ENABLED is set.
     */
    public static void logDebug(String msg, Object... args) {
        if (DEBUG_ENABLED) {
            logWithLevel(Log.DEBUG, null, msg, args);
        }
    }

    /**
     * Level 6 is Android's ERROR priority; with no message the throwable's own message is used.
     */
    public static void logError(Throwable throwable) {
        logWithLevel(6, throwable, null, new Object[0]);
    }

    /**
     * String.format runs only when args are present, so a message without arguments is printed
     * as-is even if it contains '%'; a throwable adds its stack trace to the message.
     */
    public static void logWithLevel(int level, Throwable throwable, String msg, Object... args) {
        if (args.length > 0) {
            msg = String.format(msg, args);
        }
        if (throwable != null) {
            if (msg == null) msg = throwable.getMessage();
            msg = String.format("", msg, Log.getStackTraceString(throwable));
        }
        Log.println(level, "", msg);
    }

    public void a(View view) {
    }

    public void c(View view) {
    }

    /**
     * Example: 06 03 2B 0E 03 at offset 0 reads length 3 from one length byte, copies the three
     * value bytes and sets offset to 5, the full field size.
     */
    public TlvElement readObjectIdentifier(byte[] data, int offset) throws DecodeException {
        int start = offset;
        byte tag = data[offset++];
        if (tag != 6) {
            throw new DecodeException(BigIntPair.decodeString(""));
        }
        TlvElement element = this.readLength(data, offset);
        offset += element.offset;
        element.value = new byte[element.length];
        System.arraycopy(data, offset, element.value, 0, element.length);
        element.offset = offset + element.length - start;
        return element;
    }

    /**
     * Same layout as readObjectIdentifier but with tag 4; offset ends as tag, length and value
     * bytes together.
     */
    public TlvElement readOctetString(byte[] data, int offset) throws DecodeException {
        int start = offset;
        byte tag = data[offset++];
        if (tag != 4) {
            throw new DecodeException(NetworkState.xorDecode(""));
        }
        TlvElement element = this.readLength(data, offset);
        offset += element.offset;
        element.value = new byte[element.length];
        System.arraycopy(data, offset, element.value, 0, element.length);
        element.offset = offset + element.length - start;
        return element;
    }

    /**
     * Requires tag 1 and length 1 and reads the value byte; the returned element records 3 bytes
     * consumed and carries no length or value.
     */
    public TlvElement readBoolean(byte[] data, int offset) throws DecodeException {
        int start = offset;
        TlvElement element = new TlvElement();
        byte tag = data[offset++];
        if (tag != 1) {
            throw new DecodeException(NetworkState.xorDecode(""));
        }
        byte len = data[offset++];
        if (len != 1) {
            throw new DecodeException(BigIntPair.decodeString(""));
        }
        byte value = data[offset++];
        element.offset = offset - start;
        return element;
    }

    /**
     * Uses the same 1-based mismatch convention as verifyPkcs1Signature, returning 0 when all
     * length bytes agree.
     */
    public int findMismatch(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        for (int i = 0; i < length; i++) {
            byte byteA = a[aOffset + i];
            byte byteB = b[bOffset + i];
            if (byteA != byteB) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * A NullPointerException anywhere in the block is printed, and the method then returns
     * configMap, which is still null if the load itself threw.
     */
    public Map loadConfigMap(Context context) {
        Map configMap = null;
        try {
            String configPath = BigIntMath.unscramble("");
            configMap = QuaveFenHelper.loadProperties(context, configPath);
            for (String key : (Set<String>) configMap.keySet()) {
                String value = (String) configMap.get(key);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return configMap;
    }

    /**
     * Short form below 128 is the length itself; 0x81 takes one following byte; any other first
     * byte ≥128 takes the next two bytes big-endian. E.g. 82 01 00 gives length 256 with offset 3.
     */
    public TlvElement readLength(byte[] data, int offset) {
        TlvElement element = new TlvElement();
        int i = offset;
        if ((data[i] & 0xFF) < 128) {
            element.length = data[i++] & 0xFF;
        } else if ((data[i++] & 0xFF) == 129) {
            element.length = data[i++] & 0xFF;
        } else {
            element.length = (data[i++] & 0xFF) * 256;
            element.length += data[i++] & 0xFF;
        }
        element.offset = i - offset;
        return element;
    }

    /**
     * The top two bits must be 10 (context-specific); e.g. 0xA0 (constructed) gives tag 0 and 0x81
     * (primitive) gives tag 1. offset covers only the tag and length bytes, so callers continue
     * into the contents.
     */
    public TlvElement readContextTag(byte[] data, int offset) throws DecodeException {
        int tagByte = data[offset++] & 0xFF;
        int tagClass = tagByte >>> 6;
        if (tagClass != 2) {
            throw new DecodeException(BigIntPair.decodeString(""));
        }
        int tagValue = tagByte >>> 5;
        if (tagValue == 4) {
            tagValue = tagByte - 128;
        } else {
            tagValue = tagByte - 160;
        }
        TlvElement element = this.readLength(data, offset);
        element.offset++;
        element.extra = tagValue;
        return element;
    }

    /**
     * The first content byte, the unused-bit count, is skipped, so value and length cover only the
     * bit bytes that follow.
     */
    public TlvElement readBitString(byte[] data, int offset) throws DecodeException {
        int start = offset;
        byte tag = data[offset++];
        if (tag != 3) {
            throw new DecodeException(BigIntPair.decodeString(""));
        }
        TlvElement element = this.readLength(data, offset);
        offset += element.offset;
        byte unusedBits = data[offset++];
        element.length = element.length - 1;
        element.value = new byte[element.length];
        System.arraycopy(data, offset, element.value, 0, element.length);
        element.offset = offset + element.length - start;
        return element;
    }

    /**
     * Besides copying the value, accumulates it into tag as a signed big-endian number: the first
     * byte is sign-extended and the rest are unsigned. E.g. 02 02 FF 00 gives -256.
     */
    public TlvElement readInteger(byte[] data, int offset) throws DecodeException {
        int start = offset;
        byte tag = data[offset++];
        if (tag != 2) {
            throw new DecodeException(NetworkState.xorDecode(""));
        }
        TlvElement element = this.readLength(data, offset);
        offset += element.offset;
        element.value = new byte[element.length];
        System.arraycopy(data, offset, element.value, 0, element.length);
        for (int i = 1; i <= element.length; i++) {
            int shift = (element.length - i) * 8;
            element.tag += (i == 1 ? data[offset++] : data[offset++] & 0xFF) << shift;
        }
        element.offset = offset - start;
        return element;
    }

    /**
     * Accepts only tag 0x30; offset counts just the tag and length bytes, so the caller parses the
     * elements inside next.
     */
    public TlvElement readSequence(byte[] data, int offset) throws DecodeException {
        byte tag = data[offset++];
        if (tag != 48) {
            throw new DecodeException(BigIntPair.decodeString(""));
        }
        TlvElement element = this.readLength(data, offset);
        element.offset++;
        return element;
    }
}
