package com.pririra.launcher.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.LinearLayout;

import Analytics.Logger2;

import app.launcher.SessionHolder;
import app.launcher.StringDecoder;

public class LauncherView extends Activity {

    public static String vibrateExtra = SessionHolder.decode("");

    /* ================= 생명주기 ================= */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.log(
                SessionHolder.decode(""),
                StringDecoder.decode("")
        );

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(params);
        setContentView(layout);

        if (getIntent().getBooleanExtra(vibrateExtra, false)) {
            Vibrator vibrator = (Vibrator) getSystemService(
                    SessionHolder.decode("")
            );
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                    Logger2.log(
                            StringDecoder.decode(""),
                            SessionHolder.decode("")
                    );
                    return;
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.log(
                StringDecoder.decode(""),
                SessionHolder.decode("")
        );

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(params);
        setContentView(layout);

        if (intent.getBooleanExtra(vibrateExtra, false)) {
            Vibrator vibrator = (Vibrator) getSystemService(
                    StringDecoder.decode("")
            );
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
                    Logger2.log(
                            SessionHolder.decode(""),
                            StringDecoder.decode("")
                    );
                    return;
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        finish();
    }
}
