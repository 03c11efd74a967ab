/* Part of the stand-in for the MCore permission library (not served): the application context, set by MCorePermissionProvider. */
package permission;

import android.content.Context;

public class PermissionHolder {
    public static Context appContext;
}
