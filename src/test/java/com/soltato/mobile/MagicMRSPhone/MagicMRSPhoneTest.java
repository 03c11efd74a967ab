package com.soltato.mobile.MagicMRSPhone;

import static org.junit.Assert.*;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MagicMRSPhoneTest {
    private MrsRelay relay;
    private final MagicMRSPhone phone = new MagicMRSPhone();

    @Before
    public void startRelay() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(getClass().getResourceAsStream("/mrs-relay.p12"), "relaypass".toCharArray());
        relay = new MrsRelay((X509Certificate) store.getCertificate("relay"),
                (PrivateKey) store.getKey("relay", "relaypass".toCharArray()));
        System.setProperty("magicmrs.host", "127.0.0.1");
        System.setProperty("magicmrs.port", String.valueOf(relay.getPort()));
        // as XSignCertListActivity.run sets it up, with the address it names
        assertEquals(0, phone.MagicMRSPhone_Init(null));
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
    public void importReceivesThePairUploadedUnderTheAuthCode() {
        String authCode = phone.MagicMRSPhone_GetAuthCode();
        assertTrue(authCode.matches("\\d{12}"));
        assertFalse(relay.deliver("not a code", 1, new byte[1], new byte[1], new byte[0], new byte[0]));
        assertTrue(relay.deliver(authCode, 1, "cert".getBytes(), "key".getBytes(), new byte[0], new byte[0]));
        assertEquals(1, phone.MagicMRSPhone_GetCertUsage());
        assertArrayEquals("cert".getBytes(), phone.MagicMRSPhone_GetSignCert());
        assertArrayEquals("key".getBytes(), phone.MagicMRSPhone_GetSignPri());
    }

    @Test
    public void stopEndsTheWaitForThePc() throws Exception {
        assertNotNull(phone.MagicMRSPhone_GetAuthCode());
        new Thread(() -> phone.MagicMRSPhone_StopAPI(0)).start();
        assertEquals(-1, phone.MagicMRSPhone_GetCertUsage());
    }
}
