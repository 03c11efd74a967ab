package com.pririra.launcher;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the visible-ARS SDK's entry (a separate product, not served): it records what the
 * app asks of it and shows nothing.
 */
public class LauncherLinker {

    public final Context context;

    public String appId;

    public String server;

    public LauncherLinker(Context context) {
        this.context = context;
    }

    public void initPririraSDK(String appId, String server) {
        this.appId = appId;
        this.server = server;
        Log.d("LauncherLinker", "init " + appId + " " + server);
    }

    public void checkUserInformation(String appId, String token) {
        Log.d("LauncherLinker", "user " + appId);
    }
}
