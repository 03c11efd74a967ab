/*
 * Tests the phone side of certificate transfer against a local MrsRelay built from a PKCS#12
 * resource, with system properties directing the client to the relay's port. Each test starts with
 * Init and the host and user info calls, and ends with UnInit, closing the relay and clearing the
 * properties. One test delivers a pair under the issued auth code and writes what the phone
 * fetches into a MagicXSign store. The other shows StopAPI ending a pending wait.
 */
package com.soltato.mobile.MagicMRSPhone;

import static org.junit.Assert.*;

import com.soltato.PkiFixture;
import com.soltato.magicxsign.MagicXSign;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagicMRSPhoneTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MrsRelay relay;
    private final MagicMRSPhone phone = new MagicMRSPhone();

    @Before
    public void startRelay() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(getClass().getResourceAsStream("/mrs-relay.p12"), "relaypass".toCharArray());
        relay = new MrsRelay((X509Certificate) store.getCertificate("relay"),
                (PrivateKey) store.getKey("relay", "relaypass".toCharArray()));
        // The host and port properties are set before Init so the client reaches the relay, and
        // stopRelay clears them.
        System.setProperty("magicmrs.host", "127.0.0.1");
        System.setProperty("magicmrs.port", String.valueOf(relay.getPort()));
        // as XSignCertListActivity.run sets it up, with the address it names
        assertEquals(0, phone.MagicMRSPhone_Init(RuntimeEnvironment.getApplication()));
        assertEquals(0, phone.MagicMRSPhone_SetHostInfo("203.0.113.10", 10001));
        assertEquals(0, phone.MagicMRSPhone_SetUserInfo("00000000000", "00000000000", 10001, "YOUR_REFERER_ID"));
    }

    @After
    public void stopRelay() throws Exception {
        phone.MagicMRSPhone_UnInit();
        relay.close();
        System.clearProperty("magicmrs.host");
        System.clearProperty("magicmrs.port");
    }

    @Test
    public void importWritesThePairUploadedUnderTheAuthCodeIntoTheStore() throws Exception {
        PkiFixture pair = new PkiFixture("C=KR,O=yessign,OU=personal,CN=user(mrs)0001", 30);
        String authCode = phone.MagicMRSPhone_GetAuthCode();
        // The auth code is twelve digits.
        assertTrue(authCode.matches("\\d{12}"));
        // The relay refuses a delivery under a code that was not issued.
        assertFalse(relay.deliver("not a code", 1, new byte[1], new byte[1], new byte[0], new byte[0]));
        assertTrue(relay.deliver(authCode, 1, pair.cert, pair.encryptedKey("pw1234!"), new byte[0], new byte[0]));
        // GetCertUsage waits for the upload and returns the usage value delivered, 1 here.
        assertEquals(1, phone.MagicMRSPhone_GetCertUsage());
        // what XSignCertListActivity.run does with a signing pair
        MagicXSign xsign = new MagicXSign();
        xsign.MEDIA_Load(1, 3, 1, 2, tmp.getRoot().getPath());
        assertTrue(xsign.MEDIA_WriteCertAndPriKey(phone.MagicMRSPhone_GetSignCert(), phone.MagicMRSPhone_GetSignPri(), 2));
        xsign.MEDIA_ReLoad();
        assertEquals(1, xsign.MEDIA_GetCertCount());
    }

    @Test
    public void stopEndsTheWaitForThePc() throws Exception {
        assertNotNull(phone.MagicMRSPhone_GetAuthCode());
        // StopAPI runs on another thread because GetCertUsage blocks this one, and the wait then
        // returns -1.
        new Thread(() -> phone.MagicMRSPhone_StopAPI(0)).start();
        assertEquals(-1, phone.MagicMRSPhone_GetCertUsage());
    }
}
