/*
 * Drives the passcode screens through AuthWrapper without the real keypad. Each test makes the
 * wrapper start Passcode_UI or Passcode_UI_Square, builds that activity from the intent recorded
 * on the host, and feeds it keypad results whose input is encrypted with the keypad manager's pad.
 * Outcomes reach the test through the Auth_callback, which appends them to results. State is read
 * back through checkAuthState and the default shared preferences. Tests cover register, verify,
 * lockout after repeated failures, changing the passcode, the four-box screen and a mismatched
 * registration.
 */
package com.soltato.lib_passcode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dream.magic.lib_authwrapper.AuthWrapper;
import com.dream.magic.lib_authwrapper.Auth_callback;
import com.soltato.magicvkeypad.KeypadManager;
import com.soltato.magicvkeypad.MagicVKeypadResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The keypad itself opens only with a licence, so these tests hand Passcode_UI the results the
 * keypad would give (encrypted with the keypad's process key) through its keypad listener.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    /**
     * Collects callback outcomes in order, as "register <result>" or "verify <result> <msg>".
     */
    private final List<String> results = new ArrayList<>();
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final AuthWrapper wrapper = new AuthWrapper(host, new Auth_callback() {
        public void onResultRegister(boolean result, String msg) { results.add("register " + result); }
        public void onResultVerify(boolean result, String msg) { results.add("verify " + result + " " + msg); }
    });

    /**
     * The request runs first so the wrapper starts the screen. The started intent is then taken
     * from the host's shadow, and the activity is built from it so it receives whatever the
     * request put in the intent.
     */
    private Passcode_UI open(Runnable request) {
        request.run();
        return Robolectric.buildActivity(Passcode_UI.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static void type(Passcode_UI ui, String field, String passcode) {
        // A result with button type 12 carries one field's input: dummy text with one character
        // per digit and the passcode encrypted by the shared pad.
        MagicVKeypadResult r = new MagicVKeypadResult();
        r.setButtonType(12);
        r.setFieldName(field);
        r.setDummyData("0".repeat(passcode.length()));
        r.setEncryptData(KeypadManager.getInstance().getPad().encryptData(passcode.getBytes()));
        new KeypadClickListener(ui).onMagicVKeypadClick(r);
    }

    /**
     * Button type 10 with no data submits the fields entered so far.
     */
    private static void ok(Passcode_UI ui) {
        MagicVKeypadResult r = new MagicVKeypadResult();
        r.setButtonType(10);
        new KeypadClickListener(ui).onMagicVKeypadClick(r);
    }

    @Test
    public void registerVerifyAndLockAfterFailures() throws Exception {
        // Allows two tries for type 103, which is then selected. A state of 202 holds before
        // registration and 201 after it.
        wrapper.setMaxTryCount(103, 2);
        wrapper.setUserVerificationType(103);
        assertEquals(202, wrapper.checkAuthState());
        Passcode_UI ui = open(wrapper::reqRegVerification);
        type(ui, "FirstKey", "1234");
        type(ui, "SecondKey", "1234");
        ok(ui);
        assertEquals("[register true]", results.toString());
        assertEquals(201, wrapper.checkAuthState());

        ui = open(wrapper::reqVerify);
        type(ui, "FirstKey", "1234");
        ok(ui);
        // A successful verify reports a null message.
        assertEquals("verify true null", results.get(1));

        // Two wrong passcodes reach the limit of two set above. The screen stores the lock flag
        // and retry count in preferences and sends no verify callback, so results still holds two
        // entries.
        ui = open(wrapper::reqVerify);
        type(ui, "FirstKey", "9999");
        ok(ui);
        type(ui, "FirstKey", "8888");
        ok(ui);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host);
        assertTrue(prefs.getBoolean("passlockflag", false));
        assertEquals(2, prefs.getInt("passretrycount", 0));
        assertEquals(2, results.size());
    }

    @Test
    public void registrationClosesAndPauseReportsNothingMore() throws Exception {
        wrapper.setUserVerificationType(103);
        wrapper.reqRegVerification();
        // The controller is kept so the screen can be paused after it has finished.
        ActivityController<Passcode_UI> screen = Robolectric.buildActivity(Passcode_UI.class, shadowOf(host).getNextStartedActivity()).setup();
        Passcode_UI ui = screen.get();
        type(ui, "FirstKey", "1234");
        type(ui, "SecondKey", "1234");
        ok(ui);
        // After a successful registration the screen finishes itself, and pausing it afterwards
        // must not add a second callback.
        assertTrue(ui.isFinishing());
        screen.pause();
        assertEquals("[register true]", results.toString());
    }

    @Test
    public void changeChecksTheOldPasscodeFirst() throws Exception {
        wrapper.setUserVerificationType(103);
        Passcode_UI ui = open(wrapper::reqRegVerification);
        type(ui, "FirstKey", "1234");
        type(ui, "SecondKey", "1234");
        ok(ui);
        ui = open(wrapper::reqAuthChangeValue);
        // The change screen takes the old passcode in PrePWKey and the new one twice. The later
        // verify with the new passcode shows that it was stored.
        type(ui, "PrePWKey", "1234");
        type(ui, "FirstKey", "5678");
        type(ui, "SecondKey", "5678");
        ok(ui);
        ui = open(wrapper::reqVerify);
        type(ui, "FirstKey", "5678");
        ok(ui);
        assertEquals("[register true, verify true null, verify true null]", results.toString());
    }

    @Test
    public void fourBoxScreenRegistersAndVerifies() throws Exception {
        // Type 32 selects the four-box screen, which submits each field without an OK press. The
        // looper is idled after each field so the work the screen posts runs.
        wrapper.setPasscodeUIType(host, 32);
        wrapper.setUserVerificationType(103);
        wrapper.reqRegVerification();
        Passcode_UI_Square ui = Robolectric.buildActivity(Passcode_UI_Square.class, shadowOf(host).getNextStartedActivity()).setup().get();
        for (String field : new String[] {"inputPw", "reInputPw"}) {
            MagicVKeypadResult r = new MagicVKeypadResult();
            r.setButtonType(12);
            r.setFieldName(field);
            r.setDummyData("0000");
            r.setEncryptData(KeypadManager.getInstance().getPad().encryptData("2580".getBytes()));
            new SquareKeypadClickListener(ui).onMagicVKeypadClick(r);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("[register true]", results.toString());
        assertEquals(201, wrapper.checkAuthState());
        wrapper.setPasscodeUIType(host, 16); // AuthWrapper's settings are static
    }

    @Test
    public void mismatchedRegistrationIsNotStored() throws Exception {
        wrapper.setUserVerificationType(103);
        Passcode_UI ui = open(wrapper::reqRegVerification);
        type(ui, "FirstKey", "1234");
        // The two entries differ, so no register callback fires and the state stays 202.
        type(ui, "SecondKey", "1235");
        ok(ui);
        assertTrue(results.isEmpty());
        assertEquals(202, wrapper.checkAuthState());
    }
}
