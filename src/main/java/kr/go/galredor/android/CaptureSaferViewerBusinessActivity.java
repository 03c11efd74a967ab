package kr.go.galredor.android;

import android.content.Intent;

/**
 * The business licence viewer (BLICENSE_CAPTURE_SAFER): like CaptureSaferViewerActivity, and on
 * closing it hands MainActivity the page to load next (sInfo data loadUrl, params, callActionId).
 */
public class CaptureSaferViewerBusinessActivity extends CaptureSaferViewerActivity {

    @Override
    public void close() {
        if (info.has("callActionId")) {
            Intent result = new Intent();
            result.putExtra("loadUrl", info.optString("loadUrl"));
            result.putExtra("params", info.optString("params"));
            result.putExtra("callActionId", info.optString("callActionId"));
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
