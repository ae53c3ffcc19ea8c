// Stand-in for the outside library activity com.zero.ta.common.activity.TAdActivity: shows an InterstitialBean full screen
// and reports show, click, close and error as broadcasts named getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_*.
package com.zero.ta.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.ta.common.bean.InterstitialBean;
import com.zero.ta.common.constant.ComConstant;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.DownLoadRequest;
import com.zero.ta.common.http.listener.DrawableResponseListener;
import com.zero.ta.common.widget.TAdWebView;

public class TAdActivity extends Activity {
    private InterstitialBean bean;
    private FrameLayout root;
    private TAdWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (InterstitialBean) getIntent().getSerializableExtra("InterstitialBean");
        root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);

        if (bean.getRenderType() == 1) {
            final ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addContent(imageView);
            new DownLoadRequest().setListener(new DrawableResponseListener() {
                @Override
                public void onRequestSuccess(int code, Drawable drawable) {
                    if (drawable == null) {
                        fail("image is empty");
                        return;
                    }
                    imageView.setImageDrawable(drawable);
                    send(ComConstant.ACTION_INTERSTITIAL_SHOW);
                }

                @Override
                protected void onRequestError(TaErrorCode errorCode) {
                    fail(errorCode.getErrorMessage());
                }
            }).setUrl(bean.getRenderContent()).netRequestPreExecute();
        } else if (bean.getRenderType() == 3) {
            webView = new TAdWebView(this);
            // Links are not followed here: the click broadcast lets the SDK open the landing page.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }
            });
            addContent(webView);
            webView.loadDataWithBaseURL(null, bean.getRenderContent(), "text/html", "utf-8", null);
            send(ComConstant.ACTION_INTERSTITIAL_SHOW);
        } else {
            fail("unsupported render type " + bean.getRenderType());
        }
    }

    /** Adds the content full screen, reports a tap on it as a click, and puts the close control on top. */
    private void addContent(View content) {
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = action(ComConstant.ACTION_INTERSTITIAL_CLICK);
                    intent.putExtra("point_x", (int) event.getX());
                    intent.putExtra("point_y", (int) event.getY());
                    sendBroadcast(intent);
                }
                return v != webView;
            }
        });
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(this);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0x99000000);
        close.setTextSize(16);
        close.setPadding(24, 12, 24, 12);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(ComConstant.ACTION_INTERSTITIAL_CLOSE);
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private void fail(String reason) {
        Intent intent = action(ComConstant.ACTION_INTERSTITIAL_ERROR);
        intent.putExtra("reason", reason);
        sendBroadcast(intent);
        finish();
    }

    private void send(String suffix) {
        sendBroadcast(action(suffix));
    }

    private Intent action(String suffix) {
        Intent intent = new Intent(bean.getBroadCastPrefix() + suffix);
        intent.setPackage(getPackageName());
        return intent;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
