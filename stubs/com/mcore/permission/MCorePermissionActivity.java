/*
 * Stand-in for the MCore permission library's activity (not served): asks for the permissions in
 * the "permissions" extra and tells the newest queued listener which were granted or denied.
 * No rationale or settings dialogs.
 */
package com.mcore.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import permission.PermissionListener;

public class MCorePermissionActivity extends Activity {
    public static Deque<PermissionListener> listenerQueue;

    private PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = listenerQueue == null ? null : listenerQueue.poll();
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        List<String> denied = denied(permissions);
        if (denied.isEmpty()) {
            report(denied);
        } else {
            requestPermissions(denied.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        report(denied(permissions));
    }

    private List<String> denied(String[] permissions) {
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    private void report(List<String> denied) {
        if (listener != null) {
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
            listener = null;
        }
        finish();
    }
}
