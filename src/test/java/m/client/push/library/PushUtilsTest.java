/*
 * Checks that with KEY_IS_ENCRYPTION set, PushUtils reads back a stored string while the raw
 * PUSH_CONFIG_40 preferences show neither the name nor the value.
 */
package m.client.push.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import m.client.push.library.utils.PushUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushUtilsTest {

    @Test
    public void encryptedStoreHidesNamesAndValues() {
        Application app = RuntimeEnvironment.getApplication();
        PushUtils.setUserBooleanToStorage("KEY_IS_ENCRYPTION", true, app);
        PushUtils.setStringToStorage("CUID", "user1", app);
        assertEquals("user1", PushUtils.getStringFromStorage("CUID", app));
        // A name never stored reads as "" through the two-argument getter, and as the caller's
        // default when one is passed.
        assertEquals("", PushUtils.getStringFromStorage("CNAME", app));
        assertNull(PushUtils.getStringFromStorage("CNAME", app, null));
        String raw = app.getSharedPreferences(app.getPackageName() + ".PUSH_CONFIG_40", Context.MODE_PRIVATE).getAll().toString();
        // The raw dump is passed as the failure message, so a failing run shows what was actually
        // written.
        assertFalse(raw, raw.contains("CUID") || raw.contains("user1"));
    }
}
