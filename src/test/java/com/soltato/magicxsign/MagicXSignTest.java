/*
 * Runs MagicXSign against an NPKI store in a temporary folder. A fixture pair is written, found
 * again after a reload, read for its policy attribute, used to sign and verify, refused with a
 * wrong password, and deleted. The second test shows that with log level 300 a wrong password
 * surfaces as a MagicXSign_Exception with code 2004 instead of a null return.
 */
package com.soltato.magicxsign;

import static org.junit.Assert.*;

import com.soltato.PkiFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MagicXSignTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call builds a new instance on the same folder, so files written by an earlier instance
     * are seen.
     */
    private MagicXSign loadNpki(int logLevel) throws Exception {
        MagicXSign x = new MagicXSign();
        x.Init(RuntimeEnvironment.getApplication(), logLevel);
        x.MEDIA_Load(1, 3, 1, 2, tmp.getRoot().getPath());
        return x;
    }

    @Test
    public void writesListsSignsVerifiesAndDeletesAnNpkiCertificate() throws Exception {
        PkiFixture f = new PkiFixture("C=KR,O=yessign,OU=personal,CN=user(test)0001", 30);
        MagicXSign x = loadNpki(1);
        assertTrue(x.MEDIA_WriteCertAndPriKey(f.cert, f.encryptedKey("pw1234!"), 2));
        // The key is stored under NPKI/<issuer>/USER/<lower-case reversed subject DN>/signPri.key.
        assertTrue(new File(tmp.getRoot(), "NPKI/yessign/USER/cn=user(test)0001,ou=personal,o=yessign,c=KR/signPri.key").isFile());
        // Reloading picks up the pair just written before it is counted.
        x.MEDIA_ReLoad();
        assertEquals(1, x.MEDIA_GetCertCount());
        assertEquals(PkiFixture.POLICY, x.CERT_GetAttribute(x.MEDIA_ReadCert(0, 1, null), 14, true));
        byte[] signed = x.CMS_SignData(0, 0, "pw1234!".getBytes(), "".getBytes());
        assertArrayEquals(new byte[0], x.CMS_VerifyData(0, signed));
        // At log level 1 a wrong password returns null instead of throwing.
        assertNull(x.CMS_SignData(0, 0, "wrong".getBytes(), "".getBytes()));
        assertTrue(x.MEDIA_DeleteCertificate(0));
        x.MEDIA_ReLoad();
        assertEquals(0, x.MEDIA_GetCertCount());
    }

    @Test
    public void wrongPasswordReachesTheCallerAsCode2004() throws Exception {
        PkiFixture f = new PkiFixture("C=KR,O=yessign,OU=personal,CN=user(test)0002", 30);
        MagicXSign x = loadNpki(1);
        x.MEDIA_WriteCertAndPriKey(f.cert, f.encryptedKey("right"), 2);
        // Reloading at log level 300 makes the same failure throw.
        x = loadNpki(300);
        try {
            x.CMS_SignData(0, 0, "wrong".getBytes(), "".getBytes());
            fail();
        } catch (Exception e) {
            assertEquals(2004, ((MagicXSign_Exception) e).getErrorCode());
        }
    }
}
