/*
 * Dialog button handler that asks the system again for one permission; the answer reaches the
 * activity's permission result callback under the stored request code.
 */
package nts.app.core.main;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Asks again for a permission the user turned down once.
 */
public class PermissionRequestListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public final String permission;

    public final int requestCode;

    public PermissionRequestListener(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and button arguments are ignored, and a one-element array is requested.
        activity.requestPermissions(new String[]{permission}, requestCode);
    }
}
