/*
 * Drives UAFProcessor with a made-up ASM GetInfo answer and then with client requests, checking
 * the status code of each UAFException it throws. setUp clears the static AsmManager and
 * UAFProcessor state and registers one ASM intent under request code 0x08000000. getInfo answers
 * under that same code as if the ASM had replied. Whatever the client hands back to its caller
 * lands in result. The request tests run getInfo first so that discovery and policy matching have
 * an authenticator list to work from.
 */
package com.dream.magic.fido.client.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.dream.magic.fido.client.ASMSessionRegistry;
import com.dream.magic.fido.client.AsmManager;
import com.dream.magic.fido.uaf.exception.UAFException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The UAF client's rules between the ASM's GetInfo answer and the RP's request. */
@RunWith(RobolectricTestRunner.class)
public class UAFProcessorTest {

    /**
     * A single authenticator entry for the GetInfo answer; discovery is expected to return its
     * aaid 0020#A101, and the registration policy leaves it out.
     */
    private static final String FINGER = "{\"authenticatorIndex\":1,\"aaid\":\"0020#A101\",\"attestationTypes\":[15879]}";
    private Activity activity;
    private UAFClient client;
    private Intent result;

    /**
     * Lets assertCode take a lambda that throws the checked UAFException, which Runnable cannot
     * do.
     */
    private interface Step {
        void run() throws UAFException;
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clears static state so that a GetInfo from an earlier test cannot leave AsmManager
        // ready.
        AsmManager.reset();
        UAFProcessor.clear();
        // The session is registered under the request code that getInfo later answers with, and
        // one ASM is recorded as available.
        ASMSessionRegistry.registerIntent(0x08000000, new Intent());
        ASMSessionRegistry.availableASMCount = 1;
        client = new UAFClient(activity);
        // The callback only keeps the last intent, so each assertion reads the answer to the
        // request just made.
        client.setUAFClientCallback(1, (id, code, intent) -> result = intent);
    }

    /**
     * Puts status and the comma-joined authenticator objects into the ASM's JSON reply and feeds
     * it to ProcessResponse as an OK result; getInfo(0, "") yields an empty Authenticators array.
     */
    private void getInfo(int status, String authenticators) throws UAFException {
        Intent answer = new Intent().putExtra("message",
                "{\"statusCode\":" + status + ",\"responseData\":{\"Authenticators\":[" + authenticators + "]}}");
        UAFProcessor.ProcessResponse(activity, 0x08000000, Activity.RESULT_OK, answer, null, null);
    }

    /**
     * Passes only when step throws UAFException with exactly this status code; a normal return
     * fails the test, and any other exception is not caught here.
     */
    private static void assertCode(int code, Step step) {
        try {
            step.run();
            fail("no UAFException " + code);
        } catch (UAFException e) {
            assertEquals(code, e.getStatusCode());
        }
    }

    /**
     * Wraps a one-entry Reg request string in a JSON message under uafProtocolMessage; the
     * policy's only accepted set names just the given aaid.
     */
    private static Intent registration(String aaid) {
        String request = "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Reg\",\"appID\":\"https://localhost/fido/appID\"},"
                + "\"challenge\":\"QUJDREVGR0hJSktMTU5PUA\",\"username\":\"kim\",\"policy\":{\"accepted\":[[{\"aaid\":[\"" + aaid + "\"]}]]}}]";
        com.google.gson.JsonObject message = new com.google.gson.JsonObject();
        message.addProperty("uafProtocolMessage", request);
        return new Intent().putExtra("UAFIntentType", "UAF_OPERATION").putExtra("message", message.toString());
    }

    @Test
    public void discoveryAnswersWithWhatGetInfoReturned() throws Exception {
        getInfo(0, FINGER);
        assertTrue(AsmManager.isAsmReady());
        UAFProcessor.ProcessRequest(activity, new Intent().putExtra("UAFIntentType", "DISCOVER"), null, client);
        assertEquals("DISCOVER_RESULT", result.getStringExtra("UAFIntentType"));
        assertTrue(result.getStringExtra("discoveryData").contains("0020#A101"));
    }

    @Test
    public void failedGetInfoAndUnmatchedRequestsAreRefused() throws Exception {
        // A GetInfo with status 2 is refused with code 1, and a status-0 GetInfo with no
        // authenticators is refused with code 5; neither one stores discovery data.
        assertCode(1, () -> getInfo(2, FINGER));
        assertCode(5, () -> getInfo(0, ""));
        assertFalse(AsmManager.hasDiscoveryData());
        getInfo(0, FINGER);
        // the policy accepts only the passcode authenticator, which this ASM does not have
        assertCode(5, () -> UAFProcessor.ProcessRequest(activity, registration("0020#A201"), null, client));
        // An intent that has only the CHECK_POLICY type and no message is refused with code 6.
        assertCode(6, () -> UAFProcessor.ProcessRequest(activity, new Intent().putExtra("UAFIntentType", "CHECK_POLICY"), null, client));
    }
}
