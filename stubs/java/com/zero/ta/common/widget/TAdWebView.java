// Stand-in for the outside library class com.zero.ta.common.widget.TAdWebView: a WebView with JavaScript enabled for ad HTML.
package com.zero.ta.common.widget;

import android.content.Context;
import android.webkit.WebView;

public class TAdWebView extends WebView {

    public TAdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
