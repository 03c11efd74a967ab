package util;

import android.content.Context;
import android.content.Intent;

/**
 * Hands on the result of a vaccine screen that was not started for a result: the app hears it
 * through its "&lt;package&gt;.mVaccine.FIRE" broadcast.
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    public static void applyResult(Context context, int code) {
        Intent intent = new Intent(context.getPackageName() + ".mVaccine.FIRE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("result", code);
        context.sendBroadcast(intent);
    }
}
