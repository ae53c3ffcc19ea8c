/*
 * Runs the lifecycle of a self-served interstitial ad. Once the ad image loads, a receiver is
 * registered for four package-prefixed broadcast actions: click, close, show and error. Each
 * matching broadcast becomes listener callbacks, tracker reports and analytics events. The ad item
 * and placement id are static, so every instance and every receiver read the same current ad,
 * while each receiver holds its owner and listener only weakly. Close and error broadcasts
 * unregister the receiver, and destroy() also unregisters it and clears the owner's references,
 * including the shared ad item.
 */
package com.zero.tan.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.ScreenUtil;
import com.zero.ta.common.bean.InterstitialBean;
import com.zero.ta.common.callback.Intercept;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.constant.ComConstant;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.CacheUtil;
import com.zero.ta.common.util.MitNetUtil;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.report.TrackerReporter;
import com.zero.tan.data.tracker.TrackManager;
import com.zero.tan.utils.JumpUtil;

import java.lang.ref.WeakReference;

/**
 * Operate Interstitial logic
 *
 */
public final class TanInterstitialGemini {

    /**
     * Gets the loaded, click, show, close and error callbacks. A receiver captures this value when
     * it is constructed, so assigning a new listener later does not reach a receiver that already
     * exists.
     */
    public TaListener listener = null;
    /**
     * Passed to JumpUtil when a click opens a deeplink or landing page.
     */
    public Intercept intercept = null;

    /**
     * Static, so it is shared by all instances. Calling destroy() on any instance nulls it for
     * every instance, and later broadcasts then skip the tracker reports that need it.
     */
    public static AdItem mAdItem = null; //自有广告item

    public Context mContext = null;

    /**
     * Static placement id, sent with every analytics event and every click jump.
     */
    public static String mPlacementId;

    //广播接收者
    public InterstitialAdBroadcastReceiver interstitialAdBroadcastReceiver;

    /**
     * Supplies the render type for the "imp" analytics event. If this is null, that event is not
     * sent on show.
     */
    public InterstitialBean interstitialBean = null;

    /**
     * 回调广告加载成功
     */
    public void onAdLoaded() {
        // Does nothing when no listener is set.
        if (null != listener) {
            listener.onAdLoaded();
        }
    }

    /**
     * 插屏广告广播接收者
     */
    public static final class InterstitialAdBroadcastReceiver extends BroadcastReceiver {

        /**
         * Weak references stop a registered receiver from keeping the owner and listener alive.
         * Once the owner has been collected, broadcasts are only logged.
         */
        private WeakReference<TanInterstitialGemini> geminiRef;
        private WeakReference<TaListener> listenerRef;

        public InterstitialAdBroadcastReceiver(TanInterstitialGemini gemini, TaListener listener) {
            this.geminiRef = new WeakReference<TanInterstitialGemini>(gemini);
            listenerRef = new WeakReference<TaListener>(listener);
        }

        @Override
        public final void onReceive(Context context, Intent intent) {

            // A broadcast with no intent or no action is ignored.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            TanInterstitialGemini gemini = geminiRef.get();
            if (null != gemini) {
                AdLogUtil.TAN.d("自有插屏操作，action:" + action);
                // Actions are compared by their full name. For example, package "com.example.app"
                // gives "com.example.app_tan" followed by the action constant.
                if (action.equals(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_CLICK)) {
                    AdLogUtil.TAN.d("自有插屏点击");
                    //　跳转落地页
                    if (geminiRef.get() != null) {
                        TanInterstitialGemini owner = geminiRef.get();
                        // Exceptions while opening the target are caught, so the click callback
                        // and the click reporting below still run.
                        try {
                            if (owner.mContext != null) {
                                Context ownerContext = owner.mContext;
                                AdItem adItem = mAdItem;
                                if (adItem != null && ownerContext != null) {
                                    // A deeplink takes priority, with the landing URL passed along
                                    // as well. The landing page is opened only when the deeplink
                                    // is empty. If both are empty nothing opens, but the click is
                                    // still reported.
                                    if (!TextUtils.isEmpty(adItem.getDeeplink())) {
                                        JumpUtil.openDeeplink(ownerContext, mPlacementId, adItem.getDeeplink(),
                                                adItem.getLanding_url(), 0, owner.intercept, adItem.getWebview(), adItem, 2);
                                    } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
                                        JumpUtil.openLandingPage(ownerContext, mPlacementId, adItem.getLanding_url(),
                                                owner.intercept, adItem.getWebview(), adItem, 2);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //回调广告被点击消息
                    if (listenerRef.get() != null) {
                        listenerRef.get().onAdClicked();
                    }

                    //Click
                    if (mAdItem != null && mAdItem.getClkUrlsList() != null) {
                        // Click trackers get the touch coordinates from the "point_x" and
                        // "point_y" extras, which default to 0 when absent.
                        TrackerReporter.reportClick("", mAdItem.getClkUrlsList(), mAdItem.getCacheNum(),
                                intent.getIntExtra("point_x",0),intent.getIntExtra("point_y",0));
                    }

                    // This analytics click event is sent even when the ad item is null. In that
                    // case track_url is the empty string.
                    TrackManager.getInstance().track("click", new TrackData()
                            .add("sdk_v", "3.3.0.09")
                            .add("pid", mPlacementId)
                            .add("net_type",MitNetUtil.getNetType())
                            .add("pkg", CoreUtil.getContext().getPackageName())
                            .add("ad_type", 2)

                            .add("x", intent.getIntExtra("point_x",0))
                            .add("y", intent.getIntExtra("point_y",0))
                            .add("screen", ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight())
                            .add("dpi", ScreenUtil.getDensityDpi() + "")
                            .add("rid", "")
                            .add("track_url", getClickTrackerUrls())
                            .add("rts", -1));

                } else if (action.equals(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_CLOSE)) {

                    AdLogUtil.TAN.d("自有插屏关闭");
                    if (listenerRef.get() != null) {
                        //Report Close
                        listenerRef.get().onAdClosed();
                    }
                    // After a close, the receiver is unregistered and cleared. A later image load
                    // creates and registers a new one, because the image listener does that only
                    // when this field is null.
                    gemini.unregisterInterstitialReceiver();
                    gemini.interstitialAdBroadcastReceiver = null;
                    TrackManager.getInstance().track("close", new TrackData()
                            .add("sdk_v", "3.3.0.09")
                            .add("pid", mPlacementId)
                            .add("net_type",MitNetUtil.getNetType())
                            .add("rid", "")
                            .add("pkg", CoreUtil.getContext().getPackageName())
                            .add("ad_type", 2));

                } else if (action.equals(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_SHOW)) {

                    AdLogUtil.TAN.d("自有插屏显示");
                    if (listenerRef.get() != null) {
                        listenerRef.get().onAdShow();
                    }
                    //Impression
                    if (mAdItem != null) {
                        // Impression trackers are reported only when the ad item and its tracker
                        // list are both present.
                        if (mAdItem.getImptrackers() != null) {//Impression
                            AdLogUtil.TAN.d("自有插屏显示");
                            TrackerReporter.reportImpression("", mAdItem.getImptrackers(), mAdItem.getCacheNum());
                        }
                    }

                    // cache_num is derived through CacheUtil from the item's own cache number.
                    if (gemini.interstitialBean != null && mAdItem != null) {
                        int renderType = gemini.interstitialBean.getRenderType();

                        TrackManager.getInstance().track("imp", new TrackData()
                                .add("sdk_v", "3.3.0.09")
                                .add("pid", mPlacementId)
                                .add("net_type",MitNetUtil.getNetType())
                                .add("pkg", CoreUtil.getContext().getPackageName())
                                .add("ad_type", 2)
                                .add("render", renderType)

                                .add("cache_num", CacheUtil.getInstance().getCacheNum(mAdItem.getCacheNum()))
                                .add("rid", "")
                                .add("track_url", getImpTrackerUrls())
                                .add("rts", -1));
                    }

                } else if (action.equals(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_ERROR)) {
                    AdLogUtil.TAN.d("自有插屏操作错误");
                    if (listenerRef.get() != null) {
                        // Errors arrive as code 10000 with the "reason" extra, which is null if
                        // the sender did not set it.
                        listenerRef.get().onError(new TaErrorCode(10000, intent.getStringExtra("reason")));
                    }
                    // The error broadcast also ends the session, just as close does, so no further
                    // broadcasts are handled.
                    gemini.unregisterInterstitialReceiver();
                    gemini.interstitialAdBroadcastReceiver = null;
                }
            } else {
                AdLogUtil.TAN.w("自有插屏操作，对象被销毁，action:" + action);
            }
        }
    }

    /**
     * After destroy(), mContext is null, so a click that still arrives would not open any page.
     */
    public final void destroy() {
        unregisterInterstitialReceiver();
        mContext = null;
        listener = null;
        intercept = null;
        mAdItem = null;
        AdLogUtil.TAN.d("自有插屏 destroy");
    }

    /**
     * The interstitialAdBroadcastReceiver field must be set before this is called, because the
     * field is what gets registered. On API 33 and above the receiver is registered as not
     * exported. Below that, senders must hold the package-specific permission.
     */
    public void registerInterstitialReceiver() {
        //广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_CLICK);
        intentFilter.addAction(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_CLOSE);
        intentFilter.addAction(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_SHOW);
        intentFilter.addAction(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_ERROR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CoreUtil.getContext().registerReceiver(interstitialAdBroadcastReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            CoreUtil.getContext().registerReceiver(interstitialAdBroadcastReceiver, intentFilter,
                    AppUtil.getPkgName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        AdLogUtil.ADX.d("registerInterstitialAdReceiver");
    }

    public static String getBroadCastPrefix() {
        // Shared by registration and by matching in onReceive, so both sides always use the same
        // action names.
        return AppUtil.getPkgName() + "_tan";
    }

    void unregisterInterstitialReceiver() {
        // The null check stops repeated calls, such as a close followed by destroy(), from
        // unregistering twice. Android throws IllegalArgumentException when a receiver that is not
        // registered is unregistered.
        if (interstitialAdBroadcastReceiver != null) {
            CoreUtil.getContext().unregisterReceiver(interstitialAdBroadcastReceiver);
            interstitialAdBroadcastReceiver = null;
        }
    }

    //获取impression上报
    static String getImpTrackerUrls() {
        // URLs are appended with no separator, so "a" and "b" give "ab". The result is an empty
        // string when there is no item or the list is empty.
        StringBuilder sb = new StringBuilder();
        if (mAdItem != null && mAdItem.getImptrackers() != null) {
            if (mAdItem.getImptrackers().size() > 0) {
                for (ImptrackersBean impTrackBean : mAdItem.getImptrackers()) {
                    sb.append(impTrackBean.getUrl());
                }

                return sb.toString();

            }
        }
        return sb.toString();
    }

    //获取Click上报
    static String getClickTrackerUrls() {
        // Same joining as for impressions. Without separators, clicks reported as "x" and "y" give
        // "xy".
        StringBuilder sb = new StringBuilder();
        if (mAdItem != null && mAdItem.getClkUrlsList() != null) {
            if (mAdItem.getClkUrlsList().size() > 0) {
                for (ClickUrlBean clickUrlBean : mAdItem.getClkUrlsList()) {
                    sb.append(clickUrlBean.getUrl());
                }
                return sb.toString();

            }
        }
        return sb.toString();
    }

    //广告图片下载结果上报
    static void trackImageDownload(String placementId, int adType, String url, int result) {
        // Callers pass 1 for a successful download with a drawable and 0 otherwise.
        TrackManager.getInstance().track("img_download", new TrackData()
                .add("sdk_v", "3.3.0.09")
                .add("pid", placementId)
                .add("net_type", MitNetUtil.getNetType())
                .add("rid", "")
                .add("pkg", CoreUtil.getContext().getPackageName())
                .add("ad_type", 2)
                .add("url", url)
                .add("result", result));
    }

}
