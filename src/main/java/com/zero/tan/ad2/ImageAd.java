/*
 * Shows one ad item as a single ImageView. After setAdItem, and optionally the placement id,
 * listener and intercept setters, loadAd creates the view on first use. It then downloads the
 * item's image, scales it against the window width, and reports onAdLoaded or onError along with
 * an image-download analytics event. The first attach of the view to a window fires onAdShow. A
 * touch listener records the raw down position, which handleClick passes to the click trackers and
 * to the click analytics event. Clicks within 2000 ms of the last handled click are ignored.
 */
package com.zero.tan.ad2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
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
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.utils.AdHelper;
import com.zero.tan.utils.BitmapUtil;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.constants.Constants;

/**
 * 自有image广告
 */
public class ImageAd
{

    /**
     * Created lazily by loadAd, so getView returns null until loadAd has run with an item that has
     * a non-empty image URL.
     */
    private ImageView imageView;
    private Context context;
    private TaListener listener;
    /**
     * Time of the last click that made it through handleClick; it starts at 0, so the first click
     * always passes the 2000 ms check.
     */
    private long lastClickTime;
    // 记录down事件的位置
    private float downX = -1F, downY = -1F;
    private AdItem adItem;
    private String placementId;
    /**
     * Passed to AdHelper on every landing open; it stays null unless setIntercept is called.
     */
    private Intercept intercept = null;

    public ImageAd(Context context)
    {
        this.context = context;
    }

    public View getView()
    {
        return imageView;
    }

    private class ClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view)
        {
            handleClick(view);
        }

    }

    /**
     * Stores the screen coordinates of the most recent ACTION_DOWN in the fields that handleClick
     * and trackClick read; every other action is ignored.
     */
    private class TouchTracker implements View.OnTouchListener
    {

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                default:
                    break;
            }
            // 防止click事件不被触发
            return false;
        }
    }

    /**
     * A landing URL is required even when a deeplink exists. The click trackers run first, then
     * the landing page opens, then the listener is told, and only then are the timestamp and
     * analytics event recorded. Any exception is printed and swallowed, which leaves lastClickTime
     * unchanged, so the next tap is not throttled.
     */
    private void handleClick(View view)
    {
        try
        {
            // 处理广告事件
            if (adItem == null || TextUtils.isEmpty(adItem.getLanding_url()))
            {
                return;
            }
            long now = System.currentTimeMillis();
            // Example: last handled click at 10000 ms and a tap at 11500 gives 1500 ≤ 2000, so the
            // tap is dropped; a tap at 12001 gets through.
            if (now - lastClickTime <= 2000)
            {
                return;
            }
            if (adItem.getClkUrlsList() != null)
            {
                TrackingReporter.reportClick("", adItem.getClkUrlsList(), adItem.getCacheNum(), downX, downY);
            }
            openLanding(view.getContext(), adItem);
            if (listener != null)
            {
                listener.onAdClicked();
            }
            lastClickTime = now;
            trackClick();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void openLanding(Context context, AdItem adItem)
    {
        if (adItem == null)
        {
            return;
        }
        if (context == null)
        {
            return;
        }
        // A deeplink takes precedence and is given the landing URL as a second target; 4 is the
        // same ad_type this class sends in its analytics events.
        if (!TextUtils.isEmpty(adItem.getDeeplink()))
        {
            AdHelper.openLandingUrl(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(),
                    0, intercept, adItem.getWebview(), adItem, 4);
        } else if (!TextUtils.isEmpty(adItem.getLanding_url()))
        {
            AdHelper.handleLandingClick(context, placementId, adItem.getLanding_url(),
                    intercept, adItem.getWebview(), adItem, 4);
        }
    }

    public void loadAd()
    {
        // Without an item or an image URL nothing happens and no listener callback is made.
        if (adItem == null || TextUtils.isEmpty(adItem.getIurl()))
        {
            return;
        }
        // The view is built only once; later loadAd calls reuse it and start a fresh download.
        if (imageView == null)
        {
            imageView = new ImageView(context);
            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
            {
                @Override
                public void onViewAttachedToWindow(View v)
                {

                    if (listener != null)
                    {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v)
                {
                    // The listener removes itself on the first detach, so onAdShow fires only for
                    // attaches that happen before the view first leaves a window.
                    imageView.removeOnAttachStateChangeListener(this);
                }
            });
        }

        new DownLoadRequest().setListener(new DrawableResponseListener()
        {
            @Override
            public void onRequestSuccess(int id, Drawable drawable)
            {
                if (imageView == null)
                {
                    return;
                }
                if (drawable == null)
                {
                    return;
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The cast holds only when the downloader delivers a BitmapDrawable.
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                int screenWidth = ScreenUtil.getWinWidth();
                // The ratio is image width over window width; for example, a 1440 px wide image on
                // a 720 px window passes 2.0.
                bitmap = BitmapUtil.scale(bitmap, (float) bitmap.getWidth() / (float) screenWidth);
                imageView.setImageBitmap(bitmap);
                trackDownload(1);
                if (listener != null)
                {
                    listener.onAdLoaded();
                }
            }

            @Override
            protected void onRequestError(TaErrorCode errorCode)
            {
                AdLogUtil.TAN.e(errorCode.getErrorMessage());
                trackDownload(0);
                if (listener != null)
                {
                    listener.onError(errorCode);
                }
            }
        }).setUrl(adItem.getIurl()).netRequestPreExecute();
        // Set after the request starts, and on every loadAd call, replacing any touch and click
        // listeners from earlier calls.
        imageView.setOnTouchListener(new TouchTracker());
        imageView.setOnClickListener(new ClickListener());
    }

    /**
     * Always returns true and stores the item unchecked; a null item makes loadAd and handleClick
     * return early.
     */
    public boolean setAdItem(AdItem adItem)
    {
        this.adItem = adItem;
        return true;
    }

    public void setPlacementId(String placementId)
    {
        this.placementId = placementId;
    }

    public void setListener(TaListener listener)
    {
        this.listener = listener;
    }

    public void setIntercept(@NonNull Intercept intercept)
    {
        this.intercept = intercept;
    }

    /**
     * Joins the click URLs with no separator, so "a" and "b" give "ab"; the result is an empty
     * string when there is no item or no URLs.
     */
    private String clickTrackUrls()
    {
        StringBuilder sb = new StringBuilder();
        if (adItem != null && adItem.getClkUrlsList() != null && adItem.getClkUrlsList().size() > 0)
        {
            for (ClickUrlBean clickUrlBean : adItem.getClkUrlsList())
            {
                sb.append(clickUrlBean.getUrl());
            }
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * Coordinates are truncated to int and stay -1 when no down event has been recorded; the
     * screen size is sent as "width*height".
     */
    private void trackClick()
    {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_CLICK)
                .track("click", new TrackData()
                        .add("sdk_v", SdkUtil.getSdkVersion())
                        .add("pid", placementId)
                        .add("net_type", NetTypeUtil.getNetType())
                        .add("pkg", CoreUtil.getContext().getPackageName())
                        .add("ad_type", 4)
                        .add("x", (int) downX)
                        .add("y", (int) downY)
                        .add("screen", (ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight()))
                        .add("dpi", ScreenUtil.getDensityDpi() + "")
                        .add("rid", "")
                        .add("track_url", clickTrackUrls())
                        .add("rts", -1), Constants.ATHENA_TID_CLICK);
    }

    private void trackDownload(int result)
    {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_IMG_DOWNLOAD)
                .track("img_download", new TrackData()
                        .add("sdk_v", SdkUtil.getSdkVersion())
                        .add("pid", placementId)
                        .add("net_type", NetTypeUtil.getNetType())
                        .add("rid", "")
                        .add("pkg", CoreUtil.getContext().getPackageName())
                        .add("ad_type", 4)
                        .add("url", adItem.getIurl())
                        .add("result", result), Constants.ATHENA_TID_IMG_DOWNLOAD);
    }
}
