/* Part of the stand-in for the MCore permission library (not served), under the name the push library calls. */
package permission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
