package app.quavefen;

import android.content.Context;
import android.content.SharedPreferences;

/** The definition updater's small key/value store (the times and versions of its updates). */
public final class ASMConnection {

    private SharedPreferences prefs;

    public void connect(Context context) {
        prefs = context.getSharedPreferences("quavefen_store", 0);
    }

    public void storeValue(Context context, String key, String value) {
        if (prefs == null) {
            connect(context);
        }
        prefs.edit().putString(key, value).apply();
    }
}
