package nts.app.core.main;

import android.app.Activity;

/**
 * The user declines to open the settings for the recording permission.
 */
public class SettingsCancelListener extends RationaleCancelListener {

    public SettingsCancelListener(Activity activity) {
        super(activity);
    }
}
