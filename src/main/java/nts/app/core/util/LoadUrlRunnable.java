package nts.app.core.util;

import android.webkit.WebView;

/**
 * Loads a URL (or javascript: call) into a web view on the thread that runs it.
 */
public class LoadUrlRunnable implements Runnable {

    public final WebView webView;

    public final String url;

    public LoadUrlRunnable(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        webView.loadUrl(url);
    }
}
