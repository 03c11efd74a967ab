/*
 * Checks the jcaos ASN.1, X.509 and PKCS#8 layers against known encodings. A fixture certificate
 * must re-encode byte for byte after parsing and expose its subject, algorithm, policy and
 * validity. A sequence of primitives and tagged objects must survive an encode, parse and encode
 * round trip. Encrypted private keys from the library's own PKCS8 and from BouncyCastle's PBES2
 * AES-256 writer must decrypt, and a wrong password must raise ConfirmPasswordException for both.
 */
package com.soltato.jcaos;

import static org.junit.Assert.*;

import com.soltato.PkiFixture;
import com.soltato.jcaos.asn1.*;
import com.soltato.jcaos.exception.ConfirmPasswordException;
import com.soltato.jcaos.pkcs.PKCS8;
import com.soltato.jcaos.pkcs.PKCS8PrivateKeyInfo;
import com.soltato.jcaos.x509.X509Certificate;

import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.junit.Test;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

public class JcaosTest {
    @Test
    public void certificateReadsAndRoundTrips() throws Exception {
        PkiFixture f = new PkiFixture("C=KR,O=yessign,OU=personal,CN=user(test)0001", 30);
        DERObject parsed = new ASN1InputStream(f.cert).readObject();
        // A byte-identical re-encoding shows that parsing keeps every part of the DER input.
        assertArrayEquals(f.cert, parsed.getEncoded());
        X509Certificate c = X509Certificate.getInstance(f.cert);
        // getName reverses the fixture string's attribute order and keeps upper-case attribute
        // names.
        assertEquals("CN=user(test)0001,OU=personal,O=yessign,C=KR", c.getSubjectDN().getName());
        assertEquals("SHA256withRSA", c.getSigAlgName());
        assertEquals(PkiFixture.POLICY, c.getCertificatePolicies().getPolicyIdentifier(0));
        // verify must accept the public key of the fixture's key pair.
        assertTrue(c.verify(f.keys.getPublic()));
        assertTrue(c.getNotAfter().after(new Date()));
    }

    @Test
    public void primitivesAndTagsRoundTrip() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // -129 needs two bytes in two's complement (FF 7F), which checks sign handling in
        // DERInteger.
        v.add(new DERInteger(new BigInteger("-129")));
        v.add(new DERObjectIdentifier("1.2.840.113549.1.1.11"));
        // Implicit tag [0] replaces the octet string's own tag, so it has to be read back with
        // getInstance(tagged, false).
        v.add(new DERTaggedObject(false, 0, new DEROctetString(new byte[] { 1, 2 })));
        // Explicit tag [1] wraps a UTF8String of two non-ASCII characters, each three bytes in
        // UTF-8.
        v.add(new DERTaggedObject(1, new DERUTF8String("가나")));
        v.add(new DERGeneralizedTime(new Date(1700000000000L)));
        // 0x86 sets bits 1, 2 and 7, and intValue must give the same number back after parsing.
        v.add(new DERBitString(0x86));
        byte[] enc = new DERSequence(v).getEncoded();
        ASN1Sequence s = ASN1Sequence.getInstance(new ASN1InputStream(enc).readObject());
        assertArrayEquals(enc, s.getEncoded());
        assertEquals(-129, DERInteger.getInstance(s.getObjectAt(0)).intValue());
        assertEquals("1.2.840.113549.1.1.11", DERObjectIdentifier.getInstance(s.getObjectAt(1)).getId());
        assertArrayEquals(new byte[] { 1, 2 }, ASN1OctetString.getInstance((ASN1TaggedObject) s.getObjectAt(2), false).getOctets());
        assertEquals("가나", ((DERString) ((ASN1TaggedObject) s.getObjectAt(3)).getObject()).getString());
        assertEquals(1700000000000L, DERGeneralizedTime.getInstance(s.getObjectAt(4)).getDate().getTime());
        assertEquals(0x86, DERBitString.getInstance(s.getObjectAt(5)).intValue());
    }

    @Test
    public void encryptedKeysDecryptAndWrongPasswordFails() throws Exception {
        PkiFixture f = new PkiFixture("CN=k", 1);
        byte[] plain = f.keys.getPrivate().getEncoded();
        byte[] seed = new PKCS8("pass1234!").encrypt(plain);
        assertArrayEquals(plain, new PKCS8("pass1234!").decrypt(seed).getEncoded());
        // PBES2 / AES-256 written by BouncyCastle
        byte[] aes = new JcaPKCS8Generator(f.keys.getPrivate(), new JceOpenSSLPKCS8EncryptorBuilder(
                JcaPKCS8Generator.AES_256_CBC).setProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider()).setPassword("pw".toCharArray()).build()).generate().getContent();
        // Here the password is passed as bytes, and the PBES2 structure written above must decrypt
        // to the same private key.
        PKCS8PrivateKeyInfo k = new PKCS8("pw".getBytes()).decrypt(aes);
        assertEquals(f.keys.getPrivate(), k.getPrivateKey());
        // Both the library's own format and the PBES2 one must report a bad password with the same
        // exception.
        for (byte[] enc : Arrays.asList(seed, aes)) {
            try {
                new PKCS8("wrong").decrypt(enc);
                fail();
            } catch (ConfirmPasswordException expected) {
            }
        }
    }
}
