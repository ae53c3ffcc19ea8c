/*
 * Renders one bound ad item as a view and reports its impressions and clicks. After bindAd and the
 * setters, createView picks one of two paths. When the item's html flag is 1 and its markup is
 * non-empty, it shows a web view. Otherwise it shows an image view that is filled by an
 * asynchronous download of the image url. Both paths report an impression and call onAdLoaded once
 * content shows, and both send taps through handleClick, which throttles clicks, reports trackers,
 * opens the landing page and logs an event; the touch listeners share downX and downY with those
 * reports, and destroy releases the views and clears the bound state.
 */
package com.zero.tan.ad2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.ta.common.callback.Intercept;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.DownLoadRequest;
import com.zero.ta.common.http.listener.DrawableResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.widget.TAdWebView;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.utils.AdHelper;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.constants.Constants;
import com.zero.tan.constants.Type;

/**
 * Shows an ad either as an HTML page in a web view or as a downloaded image, and reports impressions and clicks.
 */
public class NativeAdView {
    /**
     * Set by bindAd and cleared by destroy; while it is null, createView returns null and the
     * page-finished callback does nothing.
     */
    private AdItem adItem;

    /**
     * Time in milliseconds of the last accepted click; it starts at 0, so the first click always
     * passes the throttle.
     */
    private long lastClickTime;

    // Raw coordinates of the last touch down, -1 until the view has been touched.
    private float downX = -1, downY = -1;

    // Optional interceptor passed on when the landing page is opened.
    private Intercept intercept = null;

    /**
     * Created by the first image-path createView and reused by later calls until destroy.
     */
    private ImageView imageView;
    private TaListener listener;

    private TAdWebView webView;
    /**
     * Reset by onPageStarted and set after the first onPageFinished, so the impression and
     * onAdLoaded fire once per started load.
     */
    private boolean pageLoaded;

    public void loadAd() {
    }

    /**
     * Returns the view to add to a layout, or null when no item is bound or the item has neither
     * usable markup nor an image url. Only the second case sends INVALID_URL to the listener; a
     * missing item gets no callback. The web view is reused across calls, and its client is
     * installed only when it is first created.
     */
    public View createView(final Context context) {
        if (adItem != null) {
            if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {
                if (webView == null) {
                    webView = new TAdWebView(context);
                    AdLogUtil.TAN.d("webview impression");
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            AdLogUtil.TAN.d("自有entire h5展示开始， url:" + url);
                            pageLoaded = false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            AdLogUtil.TAN.d("自有entire h5展示finished， url:" + url);
                            if (adItem == null) {
                                AdLogUtil.TAN.w("adItem为空");
                                return;
                            }
                            // Guards against a repeated onPageFinished within one load reporting a
                            // duplicate impression; render 2 marks the web path.
                            if (!pageLoaded) {
                                trackImpression(2);
                                if (listener != null) {
                                    listener.onAdLoaded();
                                }
                                pageLoaded = true;
                            }
                            // Runs the page's myFunction after every finished load, including
                            // repeated ones.
                            webView.loadUrl("javascript:myFunction()");
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (!AdHelper.hasLandingTarget(adItem)) {
                                if (!TextUtils.isEmpty(url)) {
                                    openClickUrl(context, url);
                                }
                                handleClick(view);
                            }
                            return true;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // The version check guards request.getUrl(), which needs API level 21;
                            // below that, this overload does nothing but still blocks the
                            // navigation.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AdHelper.hasLandingTarget(adItem)) {
                                if (request != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                                    openClickUrl(context, request.getUrl().toString());
                                }

                                handleClick(view);
                            }
                            return true;
                        }
                    });

                }
                if (adItem.getAdm().startsWith("http://")
                        || adItem.getAdm().startsWith("https://")) {
                    webView.loadUrl(adItem.getAdm());
                } else {
                    webView.loadDataWithBaseURL(null, adItem.getAdm(), "text/html", "utf-8", null);
                }
                AdLogUtil.TAN.d("自有entire h5展示，url:" + adItem.getAdm());
                // Set on every call, replacing the previous listener on the reused web view.
                webView.setOnTouchListener(new TouchClickListener());
                return webView;
            } else {
                if (!TextUtils.isEmpty(adItem.getIurl())) {
                    if (imageView == null) {
                        imageView = new ImageView(context);
                    }
                    AdLogUtil.TAN.d("自有entire 广告图片展示，url:" + adItem.getIurl());
                    // The image view is returned at once, before the download ends; the drawable,
                    // impression and onAdLoaded arrive later in these callbacks.
                    new DownLoadRequest()
                            .setListener(new DrawableResponseListener() {
                                @Override
                                public void onRequestSuccess(int code, Drawable drawable) {
                                    if (imageView != null && drawable != null) {
                                        AdLogUtil.TAN.d("自有entire," + " 图片下载成功，填充类型为：" + adItem.getImg_fill_type());

                                        switch (adItem.getImg_fill_type()) {
                                            case Type.AdShowType.AD_SHOW_TYPE_WRAP_CONTENT:
                                                // Fit the screen width and keep the image's aspect ratio.
                                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                                // Worked example: a 720 by 360 drawable on a
                                                // 1080-wide screen gives height 360 * 1080 / 720 =
                                                // 540. Multiplying before dividing keeps integer
                                                // precision, and a zero width leaves the height
                                                // unchanged.
                                                params.width = ScreenUtil.getWinWidth();
                                                int drawableWidth = AdHelper.getDrawableWidth(drawable, 0);
                                                if (drawableWidth > 0) {
                                                    params.height = (AdHelper.getDrawableHeight(drawable, 0) * params.width) / drawableWidth;
                                                }
                                                imageView.setLayoutParams(params);
                                                break;
                                            case Type.AdShowType.AD_SHOW_TYPE_CENTER_INSIDE:
                                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                break;
                                            case Type.AdShowType.AD_SHOW_TYPE_CENTER_CROP:
                                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                break;
                                            default:
                                                AdLogUtil.TAN.w("自有entire," + " 没有匹配的填充类型");
                                                break;
                                        }

                                        imageView.setImageDrawable(drawable);

                                        // Render 1 marks the image path; the download event is
                                        // sent only together with a displayed image.
                                        trackImpression(1);
                                        trackImageDownload();

                                        if (listener != null) {
                                            listener.onAdLoaded();
                                        }
                                    } else {
                                        AdLogUtil.TAN.e("自有entire,广告图片下载成功，但显示view或者drawable为空，imageView:" + imageView + ", drawable:" + drawable);
                                        if (listener != null) {
                                            listener.onError(TaErrorCode.INVALID_URL);
                                        }
                                    }

                                }

                                @Override
                                protected void onRequestError(TaErrorCode errorCode) {
                                    AdLogUtil.TAN.e("自有entire 广告图片下载失败，" + errorCode.toString());
                                    if (listener != null) {
                                        listener.onError(errorCode);
                                    }
                                }
                            }).setUrl(adItem.getIurl()).netRequestPreExecute();
                    // Touch down only records coordinates for the click reports; the click itself
                    // comes from the click listener.
                    imageView.setOnTouchListener(new TouchDownListener());
                    imageView.setOnClickListener(new ClickListener());
                    return imageView;
                } else {
                    AdLogUtil.TAN.e("自有entire 无对应广告显示");
                    if (listener != null) {
                        listener.onError(TaErrorCode.INVALID_URL);
                    }
                }
            }
        } else {
            AdLogUtil.TAN.e("自有entire AdItem为空");
        }
        return null;
    }

    /**
     * Records the touch-down point and, when the item has a landing target, treats finger up as a
     * click. It returns false, so the web view still receives the touch and can follow links into
     * shouldOverrideUrlLoading.
     */
    private class TouchClickListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    if (AdHelper.hasLandingTarget(adItem)) {
                        handleClick(v);
                    }
                    break;
            }
            return false;
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AdLogUtil.TAN.d("自有entire 点击");
            handleClick(v);
        }
    }

    private class TouchDownListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;

            }
            // Leaving the event unconsumed lets the view's click listener still run.
            return false;
        }
    }

    /**
     * Does nothing unless a landing url exists, even when a deeplink is set. The order matters:
     * click trackers are reported with the last touch-down point, the landing is opened, the
     * listener is told, and only then is lastClickTime updated and the event logged. A throw from
     * opening the landing therefore leaves the throttle unset and is only logged.
     */
    private void handleClick(View v) {
        try {
            if (adItem != null && !TextUtils.isEmpty(adItem.getLanding_url())) {
                long now = System.currentTimeMillis();
                // Ignore clicks that follow the previous one within two seconds.
                if (now - lastClickTime > 2000L) {
                    if (adItem.getClkUrlsList() != null) {
                        // downX and downY are still -1 here if no touch-down was recorded.
                        TrackingReporter.reportClick("", adItem.getClkUrlsList(), adItem.getCacheNum(), downX, downY);
                    }
                    openLanding(v.getContext(), adItem);
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    lastClickTime = now;

                    trackClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdLogUtil.TAN.e("自有entire 异常，msg:" + e.getMessage());
        }
    }

    /**
     * Opens a url taken from the page itself, with no interceptor and no ad item, unlike
     * openLanding.
     */
    public void openClickUrl(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            AdLogUtil.TAN.d("clk url is:=" + url);
            AdHelper.handleLandingClick(context, placementId, url, null, 0, null, 5);
        }
    }

    private void openLanding(Context context, AdItem ad) {
        if (ad != null && context != null) {
            // Prefer the deeplink, fall back to the landing url.
            if (!TextUtils.isEmpty(ad.getDeeplink())) {
                AdHelper.openLandingUrl(context, placementId, ad.getDeeplink(), ad.getLanding_url()
                        , 0, intercept, ad.getWebview(), ad, 5);
            } else if (!TextUtils.isEmpty(ad.getLanding_url())) {
                AdHelper.handleLandingClick(context, placementId, ad.getLanding_url(), intercept, ad.getWebview(), ad, 5);
            }
        }
    }

    /**
     * Only stores the item and always returns true. Call it before createView, and again after
     * destroy, which clears it.
     */
    public boolean bindAd(AdItem ad) {
        adItem = ad;
        return true;
    }

    /**
     * Sent with every analytics event and landing call; null until setPlacementId is called.
     */
    private String placementId;

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(TaListener listener) {
        this.listener = listener;
    }

    public void setIntercept(@NonNull Intercept intercept) {
        this.intercept = intercept;
    }

    /**
     * Joins every impression tracker url with no separator, giving an empty string when the item
     * or its list is missing or empty; the result fills one analytics field.
     */
    private String impTrackUrls() {
        StringBuilder urls = new StringBuilder();
        if (adItem != null && adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0) {
            for (ImptrackersBean tracker : adItem.getImptrackers()) {
                urls.append(tracker.getUrl());
            }
            return urls.toString();
        }
        return urls.toString();
    }

    /**
     * Joins the click urls the same way as impTrackUrls.
     */
    private String clickTrackUrls() {
        StringBuilder urls = new StringBuilder();
        if (adItem != null && adItem.getClkUrlsList() != null && adItem.getClkUrlsList().size() > 0) {
            for (ClickUrlBean clickUrl : adItem.getClkUrlsList()) {
                urls.append(clickUrl.getUrl());
            }
            return urls.toString();
        }
        return urls.toString();
    }

    /**
     * Reads the cache count from adItem, so it must run only while an item is bound; render tells
     * which path showed the ad, 1 for image and 2 for web.
     */
    private void trackImpression(int render) {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_IMP).track("imp", new TrackData()
                .add("sdk_v", SdkUtil.getSdkVersion())
                .add("pid", placementId)
                .add("net_type", NetTypeUtil.getNetType())
                .add("pkg", CoreUtil.getContext().getPackageName())
                .add("ad_type", 5)
                .add("render", render)
                .add("cache_num", adItem.getCacheNum())
                .add("rid", "")
                .add("track_url", impTrackUrls())
                .add("rts", -1), Constants.ATHENA_TID_IMP);
    }

    private void trackImageDownload() {
        AthenaAnalytics
                .getInstance(Constants.ATHENA_TID_IMG_DOWNLOAD)
                .track("img_download",
                        new TrackData()
                                .add("sdk_v", SdkUtil.getSdkVersion())
                                .add("pid", placementId)
                                .add("net_type", NetTypeUtil.getNetType())
                                .add("rid", "")
                                .add("pkg", CoreUtil.getContext().getPackageName())
                                .add("ad_type", 5)
                                .add("url", adItem.getIurl())
                                .add("result", 1),
                        Constants.ATHENA_TID_IMG_DOWNLOAD);
    }

    /**
     * Coordinates are truncated to int and stay -1 when no touch-down was seen. The screen size is
     * sent as width*height, for example 1080*2340.
     */
    private void trackClick() {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_CLICK).track("click", new TrackData()
                .add("sdk_v", SdkUtil.getSdkVersion())
                .add("pid", placementId)
                .add("net_type", NetTypeUtil.getNetType())
                .add("pkg", CoreUtil.getContext().getPackageName())
                .add("ad_type", 5)
                .add("x", (int)downX)
                .add("y", (int)downY)
                .add("screen", ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight())
                .add("dpi", ScreenUtil.getDensityDpi() + "")
                .add("rid", "")
                .add("track_url", clickTrackUrls())
                .add("rts", -1), Constants.ATHENA_TID_CLICK);
    }

    /**
     * Call this when the ad view is discarded; afterwards createView returns null until a new item
     * is bound.
     */
    public void destroy() {
        AdLogUtil.TAN.d("自有entire destroy");
        if (imageView != null && imageView.getDrawable() != null) {
            // Only bitmap drawables are recycled; other drawables are just detached from the view.
            // Recycling frees the bitmap's pixel memory, so the drawable is detached right after.
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                if (bitmapDrawable != null) {
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                imageView.setImageDrawable(null);
            } else if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }
        imageView = null;

        adItem = null;
        if (listener != null) {
            listener = null;
        }
        if (webView != null) {
            // A page callback that still arrives after this finds adItem cleared and does nothing.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        intercept = null;
    }
}
