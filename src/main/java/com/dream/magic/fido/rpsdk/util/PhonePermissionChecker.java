/*
 * Reports whether the READ_PHONE_STATE runtime permission is missing. It returns 212 and records
 * the missing names in missingPermissions, or returns 312 otherwise.
 */
package com.dream.magic.fido.rpsdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class PhonePermissionChecker {

    private static String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE
    };

    private String[] missingPermissions = null;


    @SuppressLint("NewApi")
    public final int checkPhonePermission(Context context) {
        // 212 : 허용되지 않은 권한이 있음, 312 : 그 외
        int result = 312;
        // Before Android 6.0 permissions are granted at install time, so the check is skipped and
        // 312 is returned; this guard also keeps checkSelfPermission, added in that release, from
        // running earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> permissionList = new ArrayList<>();
            // The bound 0 visits only index 0, the single entry of PERMISSIONS.
            for (int i = 0; i <= 0; i++) {
                if (context.checkSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(PERMISSIONS[i]);
                }
            }
            if (permissionList.size() > 0) {
                missingPermissions = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    missingPermissions[i] = permissionList.get(i);
                }

                result = 212;
            }
        }
        return result;
    }
}
