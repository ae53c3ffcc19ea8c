/*
 * Loads native ads for one placement and forwards the results to the listener held by the caller's
 * TaRequest. loadAd starts a timeout and checks the network and media config, then reads an
 * unexpired disk-cached response or posts a request to the ad server. The first AdItem of the
 * response goes to a NativeAd loader for the second stage. That loader reports back through the
 * inner listener, which drops late results, stops the timer, reports fill and forwards each event.
 * The inherited timedOut flag is set by the timeout callback and checked on every result path.
 * setAdRequest must come before loadAd for a timeout to run or any callback to reach the caller.
 * Once a load succeeds, the register methods bind views through the same loader, and destroy
 * cancels the loader, timer and request.
 */
package com.zero.tan.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.NetUtil;
import com.transsion.json.Tson;
import com.zero.ta.common.adapter.INative;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.AdServerRequest;
import com.zero.ta.common.http.listener.CommonResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.RunTimer;
import com.zero.tan.ad2.NativeAd;
import com.zero.tan.ad.load.AdLoad;
import com.zero.tan.config.MediaControl;
import com.zero.tan.constants.AdSource;
import com.zero.tan.constants.TrackerContans;
import com.zero.tan.constants.Type;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.utils.AdNetStatus;
import com.zero.tan.utils.AdPrefs;
import com.zero.tan.utils.CacheExpiryUtil;
import com.zero.tan.utils.DiskCacheUtil;
import com.zero.tan.utils.JsonUtil;
import com.zero.tan.utils.NetTypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TanNative广告管理类，处理广告请求、响应、成功与失败的回调等
 */
public class TanNative extends AdLoad implements INative {
    /**
     * Lower bound used when clamping the requested ad count.
     */
    private final int MIN_AD_COUNT = 1;
    /**
     * Only read by the list form of onAdLoaded. A value of 1 reduces list results to their first
     * item.
     */
    private int adCount = MIN_AD_COUNT;
    /**
     * Set true by either load callback and false by onError. registerViews only logs when it is
     * false and still continues.
     */
    private boolean adLoaded = false;
    /**
     * Second-stage loader. It is replaced on each loadNativeAd and used for view registration, so
     * registering binds to the most recent load.
     */
    private NativeAd nativeAdLoader = null;
    /**
     * The server request in flight. A new loadAd or destroy cancels it, and handleAdBean only
     * processes a response while this field is non-null.
     */
    private AdServerRequest serverRequest = null;
    /**
     * Timeout timer. destroy sets it to null, after which runTimerTask and the result callbacks
     * skip it.
     */
    private RunTimer timer = new RunTimer();
    /**
     * Caller settings: the schedule time, the installed-package check, the intercept and the
     * listener that every event is forwarded to.
     */
    private TaRequest taRequest;
    /**
     * Item last handed to loadNativeAd. Its fill URL and cache count are reported when the load
     * succeeds.
     */
    private AdItem adItem;
    /**
     * Last single ad forwarded to the caller. The deprecated registerView overloads use it, and
     * the list load path never sets it.
     */
    private TaNativeInfo nativeInfo;
    /**
     * Assigned only while building the server post body. The cache path passes it to
     * convertToResponse too, so it is still null there before any server request.
     */
    private Request adRequestBody;

    /**
     * Leaves adCount at 1. The application context is stored so the instance keeps no reference to
     * an Activity.
     */
    public TanNative(Context context, String placementId) {
        super(context, placementId, 3);
        this.placementId = placementId;
        this.mContext = context.getApplicationContext();
    }

    /**
     * The count is clamped to 1..5: 8 becomes 5, 0 becomes 1, and 3 stays 3.
     */
    public TanNative(Context context, String placementId, int adcount) {
        super(context, placementId, 3);
        this.placementId = placementId;
        this.mContext = context.getApplicationContext();
        if (adcount > 5) {
            this.adCount = 5;
        } else if (adcount < MIN_AD_COUNT) {
            this.adCount = MIN_AD_COUNT;
        } else {
            this.adCount = adcount;
        }
    }

    /**
     * Given to the NativeAd loader as its listener. The result callbacks stop the timer so the
     * timeout cannot fire after a result, and every event is forwarded only when taRequest and its
     * listener exist.
     */
    private TaListener listener = new TaListener() {

        @Override
        public void onAdLoaded(TaNativeInfo taNativeInfo) {
            try {
                // Once the timeout has been reported, the caller must not also receive a load.
                if (timedOut) {
                    AdLogUtil.TAN.d("Request time out");
                    return;
                }
                if (timer != null) {
                    timer.resetTimerTask();
                }
                adLoaded = true;
                // Fill is reported only for non-AD_SELF items with a fill URL. The cache count
                // attached in loadFromCache is sent along with it.
                if ((adItem != null) && (adItem.getAdSource() != AdSource.AD_SELF)) {
                    if (!TextUtils.isEmpty(adItem.getFill_url())) {
                        TrackingReporter.reportImpressions(adItem.getFill_url(), null, adItem.getCacheNum());
                    }
                }
                // Called whether or not a caller listener exists.
                athenaFill();
                // A null info forwards nothing, and nativeInfo is stored only when it is
                // forwarded.
                if (taRequest != null && taRequest.getListener() != null && taNativeInfo != null) {
                    TanNative.this.nativeInfo = taNativeInfo;
                    AdLogUtil.TAN.d("onAdLoaded tAdNativeInfo is:=" + taNativeInfo.toString());
                    taRequest.getListener().onAdLoaded(taNativeInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoaded(List<TaNativeInfo> taNativeInfos) {
            // With one ad requested, the list goes through the single-item path, which also calls
            // athenaFill and stores nativeInfo. A null or empty list produces no callback, so only
            // the timeout can end the load.
            if (adCount == 1) {
                if ((taNativeInfos != null) && (taNativeInfos.size() > 0)) {
                    onAdLoaded(taNativeInfos.get(0));
                }
                return;
            }
            try {
                if (timedOut) {
                    AdLogUtil.TAN.d("Request time out");
                    return;
                }
                if (timer != null) {
                    timer.resetTimerTask();
                }
                adLoaded = true;
                if (adItem != null && (adItem.getAdSource() != AdSource.AD_SELF)) {
                    if (!TextUtils.isEmpty(adItem.getFill_url())) {
                        TrackingReporter.reportImpressions(adItem.getFill_url(), null, adItem.getCacheNum());
                    }
                }
                // Unlike the single path, this path neither calls athenaFill nor stores
                // nativeInfo.
                if (taRequest != null && taRequest.getListener() != null && taNativeInfos != null) {
                    AdLogUtil.TAN.d("onAdLoaded tAdNativeInfos size is:=" + taNativeInfos.size());
                    taRequest.getListener().onAdLoaded(taNativeInfos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(TaErrorCode errorCode) {
            super.onError(errorCode);
            if (timedOut) {
                AdLogUtil.TAN.e("Request time out");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }
            // An error marks the ad as not loaded, even if an earlier load had succeeded.
            adLoaded = false;
            if (taRequest != null && taRequest.getListener() != null) {
                AdLogUtil.TAN.e("native onError");
                taRequest.getListener().onError(errorCode);
            }
        }

        @Override
        public void onAdClicked() {
            if (taRequest != null && taRequest.getListener() != null) {
                AdLogUtil.TAN.d("onAdClicked");
                taRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdClicked(TaNativeInfo taNativeInfo) {
            if (taRequest != null && taRequest.getListener() != null) {
                AdLogUtil.TAN.d("onAdClicked");
                taRequest.getListener().onAdClicked(taNativeInfo);
            }
        }

        @Override
        public void onAdShow() {
            if (taRequest != null && taRequest.getListener() != null) {
                AdLogUtil.TAN.d("native 显示");
                taRequest.getListener().onAdShow();
            }
        }

        // Reached from timeOutCallback. timedOut is already true by then, so any result arriving
        // later is dropped.
        @Override
        public void onTimeOut() {
            if (taRequest != null && taRequest.getListener() != null) {
                AdLogUtil.TAN.e("onError");
                taRequest.getListener().onTimeOut();
            }
        }

        @Override
        public void onAdClosed() {
            if (taRequest != null && taRequest.getListener() != null) {
                taRequest.getListener().onAdClosed();
            }
            // Runs even when no caller listener is set.
            athenaClose();
        }
    };

    /**
     * 请求广告信息
     */
    public void loadAd() {
        // The timeout starts before any path can end the load, so each result stops it and a
        // timeout left by an earlier load does not drop this one's result.
        runTimerTask();
        // An offline device fails at once, before the config request or load tracking.
        if (!NetUtil.checkNetworkState()) {
            // listener is null after destroy, so a load on a destroyed instance reports nothing.
            if (listener != null) {
                listener.onError(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }

        MediaControl.mediaConfigRequest();

        // A configured no-fill error ends the load before the previous request is cancelled and
        // before the load is tracked.
        if (AdNetStatus.getNoFillError() != null) {
            if (listener != null) {
                AdLogUtil.TAN.d("根据配置文件不请求Native广告");
                listener.onError(AdNetStatus.getNoFillError());
            }
            return;
        }

        // Only the newest request should deliver a result, so any request still in flight is
        // cancelled.
        if (serverRequest != null) {
            AdLogUtil.TAN.d("加载Native广告信息前，取消正在加载的广告信息请求");
            serverRequest.cancelRequest();
            serverRequest = null;
        }
        trackLoad();

        // The cache is keyed by the encoded placement id. The same key is used by clearCache and
        // addCache via this placement.
        String cacheResult = DiskCacheUtil.getInstance().getString(EncoderUtil.EncoderByAlgorithm(placementId));
        // Every "during" value in the tracking maps is measured from this point.
        startTimeMillis = System.currentTimeMillis();
        AdLogUtil.TAN.d("根据placementId获取缓存，placementId:" + placementId + "，CacheResult:" + cacheResult);
        // An expired or empty cache is cleared and replaced by a network request.
        if (CacheExpiryUtil.isExpired(placementId) || TextUtils.isEmpty(cacheResult)) {
            AdLogUtil.TAN.d("缓存过期或者无缓存");
            clearCache(cacheResult);
            requestFromServer();
        } else {
            AdLogUtil.TAN.d("使用缓存数据");
            loadFromCache(cacheResult);
        }
    }

    /**
     * 加载离线广告缓存
     *
     * @param cacheResult 缓存的广告数据
     */
    private void loadFromCache(String cacheResult) {

        // The cache holds the server AdBean serialised as JSON, the same form handleAdBean writes.
        AdBean adBean = Tson.fromJson(cacheResult, AdBean.class);
        Response response = JsonUtil.convertToResponse(adBean, adRequestBody);
        // If the cache parses to no items, it is cleared and the load falls back to the server.
        if (response != null && response.getAdItems() != null && response.getAdItems().size() > 0) {
            List<AdItem> adItems = response.getAdItems();
            AdLogUtil.TAN.d("广告缓存数据条数，count:" + adItems.size());

            //计数增加
            String cacheNum = AdPrefs.getAdSharedPreferences().getString("cache_num" + placementId, "0");
            // The per-placement counter is stored as a string and goes up once per cache use, so
            // "2" becomes "3". A non-numeric stored value makes parseInt throw.
            AdPrefs.getAdSharedPreferences().putString("cache_num" + placementId, Integer.parseInt(cacheNum) + 1 + "");

            // Only the first item is shown. It carries the updated count, which onAdLoaded sends
            // with the fill report.
            AdItem adItem = adItems.get(0);
            adItem.setCacheNum(AdPrefs.getAdSharedPreferences().getString("cache_num" + placementId, "0"));

            postOfflineRequest(adItems);
            Map<String, String> map = new HashMap<>();
            map.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
            map.put("during", String.valueOf(System.currentTimeMillis() - startTimeMillis));
            map.put("tid", response.getResponse_id());
            map.put("status", "200");
            map.put("data_type", String.valueOf(TrackerContans.self_ad_data_type.cache));

            // Success is tracked with the cache data type before the package filter runs, so a
            // filtered item is still tracked as loaded.
            trackLoadResult(response.getResponse_id(), 1, TaErrorCode.SUCCESS_CODE, TrackerContans.self_ad_data_type.cache, map, true);
            // When package checking is on, an item that filterInstalledApp rejects ends the load
            // with SELF_AD_BE_FILTER instead of starting the second stage.
            if (taRequest != null && taRequest.isCheckPkg()) {
                if (filterInstalledApp(adItem)) {
                    if (listener != null) {
                        listener.onError(TaErrorCode.SELF_AD_BE_FILTER);
                    }
                    AdLogUtil.TAN.w("native自有广告被过滤");
                    return;
                }
            }
            loadNativeAd(adItem);

        } else {
            AdLogUtil.TAN.w("缓存数据为空，网络请求广告信息");

            clearCache(cacheResult);
            requestFromServer();
        }
    }

    /**
     * 请求广告
     */
    private void requestFromServer() {
        // A new request and listener are built on every server load.
        serverRequest = new AdServerRequest();
        serverRequest.setListener(new CommonResponseListener<AdBean>() {
            @Override
            protected void onRequestSuccess(int statusCode, AdBean response) {
                handleAdBean(statusCode, response);
            }

            @Override
            protected void onRequestError(TaErrorCode errorCode) {
                // The timeout was already reported, so a later failure is not tracked or
                // forwarded.
                if (isTimeout()) {
                    AdLogUtil.TAN.e("native广告信息加载失败，且超时");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                map.put("during", String.valueOf(System.currentTimeMillis() - startTimeMillis));
                map.put("status", String.valueOf(errorCode.getErrorCode()));
                // A failure is tracked with an empty response id, count 0 and data type -1.
                trackLoadResult("", 0, errorCode.getErrorCode(), -1, map, true);
                if (listener != null) {
                    listener.onError(errorCode);
                }


            }

            // Checks in order: timeout, null bean, live request, then item count. Each early
            // return except the empty-item case sends nothing to the caller.
            protected void handleAdBean(int statusCode, AdBean adBean) {
                if (isTimeout()) {
                    AdLogUtil.TAN.w("native广告信息加载成功，但超时");
                    return;
                }

                // No callback is sent here, so only the timer can end this load.
                if (adBean == null) {
                    AdLogUtil.TAN.e("native广告信息加载失败，一段请求，adBean为空");
                    return;
                }

                if (serverRequest != null) {
                    // The raw bean is serialised before conversion so the cache keeps the server
                    // form that loadFromCache parses.
                    String cacheJson = Tson.toJson(adBean);
                    Response response = JsonUtil.convertToResponse(adBean, adRequestBody);
                    AdLogUtil.TAN.d("native广告信息加载成功，一段请求，response = " + response.toString());
                    // A zero-item response is tracked with status 1001. The caller gets an error
                    // built from the response's nbr and custom data.
                    if (response.getAdItems() == null || response.getAdItems().size() <= 0) {
                        AdLogUtil.TAN.e("native广告信息加载成功，但广告条数为：0");

                        Map<String, String> map = new HashMap<>();
                        map.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                        map.put("during", String.valueOf(System.currentTimeMillis() - startTimeMillis));
                        map.put("status", "1001");
                        trackLoadResult("", 0, -1, -1, map, true);
                        if (listener != null) {
                            listener.onError(new TaErrorCode(response.getNbr(), response.getCustomdata()));
                        }
                        return;
                    }

                    AdLogUtil.TAN.d("native广告信息加载成功，广告条数：" + response.getAdItems().size());
                    AdItem adItem = response.getAdItems().get(0);
                    // The response is cached only when ext.offline is positive. That value is
                    // passed to addCache with the JSON.
                    if (adBean.getExt() != null && adBean.getExt().getOffline() > 0 && !TextUtils.isEmpty(cacheJson)) {
                        addCache(adBean.getExt().getOffline(), cacheJson);
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                    map.put("during", String.valueOf(System.currentTimeMillis() - startTimeMillis));
                    map.put("tid", response.getResponse_id());
                    map.put("status", "200");
                    map.put("data_type", String.valueOf(TrackerContans.self_ad_data_type.request));
                    trackLoadResult(response.getResponse_id(), 1, TaErrorCode.SUCCESS_CODE, TrackerContans.self_ad_data_type.request, map, true);
                    // Uses the same installed-package filter as the cache path.
                    if (taRequest != null && taRequest.isCheckPkg()) {
                        if (filterInstalledApp(adItem)) {
                            if (listener != null) {
                                listener.onError(TaErrorCode.SELF_AD_BE_FILTER);
                            }
                            AdLogUtil.TAN.w("native自有广告被过滤");
                            return;
                        }
                    }

                    loadNativeAd(adItem);
                } else {
                    AdLogUtil.TAN.e("native广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， requestBase：" + serverRequest);
                }

            }
        });

        // The body is supplied through a callback instead of being built here.
        serverRequest.setUrl(getServerUrl())
                .setPlacementid(placementId)
                .setPostBody(new AdServerRequest.IAdPostBody() {
                    @Override
                    public String getPostBody() {
                        // The built request is kept in adRequestBody so the response conversion
                        // can pair with it.
                        adRequestBody = new RequestBuilder().buildRequestForType(placementId, Type.AdType.NATIVE);
                        return Tson.toJson(adRequestBody);
                    }
                });
        // Starts the request. Results arrive through the listener set above.
        serverRequest.netRequestPreExecute();
    }

    /**
     * Sets timedOut first, so any later result callback returns early. The configured schedule
     * time is tracked, or 0 without a TaRequest.
     */
    private RunTimer.TimeOutCallback timeOutCallback = new RunTimer.TimeOutCallback() {
        @Override
        public void isTimeOut() {
            timedOut = true;
            Map<String, String> map = new HashMap<>();
            map.put("timeout", String.valueOf(taRequest != null ? taRequest.getScheduleTime() : 0));

            trackLoadResult("", 0, TaErrorCode.REQUEST_TIMEOUT_CODE, -1, map, true);
            if (listener != null) {
                listener.onTimeOut();
            }
        }
    };

    /**
     * 启动定时器
     */
    @Override
    public void runTimerTask() {
        // Without a TaRequest no timer runs, so a load without one has no timeout. The flag is
        // cleared and any earlier task reset before the new one is scheduled.
        if (taRequest != null && timer != null) {
            int time = taRequest.getScheduleTime();
            timedOut = false;
            timer.resetTimerTask();
            timer.setScheduleTime(time);
            timer.setTimeOutCallback(timeOutCallback);
            timer.runTimerTask();
        }
    }

    @Override
    public boolean isTimeout() {
        return timedOut;
    }

    /**
     * 处理二段请求
     */
    private void loadNativeAd(AdItem adItem) {
        // Stored before the second stage so the fill report in onAdLoaded uses this item.
        this.adItem = adItem;
        // The previous loader is destroyed so only one loader holds the listener and registered
        // views.
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }
        try {
            AdLogUtil.TAN.d("Native开始加载二段请求，mPlacementId："
                    + placementId + ", adSource:" + adItem.getAdSource());
            nativeAdLoader = new NativeAd();
            // An unsupported loader or a rejected item returns before the listener is attached, so
            // no callback reaches the caller from here.
            if (!nativeAdLoader.isNativeSupported() || !nativeAdLoader.setAdItem(adItem)) {
                AdLogUtil.TAN.e("native不显示，设置隐藏。no ad show, set visible gone");
                return;
            }
            nativeAdLoader.setPlacementId(placementId);
            // Attached before loadAd so every second-stage event passes through the inner
            // listener.
            nativeAdLoader.setListener(listener);
            if (taRequest != null && taRequest.getIntercept() != null) {
                nativeAdLoader.setIntercept(this.taRequest.getIntercept());
            }
            AdLogUtil.TAN.d("Native开始加载二段请求的广告");
            nativeAdLoader.loadAd();
        } catch (Exception e) {
            AdLogUtil.TAN.e("Native二段请求加载异常，error:" + e.getMessage());
        }
    }

    /**
     * 该广告是否成功加载
     */
    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Adds the view and then, depth-first, every descendant. A root holding a layout with two
     * buttons yields [root, layout, button1, button2].
     */
    private void collectViews(List<View> views, View view) {
        if (views == null) {
            return;
        }

        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectViews(views, group.getChildAt(i));
            }
        }
    }

    @Deprecated
    public synchronized void registerView(@NonNull View root) {
        if (nativeInfo != null) {
            registerView(root, nativeInfo);
        }
    }

    @Deprecated
    public synchronized void registerViews(@NonNull View root, List<View> clickableViews) {
        if (nativeInfo != null) {
            registerViews(root, clickableViews, nativeInfo);
        }
    }

    /**
     * 广告注册及回调
     */
    public synchronized void registerViews(@NonNull View root, List<View> clickableViews, TaNativeInfo taNativeInfo) {
        // An empty or null clickable list registers nothing and leaves the root's visibility
        // unchanged.
        if (clickableViews == null || clickableViews.size() == 0) {
            return;
        }
        if (!isAdLoaded()) {
            AdLogUtil.TAN.e("Ad not loaded.");
        }
        if (this.nativeAdLoader != null) {
            AdLogUtil.TAN.d("Native Ad was already registered with a View. Auto unregistering and proceeding.");
        }
        // Unregistering first keeps the info bound to only one set of views.
        if (this.nativeAdLoader != null) {
            this.nativeAdLoader.unregisterView(taNativeInfo);
        }
        if (this.nativeAdLoader != null) {
            this.nativeAdLoader.registerView(root, clickableViews, taNativeInfo);
            AdLogUtil.TAN.d("Native Ad start registered");
        }
        // Only GONE is switched to VISIBLE. An INVISIBLE root stays invisible.
        if (View.GONE == root.getVisibility()) {
            root.setVisibility(View.VISIBLE);
        }
    }

    public void setAdCount(int adCount) {
    }

    /**
     * Must be called before loadAd, because the timeout and callback forwarding both read this
     * object.
     */
    public void setAdRequest(@NonNull TaRequest taRequest) {
        this.taRequest = taRequest;
    }

    /**
     * The root and its whole subtree are registered as clickable.
     */
    public void registerView(@NonNull View root, TaNativeInfo taNativeInfo) {
        List<View> views = new ArrayList<View>();
        collectViews(views, root);
        registerViews(root, views, taNativeInfo);
    }

    /**
     * When a loader exists, taNativeInfo must be non-null, because its title is logged.
     */
    public void unregisterView(TaNativeInfo taNativeInfo) {
        if (nativeAdLoader != null) {
            nativeAdLoader.unregisterView(taNativeInfo);
            AdLogUtil.TAN.d("反注册广告事件绑定，" + taNativeInfo.getTitle());
        }
    }

    /**
     * Clears the loader, timer, request, taRequest and listener. Any later callback or load
     * therefore reaches no caller, and the destroy event is tracked last.
     */
    public synchronized void destroy() {
        timeOutCallback = null;
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }
        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }
        if (serverRequest != null) {
            serverRequest.cancelRequest();
            serverRequest = null;
        }
        taRequest = null;
        listener = null;
        trackDestroyEvent();
        AdLogUtil.TAN.d("destroy");
    }
}
