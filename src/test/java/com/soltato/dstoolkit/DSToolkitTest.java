/*
 * Exercises the dstoolkit wrappers end to end under Robolectric. A fixture certificate and its
 * password-encrypted key are decrypted with Pkcs5, read through X509Certificate, checked against
 * an identity value, and used to build and verify a CMS SignedData. Separate tests cover the
 * wrong-password error code, SEED-CBC chaining across doFinal calls, and RSA without padding
 * matching the JCA result.
 */
package com.soltato.dstoolkit;

import static org.junit.Assert.*;

import com.soltato.PkiFixture;
import com.soltato.dstoolkit.cert.X509Certificate;
import com.soltato.dstoolkit.cms.SignedData;
import com.soltato.dstoolkit.crypto.Cipher;
import com.soltato.dstoolkit.crypto.KeyGenerator;
import com.soltato.dstoolkit.crypto.PrivateKey;
import com.soltato.dstoolkit.crypto.PublicKey;
import com.soltato.dstoolkit.crypto.SecretKey;
import com.soltato.dstoolkit.exception.DSToolkitException;
import com.soltato.dstoolkit.pkcs.Pkcs5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DSToolkitTest {
    @Test
    public void signsAndVerifiesWithDecryptedKey() throws Exception {
        PkiFixture f = new PkiFixture("C=KR,O=yessign,OU=personal,CN=user(test)0001", 30);
        // The same password bytes given to the fixture's encryptedKey are needed here, and
        // getRandomForVID on the decrypted key supplies the random value that verifyVID checks
        // against the certificate.
        PrivateKey key = new Pkcs5().decrypt(f.encryptedKey("pw12345!"), "pw12345!".getBytes());
        X509Certificate cert = new X509Certificate(f.cert);
        // getSubjectDN lists the fixture DN's attributes in reverse order with lower-case
        // attribute names, while the values keep their case.
        assertEquals("cn=user(test)0001,ou=personal,o=yessign,c=KR", cert.getSubjectDN());
        assertEquals("digitalSignature, nonRepudiation", cert.getKeyUsage());
        assertEquals(PkiFixture.POLICY, cert.getCertPolicy(true));
        assertEquals("홍길동", cert.getRealName());
        cert.verifyVID(PkiFixture.IDN.getBytes(), key.getRandomForVID());
        try {
            // A different identity number with the same random value must fail with
            // DSToolkitException.
            cert.verifyVID("8001011234568".getBytes(), key.getRandomForVID());
            fail();
        } catch (DSToolkitException expected) {
        }
        SignedData sd = new SignedData(0);
        // Empty content must survive the round trip: verify restores it into check, and getMessage
        // then returns a zero-length array.
        sd.setMessage("".getBytes());
        byte[] signed = sd.generate(cert, key);
        SignedData check = new SignedData();
        check.verify(signed);
        assertArrayEquals(new byte[0], check.getMessage());
        // Flipping the low bit of the byte five from the end of the encoding must make a fresh
        // verify throw.
        signed[signed.length - 5] ^= 1;
        try {
            new SignedData().verify(signed);
            fail();
        } catch (DSToolkitException expected) {
        }
    }

    @Test
    public void wrongPasswordCarriesCode2004() throws Exception {
        byte[] enc = new PkiFixture("CN=k", 1).encryptedKey("right");
        try {
            new Pkcs5().decrypt(enc, "wrong".getBytes());
            fail();
        } catch (DSToolkitException e) {
            // The error code is carried as the first token of the message, followed by a space.
            assertTrue(e.getMessage().startsWith("2004 "));
        }
    }

    @Test
    public void seedCbcContinuesTheChainAcrossCalls() throws Exception {
        SecretKey key = KeyGenerator.getInstance("SEED").generateKey();
        // The IV is cloned before encryption so decryption can start from the original value even
        // if the cipher advances the key's IV in place.
        byte[] iv = key.getIv().clone();
        byte[] data = new byte[48];
        Arrays.fill(data, (byte) 7);
        Cipher c = Cipher.getInstance("SEED/CBC/NONE");
        c.init(Cipher.ENCRYPT_MODE, key);
        // Encrypting 16 bytes and then 32 bytes must equal a single 48-byte encryption, so the
        // second doFinal has to continue from the last ciphertext block rather than restart at the
        // IV; the single decryption below checks this.
        byte[] first = c.doFinal(Arrays.copyOf(data, 16));
        byte[] rest = c.doFinal(Arrays.copyOfRange(data, 16, 48));
        byte[] joined = Arrays.copyOf(first, 48);
        System.arraycopy(rest, 0, joined, 16, 32);
        Cipher plain = Cipher.getInstance("SEED/CBC/NONE");
        plain.init(Cipher.DECRYPT_MODE, new SecretKey("SEED", key.getKey(), iv));
        assertArrayEquals(data, plain.doFinal(joined));
    }

    @Test
    public void rsaWithoutPaddingIsRawRsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The 128-byte block matches the 1024-bit modulus, and its zero first byte with a small
        // second byte keeps the value below the modulus, as raw RSA requires.
        byte[] block = new byte[128];
        block[1] = 5;
        Cipher c = Cipher.getInstance("RSA/ECB/NOPADDING");
        c.init(Cipher.ENCRYPT_MODE, new PublicKey("RSA", "1024", pair.getPublic().getEncoded()));
        javax.crypto.Cipher raw = javax.crypto.Cipher.getInstance("RSA/ECB/NoPadding");
        raw.init(javax.crypto.Cipher.ENCRYPT_MODE, pair.getPublic());
        // Unpadded RSA is deterministic, so the toolkit's output must equal the JCA NoPadding
        // result byte for byte.
        assertArrayEquals(raw.doFinal(block), c.doFinal(block));
    }
}
