/*
 * Feeds Sha1Digest one byte at a time and compares each digest with the JDK's SHA-1. The 200 bytes
 * plus padding fill four 64-byte blocks, and reusing the instance for "abc" checks that digest
 * resets its state for the next message.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.junit.Test;

public class Sha1DigestTest {
    private static byte[] digest(Sha1Digest sha, byte[] input) {
        for (byte b : input) {
            sha.update(b);
        }
        byte[] out = new byte[20];
        sha.digest(out, 0);
        return out;
    }

    @Test
    public void matchesTheJdkDigestAcrossBlockBoundaries() throws Exception {
        byte[] input = new byte[200];
        for (int i = 0; i < input.length; i++) {
            input[i] = (byte) (i * 7);
        }
        Sha1Digest sha = new Sha1Digest();
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(input), digest(sha, input));
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals("digest resets for the next message",
                MessageDigest.getInstance("SHA-1").digest(abc), digest(sha, abc));
    }
}
