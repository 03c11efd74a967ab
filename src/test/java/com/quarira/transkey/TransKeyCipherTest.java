/*
 * Tests TransKeyCipher's SEED block encryption with a shared secure key, its hex helper, the CMVP
 * module self-test, and PBKDF2 key derivation. The round trip shows that two ciphers sharing a
 * secure key agree. getDecryptCipherData then returns false both for that block and for a single
 * zero byte.
 */
package com.quarira.transkey;

import static org.junit.Assert.*;

import com.quarira.transkey.cmvp.CMVP_Wrapper;
import com.quarira.transkey.kdf.KeyDerivation;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TransKeyCipherTest {
    @Test
    public void keyBlockRoundTripsButHiddenTablesStopDecryption() {
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.generateSecureKey();
        // One 16-byte block; encrypting it changes the bytes, and a second cipher given the same
        // secure key decrypts it back.
        byte[] block = { 6, 37, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };
        byte[] encrypted = cipher.encryptData(block, 16);
        assertFalse(java.util.Arrays.equals(block, encrypted));
        TransKeyCipher receiver = new TransKeyCipher("SEED");
        receiver.setSecureKey(cipher.getSecureKey());
        assertArrayEquals(block, receiver.decryptData(encrypted, 16));
        // the key tables are hidden (blank): no block maps back to a character
        assertFalse(receiver.getDecryptCipherData(TransKeyCipher.asHexString(encrypted), new byte[1]));
        assertFalse(receiver.getDecryptCipherData("00", new byte[1]));
        // Two lowercase hex digits per byte, keeping the leading zero: 0x0a becomes 0a and 0xff
        // becomes ff.
        assertEquals("0aff", TransKeyCipher.asHexString(new byte[] { 0x0a, (byte) 0xff }));
    }

    @Test
    public void moduleSelfTestPasses() {
        assertTrue(CMVP_Wrapper.getInstance().initilze_Module(null));
        assertTrue(CMVP_Wrapper.getInstance().isInitialized());
    }

    @Test
    public void pbkdf2MatchesRfc6070() throws Exception {
        // PBKDF2 with HMAC-SHA1, 4096 iterations and a 25-byte output, compared with a fixed known
        // vector for these inputs.
        byte[] key = KeyDerivation.derive("HmacSHA1", "passwordPASSWORDpassword".getBytes(StandardCharsets.US_ASCII),
                "saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes(StandardCharsets.US_ASCII), 4096, 25);
        assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038", TransKeyCipher.asHexString(key));
    }
}
