package kr.go.galredor.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A screen of its own web view, title and close button, for the pages MainActivity opens in the
 * app (extras loadUrl, title).
 */
public class WebScreenActivity extends Activity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_screen);
        webView = findViewById(R.id.wv_screen);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title == null ? "" : title);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        String url = getIntent().getStringExtra("loadUrl");
        webView.loadUrl(url != null ? url : defaultUrl());
    }

    /** the page shown when no loadUrl is given */
    public String defaultUrl() {
        return "about:blank";
    }

    public void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }
}
