/*
 * Fetches the Firebase token for the configured sender id on the service's worker thread, then
 * acts on the intent's action. A registration request broadcasts the token and package name to
 * receivers within this package. An update request hands the token with appId to
 * LauncherLinker.checkUserInformation. If fetching fails, the token stays null and is still passed
 * on.
 */
package kr.go.galredor.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import app.util.log.Logger;

import com.pririra.launcher.PririraConstants;
import com.pririra.launcher.LauncherLinker;
import com.google.firebase.iid.FirebaseInstanceId;

public class RegistrationIntentService extends IntentService {
    public String appId = "nts";


    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Logger.log("TokenRefreshIntent");

        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken(PririraConstants.PRIRIRA_SENDER_ID,
                    "FCM");
            Log.d("Token", token != null ? "token received" : "no token");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (intent.getAction().equals(PririraConstants.PRIRIRA_ACTION_PUSH_REGISTRATION)) {
            Intent registrationComplete = new Intent(PririraConstants.PRIRIRA_ACTION_BROADCAST_TOKEN);
            registrationComplete.putExtra("token", token);
            registrationComplete.putExtra("package", getPackageName());
            // Limits the broadcast to receivers in this app's own package.
            registrationComplete.setPackage(getPackageName());

            sendBroadcast(registrationComplete);
        } else if (intent.getAction().equals(PririraConstants.PRIRIRA_ACTION_PUSH_UPDATE)) {
            // 푸쉬토큰 갱신시 LauncherLinker 푸쉬값 업데이트
            try
            {
                LauncherLinker launcherLinker = new LauncherLinker(getApplicationContext());

                // Exceptions here are only logged, so a failed update never stops the service.
                launcherLinker.checkUserInformation(appId, token);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
