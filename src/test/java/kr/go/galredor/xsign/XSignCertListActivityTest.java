/*
 * Robolectric tests of the certificate code: one opens the certificate-list screen with
 * certificationType 0 and checks that tapping the password field launches TransKeyActivity for a
 * result, and the other checks that a malformed XML document makes CertStore.signXmlDocs throw
 * instead of returning.
 */
package kr.go.galredor.xsign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quarira.transkey.TransKeyActivity;
import com.quarira.transkey.cmvp.CMVP_Wrapper;
import com.soltato.PkiFixture;
import com.soltato.magicxsign.MagicXSign_Exception;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class XSignCertListActivityTest {
    @Test
    public void registerScreenOpensAndItsPasswordFieldAsksTheKeypad() {
        // The CMVP module is initialised before the screen is built, and asserting the result
        // makes a failed init fail here rather than later inside the screen.
        assertTrue(CMVP_Wrapper.getInstance().initilze_Module(RuntimeEnvironment.getApplication()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XSignCertListActivity.class);
        intent.putExtra("certificationType", 0);
        XSignCertListActivity screen = Robolectric.buildActivity(XSignCertListActivity.class, intent).setup().get();
        assertFalse(screen.isFinishing());
        // CertDatabase's table names are blank: loading the store throws and the list stays unset
        assertNull(screen.certInfos);
        screen.passwordInput.performClick();
        ShadowActivity.IntentForResult keypad = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TransKeyActivity.class.getName(), keypad.intent.getComponent().getClassName());
        assertEquals(2222, keypad.requestCode);
    }

    /** A document that fails to sign ends the batch with an error, not with a shorter list. */
    @Test
    public void xmlBatchWithADocumentThatFailsToSignIsAnError() throws Exception {
        // The fixture supplies a certificate and, through encryptedKey, its private key wrapped
        // with a password; signXmlDocs gets that same password, so the malformed second document
        // is what makes the call fail.
        PkiFixture f = new PkiFixture("C=KR,O=yessign,OU=personal,CN=user(test)0001", 30);
        CertStore store = new CertStore(RuntimeEnvironment.getApplication(), 0);
        // The first document is well-formed and the second, an unclosed tag, is not, so the batch
        // must reject the whole call instead of returning a result for the first document alone.
        store.xmlDocs = new ArrayList<String>(Arrays.asList("<Doc><ID>1</ID></Doc>", "<Doc>"));
        try {
            store.signXmlDocs(f.cert, f.encryptedKey("pw1234!"), "pw1234!");
            // This line is reached only when signXmlDocs returns normally, which the test treats
            // as failure.
            fail();
        } catch (MagicXSign_Exception expected) {
        }
    }
}
