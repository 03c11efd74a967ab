/*
 * Broadcast receiver tied to one lock-service activity: on every broadcast it relaunches that
 * activity's lock screen and finishes the activity, first unregistering the activity's receivers
 * when the action equals one fixed value.
 */
package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.launcher.fcc.FCCLockServiceActivity;

public class LockServiceReceiver extends BroadcastReceiver
{
    public final FCCLockServiceActivity activity;

    public LockServiceReceiver(FCCLockServiceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals(ResponseParser.decodeString("")))
            FCCLockServiceActivity.unregisterReceiversFor(activity);

        FCCLockServiceActivity.launchLockScreenFor(activity);
        activity.finish();
    }
}
