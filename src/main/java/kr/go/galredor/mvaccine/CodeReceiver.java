/*
 * Logs each broadcast it gets as one line: "mVaccine : ", then the action, then every extra as
 * key=value, separated by spaces.
 */
package kr.go.galredor.mvaccine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.util.log.Logger;

/**
 * Receives the vaccine's events (action "&lt;package&gt;.mVaccine.FIRE", registered by MainActivity)
 * and logs what they carry.
 */
public class CodeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        StringBuilder sb = new StringBuilder("mVaccine : ").append(intent.getAction());
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Bundle.get returns an Object whose string form is appended, so a null value
                // prints as "null".
                sb.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        Logger.log(sb.toString());
    }
}
