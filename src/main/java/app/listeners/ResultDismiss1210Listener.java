package app.listeners;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.activity.BackgroundScanActivity;

public final class ResultDismiss1210Listener implements DialogInterface.OnClickListener {
    public final BackgroundScanActivity activity;

    public ResultDismiss1210Listener(BackgroundScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
            activity.setResult(1210);
            activity.choiceMade = true;
            BackgroundScanActivity.retryMode = 1;

    }

}
