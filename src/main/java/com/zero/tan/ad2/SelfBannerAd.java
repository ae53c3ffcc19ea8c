/*
 * Builds a self-served banner view from an AdItem. It uses a WebView when the item's HTML flag is
 * 1 and its markup is non-empty; otherwise it uses an ImageView filled from the item's image URL.
 * Callers set the item, placement id, listener and intercept before calling createView. The view
 * then reports load through notifyLoaded, with render 2 for HTML and 1 for an image. Touch
 * listeners write the raw down coordinates into the shared touchX/touchY fields, which handleClick
 * and reportClick read. destroy frees the bitmap and WebView and clears the item, so callbacks
 * that check it afterwards do nothing.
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
import android.widget.RelativeLayout;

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
import com.zero.tan.adapter.base.AdViewCreator;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.utils.AdHelper;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.utils.StubUtil;
import com.zero.tan.constants.Constants;
import com.zero.tan.constants.Type;

/**
 * 自有广告
 */
public class SelfBannerAd implements AdViewCreator {
    /**
     * Receives load, error and click callbacks; while it is null, notifyLoaded skips the callback
     * and also the Loaded, Show and impression reports.
     */
    private TaListener adListener;
    /**
     * Passed to the AdHelper landing calls in openLandingPage; stays null until setIntercept is
     * called.
     */
    private Intercept intercept = null;
    /**
     * Drives every branch of createView; destroy nulls it, and the page and download-error
     * callbacks return early when they see null.
     */
    private AdItem adItem;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, -1 until a touch arrives; passed to click
     * tracking and cast to int in reportClick.
     */
    private float touchX = -1;
    private float touchY = -1;
    /**
     * Placement id attached to every stub report and analytics event.
     */
    private String placementId;

    /**
     * Created on the first HTML createView and reused afterwards, so the WebViewClient is attached
     * only once.
     */
    private TAdWebView webView;
    private ImageView imageView;

    /**
     * Set after the first onPageFinished and reset in onPageStarted, so repeated finish callbacks
     * for one load notify the listener only once.
     */
    private boolean loadReported;
    /**
     * Time in ms of the last accepted click; starting at 0 lets the first click pass the 2000 ms
     * gap.
     */
    private long lastClickTime;

    /**
     * The size argument is ignored; sizing comes from the item's fill type.
     */
    @Override
    public void setSize(int size) {

    }

    /**
     * Does nothing; loading starts inside createView.
     */
    public void loadAd() {

    }

    /**
     * Returns null without any callback when no item is set. When the item has neither HTML nor an
     * image URL, it returns null after reporting INVALID_URL. On the image path, load is reported
     * from the download listener rather than before returning.
     */
    @Override
    public View createView(final Context context) {
        if (adItem == null) {
            AdLogUtil.TAN.e("自有banner AdItem为空");
            return null;
        }
        // Sent before the display path is chosen, so it is reported even when no view results.
        StubUtil.report("self", placementId, "LoadAd", "banner");
        // The HTML path needs both html_flag == 1 and non-empty adm; otherwise the image URL is
        // tried.
        if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {
            if (webView == null) {
                webView = new TAdWebView(context);
                AdLogUtil.TAN.d("webview impression");

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        AdLogUtil.TAN.d("自有banner h5展示开始， url:" + url);
                        super.onPageStarted(view, url, favicon);
                        loadReported = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (adItem == null) {
                            AdLogUtil.TAN.w("adItem为空");
                            return;
                        }
                        // Only WRAP_CONTENT changes the HTML layout; both center types keep the
                        // current layout params.
                        switch (adItem.getImg_fill_type()) {
                            case Type.AdShowType.AD_SHOW_TYPE_WRAP_CONTENT:
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.width = ScreenUtil.getWinWidth();
                                if (webView != null && webView.getWidth() > 0) {
                                    // Keeps the view's current aspect ratio at full window width.
                                    // For example, a 360x60 view on a 1080-wide window gets height
                                    // 1080*60/360 = 180, using integer division. A zero width
                                    // skips this step and leaves the height as WRAP_CONTENT.
                                    layoutParams.height = layoutParams.width * (webView.getHeight()) / (webView.getWidth());
                                }
                                webView.setLayoutParams(layoutParams);
                                AdLogUtil.TAN.d("web WRAP_CONTENT");
                                break;
                            case Type.AdShowType.AD_SHOW_TYPE_CENTER_INSIDE:
                            case Type.AdShowType.AD_SHOW_TYPE_CENTER_CROP:
                                break;
                            default:
                                AdLogUtil.TAN.w("自有banner h5展示finished， 无对应type");
                        }
                        AdLogUtil.TAN.d("自有banner h5展示finished， url:" + url);
                        // Load, and with it the impression, is reported once per page start.
                        if (!loadReported) {
                            notifyLoaded(2);
                            loadReported = true;
                        }
                    }

                    // Always returns true, so the WebView itself never navigates. Without a
                    // landing target, the requested URL is opened directly and counted as a click.
                    // With a landing target, TouchClickListener handles the click on ACTION_UP, so
                    // this path stays idle and avoids a second click.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (!AdHelper.hasLandingTarget(adItem)) {
                            if (!TextUtils.isEmpty(url)) {
                                openClickUrl(context, url);
                            }
                            handleClick(view);
                        }
                        return true;
                    }

                    // Same rule as the string overload for the request-based callback. Below
                    // Lollipop it only blocks navigation.
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (!AdHelper.hasLandingTarget(adItem)) {
                                if (request != null) {
                                    if (!TextUtils.isEmpty(request.getUrl().toString())) {
                                        openClickUrl(context, request.getUrl().toString());
                                    }
                                }
                                handleClick(view);
                            }
                        }
                        return true;
                    }
                });
            }

            // Absolute http(s) adm is loaded as a page; any other text is loaded as inline HTML
            // with a null base URL.
            if (adItem.getAdm().startsWith("http://") || adItem.getAdm().startsWith("https://")) {
                webView.loadUrl(adItem.getAdm());
            } else {
                AdLogUtil.TAN.d("Load url:=" + adItem.getAdm());
                webView.loadDataWithBaseURL(null, adItem.getAdm(), "text/html", "utf-8", null);
            }
            AdLogUtil.TAN.d("自有banner h5展示，url:" + adItem.getAdm());
            // Records the touch position and, when the item has a landing target, fires the click
            // on release.
            webView.setOnTouchListener(new TouchClickListener());
            return webView;

        } else if (!TextUtils.isEmpty(adItem.getIurl())) {
            // The ImageView is reused across calls, so a second createView refills the same view.
            if (imageView == null) {
                imageView = new ImageView(context);
            }
            AdLogUtil.TAN.d("自有banner 广告图片展示，url:" + adItem.getIurl());
            // On success, the view is sized and scaled by fill type, then the drawable is set, a
            // download success is reported and load is notified with render 1. On failure, a
            // download failure is reported and the error is passed on.
            new DownLoadRequest()
                    .setListener(new DrawableResponseListener() {
                        public void onRequestSuccess(int responseCode, Drawable drawable) {
                            if (imageView != null && drawable != null) {
                                AdLogUtil.TAN.d("自有banner, 图片下载成功，填充类型为：" + adItem.getImg_fill_type());
                                switch (adItem.getImg_fill_type()) {
                                    case Type.AdShowType.AD_SHOW_TYPE_WRAP_CONTENT:
                                        // Scales the height to the drawable's ratio at full window
                                        // width. For example, a 640x100 image on a 1080-wide
                                        // window gives 1080*100/640 = 168, since 168.75 is
                                        // truncated. A zero drawable width leaves the height
                                        // unchanged.
                                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                                        layoutParams.width = ScreenUtil.getWinWidth();
                                        int drawableWidth = AdHelper.getDrawableWidth(drawable, 0);
                                        if (drawableWidth > 0) {
                                            layoutParams.height = layoutParams.width * AdHelper.getDrawableHeight(drawable, 0) / drawableWidth;
                                        }
                                        AdLogUtil.TAN.d("WRAP_CONTENT");
                                        // 设置view的显示规则
                                        imageView.setLayoutParams(layoutParams);
                                        break;
                                    // Only the scale type changes here; the layout params are
                                    // kept.
                                    case Type.AdShowType.AD_SHOW_TYPE_CENTER_INSIDE:
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        AdLogUtil.TAN.d("CENTER_INSIDE");
                                        break;
                                    case Type.AdShowType.AD_SHOW_TYPE_CENTER_CROP:
                                        // Uses the same ratio sizing as WRAP_CONTENT, then crops
                                        // to fill the resulting box.
                                        ViewGroup.LayoutParams cropParams = imageView.getLayoutParams();
                                        cropParams.width = ScreenUtil.getWinWidth();
                                        int cropDrawableWidth = AdHelper.getDrawableWidth(drawable, 0);
                                        if (cropDrawableWidth > 0) {
                                            cropParams.height = cropParams.width * AdHelper.getDrawableHeight(drawable, 0) / cropDrawableWidth;
                                        }
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        imageView.setLayoutParams(cropParams);
                                        AdLogUtil.TAN.d("CENTER_CROP");
                                        break;
                                    default:
                                        AdLogUtil.TAN.w("自有banner, 没有匹配的填充类型");
                                }
                                // The drawable is set for every fill type, including unmatched
                                // ones, which only log a warning.
                                imageView.setImageDrawable(drawable);
                                reportImageDownload(adItem.getIurl(), 1);
                                notifyLoaded(1);
                            } else {
                                // A success that finds no view, for example after destroy cleared
                                // it, or that has no drawable is reported as INVALID_URL instead
                                // of a load.
                                AdLogUtil.TAN.e("自有banner,广告图片下载成功，但显示view或者drawable为空，imageView:" + imageView + ", drawable:" + drawable);
                                if (adListener != null) {
                                    adListener.onError(TaErrorCode.INVALID_URL);
                                }
                            }
                        }

                        protected void onRequestError(TaErrorCode errorCode) {
                            AdLogUtil.TAN.e("自有banner 广告图片下载失败，" + errorCode.toString());
                            // After destroy the item is gone, so neither the download report nor
                            // the listener error is sent.
                            if (adItem == null) {
                                AdLogUtil.TAN.w("adItem为空");
                                return;
                            }
                            reportImageDownload(adItem.getIurl(), 0);
                            if (adListener != null) {
                                adListener.onError(errorCode);
                            }
                        }
                    })
                    .setUrl(adItem.getIurl())
                    .netRequestPreExecute();

            // TouchDownListener only records the position and returns false, so the click still
            // reaches ClickListener, which does the real click handling.
            imageView.setOnTouchListener(new TouchDownListener());
            imageView.setOnClickListener(new ClickListener());
            return imageView;
        } else {
            // Covers an item with no usable HTML and no image URL.
            AdLogUtil.TAN.e("自有banner 无对应广告显示");
            if (adListener != null) {
                adListener.onError(TaErrorCode.INVALID_URL);
            }
        }
        return null;
    }

    /**
     * Order: Loaded stub, onAdLoaded, Show stub, then the impression event with render 1 for image
     * or 2 for HTML. Nothing at all is reported while adListener is null.
     */
    private void notifyLoaded(int render) {
        if (adListener != null) {
            StubUtil.report("self", placementId, "Loaded", "banner");
            adListener.onAdLoaded();
            StubUtil.report("self", placementId, "Show", "banner");
            reportImpression(render);
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            handleClick(view);
        }
    }

    /**
     * Order: click trackers (with the touch position), landing page, listener callback and Click
     * stub, throttle time, analytics click. Clicks within 2000 ms of the last accepted one are
     * ignored. For example, after a click at 10000, one at 11500 (gap 1500) is dropped and one at
     * 12001 is accepted. Any exception is caught and printed, and because the throttle time is
     * written late, a throw before that point leaves lastClickTime unchanged.
     */
    private void handleClick(View view) {
        try {
            if (adItem != null) {
                long curTime = System.currentTimeMillis();
                if (curTime - lastClickTime > 2000) {
                    if (adItem.getClkUrlsList() != null) {
                        // Trackers fire only when the item carries a click URL list; the landing
                        // page still opens without one.
                        TrackingReporter.reportClick("", adItem.getClkUrlsList(), adItem.getCacheNum(), touchX, touchY);
                    }
                    openLandingPage(view.getContext(), adItem);
                    if (adListener != null) {
                        StubUtil.report("self", placementId, "Click", "banner");
                        adListener.onAdClicked();
                    }
                    lastClickTime = curTime;
                    reportClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接打开landingUrl
     */
    public void openClickUrl(Context context, String url) {

        // Opens the given URL with no intercept and no item; a null context or an empty URL does
        // nothing.
        if (context != null && !TextUtils.isEmpty(url)) {
            AdLogUtil.TAN.d("clk url is:=" + url);
            AdHelper.handleLandingClick(context, placementId, url, null, 0, null, 1);
        }
    }

    /**
     * A deeplink takes priority and is passed together with the landing URL. Without a deeplink,
     * only the landing URL is opened. Without either, nothing happens.
     */
    private void openLandingPage(Context context, AdItem adItem) {
        if (adItem != null && context != null) {
            if (!TextUtils.isEmpty(adItem.getDeeplink())) {
                AdHelper.openLandingUrl(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(), 0, intercept, adItem.getWebview(), adItem, 1);
            } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
                AdHelper.handleLandingClick(context, placementId, adItem.getLanding_url(), intercept, adItem.getWebview(), adItem, 1);
            }
        }
    }

    /**
     * Stores the reference without checking it and always returns true; a null item makes
     * createView return null.
     */
    public boolean setAdItem(AdItem adItem) {
        this.adItem = adItem;
        return true;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(TaListener adListener) {
        this.adListener = adListener;
    }

    public void setIntercept(@NonNull Intercept intercept) {
        this.intercept = intercept;
    }

    /**
     * Only a BitmapDrawable has its bitmap recycled; other drawables are just detached. Afterwards
     * createView returns null until a new item is set, and it builds fresh views.
     */
    public void destroy() {
        AdLogUtil.TAN.d("自有banner destroy");
        if (imageView != null && imageView.getDrawable() != null) {
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable drawable = ((BitmapDrawable) imageView.getDrawable());
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                imageView.setImageDrawable(null);
            } else {
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
            }
        }
        imageView = null;
        adItem = null;
        if (adListener != null) {
            adListener = null;
        }

        if (webView != null) {
            // A page callback that still arrives after this finds adItem cleared and does nothing.
            webView.stopLoading();
            webView.removeAllViews();
            // removeAllViews runs before destroy so that child views are detached from the WebView
            // first.
            webView.destroy();
            webView = null;
        }
        // Cleared last, so later landing calls would receive a null intercept.
        intercept = null;
    }

    // //////////////////-----------上报--------------------////////////////////////////////
    private String getImpTrackUrls() {
        // Concatenates all impression tracker URLs with no separator; returns an empty string when
        // the item or its list is missing or empty.
        StringBuilder urls = new StringBuilder();
        if (adItem != null
                && adItem.getImptrackers() != null
                && adItem.getImptrackers().size() > 0) {
            for (ImptrackersBean tracker : adItem.getImptrackers()) {
                urls.append(tracker.getUrl());
            }
            return urls.toString();
        }
        return urls.toString();
    }

    private String getClickTrackUrls() {
        // Same concatenation for the click URL list, so the result can differ from what
        // TrackingReporter receives only in format.
        StringBuilder urls = new StringBuilder();

        if (adItem != null
                && adItem.getClkUrlsList() != null
                && adItem.getClkUrlsList().size() > 0) {
            for (ClickUrlBean urlBean : adItem.getClkUrlsList()) {
                urls.append(urlBean.getUrl());
            }
            return urls.toString();
        }
        return urls.toString();
    }

    /**
     * 上报广告可见
     */
    private void reportImpression(int render) {

        // Reads adItem.getCacheNum() directly, so it is only called from notifyLoaded while an
        // item is set. rid is always empty and rts is always -1.
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_IMP)
                .track("imp",
                        new TrackData().add("sdk_v", SdkUtil.getSdkVersion())/**sdk版本*/
                                .add("pid", placementId)/**广告位id*/
                                .add("net_type", NetTypeUtil.getNetType())/**网络类型*/
                                .add("pkg", CoreUtil.getContext().getPackageName())/**包名*/
                                .add("ad_type", 1)/**广告类型*/
                                .add("render", render)/**自渲染渲染结果 1://1 图片，2:h5*/
                                .add("cache_num", adItem.getCacheNum())/**缓存号*/
                                .add("rid", "")
                                .add("track_url", getImpTrackUrls())/**上报链接*/
                                .add("rts", -1),
                        Constants.ATHENA_TID_IMP);
    }

    private void reportImageDownload(String imageUrl, int result) {
        // Called once per download outcome, from the success path or the error path of the image
        // request.
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_IMG_DOWNLOAD).track("img_download",
                new TrackData()
                        .add("sdk_v", SdkUtil.getSdkVersion())/**sdk版本*/
                        .add("pid", placementId)/**广告位id*/
                        .add("net_type", NetTypeUtil.getNetType())/**网络类型*/
                        .add("rid", "")
                        .add("pkg", CoreUtil.getContext().getPackageName())/**包名*/
                        .add("ad_type", 1)/**广告类型*/
                        .add("url", imageUrl)/**图片链接*/
                        .add("result", result),/**下载结果 1成功 0失败*/
                Constants.ATHENA_TID_IMG_DOWNLOAD);
    }

    /**
     * 上报广告点击事件
     */
    private void reportClick() {
        // x and y are truncated to int and stay -1 when no down event was recorded. screen is sent
        // as width*height, for example "1080*2340", and dpi is sent as a string.
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_CLICK).track("click",
                new TrackData().add("sdk_v", SdkUtil.getSdkVersion())
                        .add("pid", placementId)
                        .add("net_type", NetTypeUtil.getNetType())
                        .add("pkg", CoreUtil.getContext().getPackageName())
                        .add("ad_type", 1)
                        .add("x", (int) touchX)
                        .add("y", (int) touchY)
                        .add("screen", ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight())
                        .add("dpi", ScreenUtil.getDensityDpi() + "")
                        .add("rid", "")
                        .add("track_url", getClickTrackUrls())/**上报链接**/
                        .add("rts", -1),
                Constants.ATHENA_TID_CLICK);
    }

    /**
     * Used for the image view; returns false so the event is not consumed and the click listener
     * still fires.
     */
    private class TouchDownListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    break;
            }
            return false;
        }
    }

    /**
     * Used for the WebView; returns false so the page still receives the touch. A click fires on
     * ACTION_UP only when the item has a landing target; otherwise page navigation in
     * shouldOverrideUrlLoading handles the click.
     */
    private class TouchClickListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getRawX();
                    touchY = event.getRawY();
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

}
