/*
 * Turns an AdItem into a TaNativeInfo, caches its images, and reports the ad as loaded. Once the
 * host app binds its views, it tracks impressions and handles clicks. loadAd builds the info,
 * rejects it when the title or description is sensitive, caches the main and icon images, and then
 * calls onAdLoaded. registerView accepts only an info whose cId matches the current AdItem; it
 * fires impression tracking and onAdShow, then attaches touch and click listeners that
 * unregisterView later removes. TouchListener writes the last press position into shared fields
 * that ClickListener reads, and lastClickTime, shared by all bound views, allows one click per 2
 * seconds.
 */
package com.zero.tan.ad2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.Intercept;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.adapter.base.NativeViewRegistry;
import com.zero.tan.config.MediaControl;
import com.zero.tan.config.TanManager;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.utils.AdHelper;
import com.zero.tan.utils.ImageCacheUtil;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.utils.StubUtil;
import com.zero.tan.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAd implements NativeViewRegistry {
    private AdItem adItem;
    private TaListener listener;
    private String placementId;
    /**
     * Keeps each registered info's click views so unregisterView can detach their listeners.
     */
    private Map<TaNativeInfo, List<View>> viewMap = new HashMap<>();

    /**
     * Starts at 0, so the first click always passes the 2-second check.
     */
    private long lastClickTime;
    /**
     * Stays -1 until the first ACTION_DOWN. A click with no recorded press, such as one from a
     * key, reports -1 for both coordinates.
     */
    private float touchX = -1;
    private float touchY = -1;
    private Intercept intercept;

    /**
     * Returns true unconditionally.
     */
    public boolean isNativeSupported() {
        return true;
    }


    public void loadAd() {
        if (adItem != null) {
            StubUtil.report("self", placementId, "LoadAd", "native");
            // A null info is reported as NO_AD, the same error as a missing AdItem.
            final TaNativeInfo nativeInfo = AdHelper.buildNativeInfo(adItem);
            if (nativeInfo == null) {
                AdLogUtil.TAN.d("自有 native 加载失败");
                if (listener != null) {
                    listener.onError(TaErrorCode.NO_AD);
                }
                return;
            }
            AdLogUtil.TAN.d("自有 native 加载成功");
            if (MediaControl.isSensitive(nativeInfo.getTitle())
                    || MediaControl.isSensitive(nativeInfo.getDescription())) {
                AdLogUtil.TAN.e("自有 native 加载成功，但被屏蔽");
                if (listener != null) {
                    listener.onError(TaErrorCode.SENSITIVE_ERROR);
                }
                return;
            }

            // The 3 passed here is the same value this class sends as ad_type in its Athena
            // events. The listener hears about the load only after the image caching succeeds; a
            // caching failure passes the cache's own error code through.
            ImageCacheUtil.cacheNativeImages(placementId, 3, collectImages(nativeInfo), new ImageCacheUtil.Callback() {
                @Override
                public void onSuccess() {
                    AdLogUtil.TAN.d("自有 native 图片缓存完成");
                    // Runs before onAdLoaded, so in SSP mode the listener receives an info whose
                    // main image drawable has already been dropped.
                    releaseImage(nativeInfo);
                    onAdLoaded(nativeInfo);
                }

                @Override
                public void onFailure(TaErrorCode errorCode) {
                    if (listener != null) {
                        listener.onError(errorCode);
                    }
                }
            });
        } else {
            AdLogUtil.TAN.e("自有 native AdItem为空，开始加载失败");
            if (listener != null) {
                listener.onError(TaErrorCode.NO_AD);
            }
        }
    }


    /**
     * The listener is notified even when destroy has already cleared adItem. Only the Loaded stub
     * report depends on adItem being present.
     */
    private void onAdLoaded(TaNativeInfo taNativeInfo) {
        if (listener != null) {
            listener.onAdLoaded(taNativeInfo);
        }
        if (adItem == null) {
            AdLogUtil.TAN.e("onAdLoaded  AdItem 为空");
            return;
        }
        StubUtil.report("self", placementId, "Loaded", "native");
    }


    /**
     * The cId check ignores any info that belongs to an earlier or different AdItem. Each accepted
     * call reports an impression, even a repeated call for the same info. The impression is still
     * reported when clickViews is null.
     */
    @Override
    public void registerView(View container, List<View> clickViews, TaNativeInfo taNativeInfo) {
        if (taNativeInfo == null || taNativeInfo.getcId() == null
                || adItem == null || adItem.getcId() == null
                || !taNativeInfo.getcId().equals(adItem.getcId())) {
            return;
        }
        if (adItem != null && adItem.getImptrackers() != null) {
            TrackingReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
        }
        trackImpression(-1, adItem.getCacheNum());
        if (listener != null) {
            StubUtil.report("self", placementId, "Show", "native");
            /*impress stub*/
            listener.onAdShow();
        }
        if (clickViews != null) {
            // A second registration with the same info replaces the stored list. Views from the
            // first list keep their listeners.
            viewMap.put(taNativeInfo, clickViews);

            for (View view : clickViews) {
                view.setOnTouchListener(new TouchListener());
                // Each ClickListener captures the AdItem current at registration, so a later
                // setAdItem does not change what an already-bound view opens.
                view.setOnClickListener(new NativeAd.ClickListener(adItem));
            }
        }
    }

    /**
     * Uses the same cId check as registerView. An entry whose view list is empty is left in the
     * map.
     */
    @Override
    public void unregisterView(TaNativeInfo taNativeInfo) {
        if (taNativeInfo == null || taNativeInfo.getcId() == null
                || adItem == null || adItem.getcId() == null) {
            return;
        } else if (!taNativeInfo.getcId().equals(adItem.getcId())) {
            return;
        }

        if (!viewMap.containsKey(taNativeInfo)) {
            return;
        }
        List<View> views = viewMap.get(taNativeInfo);
        if (views != null && views.size() > 0) {
            for (View view : views) {
                view.setOnClickListener(null);
                view.setOnTouchListener(null);
            }
            viewMap.remove(taNativeInfo);
            AdLogUtil.TAN.d("自有Native 反注册单个View");
        }
    }

    public boolean setAdItem(AdItem item) {
        this.adItem = item;
        return true;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(TaListener listener) {
        this.listener = listener;
    }

    /**
     * Registered views keep their listeners, and each ClickListener keeps its own AdItem
     * reference. viewMap is not cleared.
     */
    public void destroy() {
        if (listener != null) {
            listener = null;
        }
        if (adItem != null) {
            adItem = null;
        }


        intercept = null;
        AdLogUtil.TAN.d("自有Native destroy");
    }


    public void setIntercept(@NonNull Intercept intercept) {
        this.intercept = intercept;
    }


    /*click*/
    private class ClickListener implements View.OnClickListener {
        /**
         * Shadows the outer adItem field, which keeps the click tied to the item captured in
         * registerView.
         */
        private AdItem adItem;

        ClickListener(AdItem adItem) {
            this.adItem = adItem;
        }

        /**
         * For example, after a successful click at t=10000 ms, a click at 11500 is ignored (1500
         * is not more than 2000) and one at 12001 is handled. lastClickTime is updated only when
         * handling finishes without an exception, so a failed click can be retried at once.
         */
        @Override
        public void onClick(View v) {
            long time = System.currentTimeMillis();
            // ignore repeated clicks within 2 seconds
            if (time - lastClickTime > 2000) {
                try {
                    AdLogUtil.TAN.d("自有 Native 点击");
                    StubUtil.report("self", placementId, "Click", "native");
                    // Uses the clicked view's context to open the landing page.
                    openLanding(v.getContext(), adItem);

                    if (adItem.getClkUrlsList() != null) {
                        TrackingReporter.reportClick("", adItem.getClkUrlsList(), adItem.getCacheNum(),
                                touchX, touchY);
                    }
                    trackClick();

                    // The listener receives a freshly built info, not the instance passed to
                    // registerView.
                    TaNativeInfo nativeInfo = AdHelper.buildNativeInfo(adItem);
                    if (listener != null) {
                        listener.onAdClicked(nativeInfo);
                    }


                    lastClickTime = time;
                } catch (Exception e) {
                    AdLogUtil.TAN.e("自有 Native 点击异常");
                }


            }
        }
    }

    /*open landing*/
    private void openLanding(Context context, AdItem adItem) {
        // A deeplink takes priority, with the landing URL passed along. The trailing 3 matches
        // this class's ad_type.
        if (adItem == null || context == null) {
            return;
        }
        if (!TextUtils.isEmpty(adItem.getDeeplink())) {
            AdHelper.openLandingUrl(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(),
                    0, intercept, adItem.getWebview(),adItem, 3);
        } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
            AdHelper.handleLandingClick(context, placementId, adItem.getLanding_url(),
                    intercept,adItem.getWebview(),adItem, 3);
        }
    }

    /**
     * Adds the main image first and the icon second, without checking either for null.
     */
    private List<TaNativeInfo.Image> collectImages(TaNativeInfo info) {
        List<TaNativeInfo.Image> taImages = new ArrayList<>();
        taImages.add(info.getImage());
        taImages.add(info.getIconImage());
        return taImages;
    }

    /**
     * Joins the impression tracker URLs with no separator. It returns an empty string when there
     * are none.
     */
    private String getTrackUrls() {
        StringBuilder builder = new StringBuilder();
        if (adItem != null && adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0) {
            for (ImptrackersBean imptrackersBean : adItem.getImptrackers()) {
                builder.append(imptrackersBean.getUrl());
            }
        } else {
            return builder.toString();
        }
        return builder.toString();
    }

    /**
     * Joins the click URLs with no separator. It returns an empty string when there are none.
     */
    private String getClickUrls() {
        StringBuilder builder = new StringBuilder();
        if (adItem != null && adItem.getClkUrlsList() != null && adItem.getClkUrlsList().size() > 0) {
            for (ClickUrlBean clickUrlBean : adItem.getClkUrlsList()) {
                builder.append(clickUrlBean.getUrl());
            }
        } else {
            return builder.toString();
        }
        return builder.toString();
    }


    /**
     * registerView passes render -1, because a native ad has no render step of its own.
     */
    private void trackImpression(int renderResult, String cacheNum) {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_IMP)
                .track("imp",
                        new TrackData().add("sdk_v", SdkUtil.getSdkVersion())
                                .add("pid", placementId)
                                .add("net_type", NetTypeUtil.getNetType())
                                .add("pkg", CoreUtil.getContext().getPackageName())
                                .add("ad_type", 3)
                                .add("render", renderResult)
                                .add("cache_num", cacheNum)
                                .add("rid", "")
                                .add("track_url", getTrackUrls())
                                .add("rts", -1), Constants.ATHENA_TID_IMP);
    }


    /**
     * The float coordinates are truncated by the int cast; for example, 123.7 is sent as 123.
     */
    private void trackClick() {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_CLICK)
                .track("click",
                        new TrackData().add("sdk_v", SdkUtil.getSdkVersion())
                                .add("pid", placementId)
                                .add("net_type", NetTypeUtil.getNetType())
                                .add("pkg", CoreUtil.getContext().getPackageName())
                                .add("ad_type", 3)
                                .add("x", (int)touchX)
                                .add("y", (int)touchY)
                                .add("screen", ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight())
                                .add("dpi", ScreenUtil.getDensityDpi() + "")
                                .add("rid", "")
                                .add("track_url", getClickUrls())
                                .add("rts", -1), Constants.ATHENA_TID_CLICK);
    }


    // in SSP mode the main image is marked cached and its drawable released
    private void releaseImage(TaNativeInfo info){
        // Outside SSP mode the main image keeps its drawable.
        if(!TanManager.isSsp()){
            return;
        }

        if(info == null){
            return ;
        }

        if(info.getImage() != null && info.getImage().getDrawable() != null){
            info.getImage().setCached(true);
            // Clears the drawable's callback before dropping it, so the drawable no longer refers
            // to a View. The image stays marked as cached.
            info.getImage().getDrawable().setCallback(null);
            info.getImage().setDrawable(null);
        }else{
            return ;
        }
    }


    /**
     * Returns false, so the touch still reaches the view's normal handling and the click listener
     * fires. Only ACTION_DOWN updates the coordinates, which are raw screen positions.
     */
    private class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
