/*
 * Adds pinch zoom to the web screen after the base onCreate has built the web view and started
 * loading its page.
 */
package kr.go.galredor.android;

import android.os.Bundle;

/**
 * A page the user may zoom in and out (ZOOM_INOUT).
 */
public class ZoomInOutActivity extends WebScreenActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Zooming works by pinching alone, and the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }
}
