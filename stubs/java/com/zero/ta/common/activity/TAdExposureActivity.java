// Stand-in for the outside library activity com.zero.ta.common.activity.TAdExposureActivity: opens the "url" extra in a WebView.
package com.zero.ta.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.zero.ta.common.widget.TAdWebView;

public class TAdExposureActivity extends Activity {
    private TAdWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new TAdWebView(this);
        // Keeps redirects and links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
