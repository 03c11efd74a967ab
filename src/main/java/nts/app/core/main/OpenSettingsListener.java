package nts.app.core.main;

import android.app.Activity;
import android.content.DialogInterface;

import nts.app.core.util.AppUtil;

/**
 * Opens the app's settings screen, where a permission turned down for good can be given.
 */
public class OpenSettingsListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public OpenSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppUtil.openAppSettings(activity.getApplicationContext());
    }
}
