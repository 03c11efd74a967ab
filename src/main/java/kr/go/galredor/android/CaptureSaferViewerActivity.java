package kr.go.galredor.android;

import android.os.Bundle;
import android.view.WindowManager;

import org.json.JSONObject;

/**
 * Shows a document page that must not be captured (COMM_CAPTURE_SAFER): the window is secure.
 * Extra sInfo is the bridge request {"actionId":…, "data":{"url":…, "title":…}}.
 */
public class CaptureSaferViewerActivity extends WebScreenActivity {

    public JSONObject info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        try {
            info = new JSONObject(getIntent().getStringExtra("sInfo")).getJSONObject("data");
        } catch (Exception e) {
            info = new JSONObject();
        }
        getIntent().putExtra("loadUrl", info.optString("url", "about:blank"));
        getIntent().putExtra("title", info.optString("title"));
        super.onCreate(savedInstanceState);
    }
}
