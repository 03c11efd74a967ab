package nts.app.core.main;

import android.app.Activity;
import android.content.DialogInterface;

import kr.go.galredor.android.MainActivity;

/**
 * The user declines the recording permission for speech input: the page gets a failed
 * SPEECH_TO_TEXT answer.
 */
public class RationaleCancelListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public RationaleCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.webView.loadUrl(((MainActivity) activity)
                .buildJsCallback("SPEECH_TO_TEXT", "-1", "permission denied", ""));
    }
}
