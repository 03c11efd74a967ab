package app.util;

import android.app.NotificationManager;
import android.content.Context;

import com.solrelia.smartmedic.core.SmartMedicJni;

/** The rooting check of the intro and whether the app may post notifications. */
public final class CommonUtil2 {

    private CommonUtil2() {
    }

    /** The engine's rooting check: "0" passes, "1".."6" tell what was found. */
    public static String runCheck(Context context, boolean flag, String[] apps) {
        return new SmartMedicJni(context.getApplicationContext(), null).checkRootAndGetPackage(context, flag, apps);
    }

    public static boolean notificationsEnabled(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.areNotificationsEnabled();
    }
}
