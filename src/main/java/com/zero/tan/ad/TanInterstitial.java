/*
 * Loads an interstitial ad for one placement in two stages, then shows it. The first stage gets an
 * ad description from the disk cache, if it is unexpired and non-empty, or else from the ad
 * server. Its first AdItem goes to an InterstitialAd adapter, which does the second-stage load and
 * the show. Results from both stages pass through the private TaListener, which drops anything
 * that arrives after the timeout, stops the timer, forwards to the caller's TaRequest listener,
 * reports fill, and shows at once unless isShowByApk is set. Call setAdRequest before loadAd:
 * without a request no timer starts and no callback reaches the caller.
 */
package com.zero.tan.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.NetUtil;
import com.transsion.json.Tson;
import com.zero.ta.common.adapter.IInterstitial;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.AdServerRequest;
import com.zero.ta.common.http.listener.CommonResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.RunTimer;
import com.zero.tan.ad2.InterstitialAd;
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
import com.zero.tan.utils.JsonUtil;
import com.zero.tan.utils.CacheExpiryUtil;
import com.zero.tan.utils.DiskCacheUtil;
import com.zero.tan.utils.AdPrefs;
import com.zero.tan.utils.AdNetStatus;
import com.zero.tan.utils.NetTypeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TanInterstitial extends AdLoad implements IInterstitial {

    /**
     * One timer per instance, reused by each load; destroy nulls it, so timer calls made after
     * destroy do nothing.
     */
    private RunTimer timer = new RunTimer();
    /**
     * Caller's request: supplies the timeout length, the package-check and intercept settings,
     * isShowByApk, and the listener that receives forwarded results.
     */
    private TaRequest request;
    /**
     * Pending first-stage server request; loadAd cancels it before starting another, so only one
     * is in flight.
     */
    private AdServerRequest serverRequest;
    private Request requestBean;//一段请求的请求实体
    /**
     * Item handed to the adapter; the listener reads it after a load to report impressions for
     * non-self ads.
     */
    private AdItem adItem;
    /**
     * Second-stage adapter; show and isLoaded delegate to it, and each loadAdItem destroys the
     * previous one.
     */
    private InterstitialAd adapter;

    public TanInterstitial(Context context, String placementId) {
        super(context, placementId, Type.AdType.INTERSTITIAL);
    }

    @Override
    public void setAdRequest(@NonNull TaRequest request) {
        this.request = request;
    }

    @Override
    public void loadAd() {
        // The timer starts before any path can end the load, so each result stops it and a
        // timeout left by an earlier load does not drop this one's result. Any later result from
        // this load is dropped once the timeout fires.
        runTimerTask();

        if (!NetUtil.checkNetworkState()) {
            if (listener != null) {
                AdLogUtil.TAN.d("根据配置文件不请求插屏广告");
                listener.onError(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }
        // Runs on every load that passes the network check, before the no-fill check and before
        // any cache or server access.
        MediaControl.mediaConfigRequest();

        // A stored no-fill error ends the load here, before the cache is read or a request is
        // sent.
        if (AdNetStatus.getNoFillError() != null) {
            if (listener != null) {
                listener.onError(AdNetStatus.getNoFillError());
            }
            return;
        }

        if (serverRequest != null) {
            AdLogUtil.TAN.d("加载插屏广告信息前，取消正在加载的广告信息请求");
            serverRequest.cancelRequest();
            serverRequest = null;
        }
        // The load is tracked only after all early exits, so loads that end on a network or
        // no-fill error are not tracked here.
        trackLoad();
        // Cache entries are keyed by the encoded placementId, the same id used for the expiry
        // check below.
        String cacheResult = DiskCacheUtil.getInstance().getString(EncoderUtil.EncoderByAlgorithm(placementId));
        // Start time for the "during" value in each result tracking map, measured in milliseconds
        // from here to the result.
        startTimeMillis = System.currentTimeMillis();// 请求开始时间

        AdLogUtil.TAN.d("根据placementId获取缓存，placementId:" + placementId + "，CacheResult:" + cacheResult);

        // An expired entry is cleared and refetched even if its text is non-empty; an empty entry
        // is treated as no cache.
        if (CacheExpiryUtil.isExpired(placementId) || TextUtils.isEmpty(cacheResult)) {
            AdLogUtil.TAN.d("缓存过期或者无缓存");
            clearCache(cacheResult);
            requestFromServer();
        } else {
            AdLogUtil.TAN.d("使用缓存数据");
            handleCache(cacheResult);
        }
    }

    private void handleCache(String cacheResult) {
        // Parses the cached JSON back into an AdBean and converts it to a Response using the last
        // built request body.
        Response response = JsonUtil.convertToResponse(Tson.fromJson(cacheResult, AdBean.class), requestBean);
        // A cache that parses to no items is cleared and replaced by a server request, so one bad
        // entry does not stall later loads.
        if (response == null || response.getAdItems() == null || response.getAdItems().size() <= 0) {
            AdLogUtil.TAN.w("缓存数据为空，网络请求广告信息");
            clearCache(cacheResult);
            requestFromServer();
        } else {

            List<AdItem> items = response.getAdItems();
            AdLogUtil.TAN.d("广告缓存数据条数，count:" + items.size());
            // Per-placement counter of cache hits, stored as a decimal string; a missing key reads
            // as "0", so the first hit stores "1", the next "2".
            String cacheNum = AdPrefs.getAdSharedPreferences().getString("cache_num" + placementId, "0");
            AdPrefs.getAdSharedPreferences().putString("cache_num" + placementId, Integer.parseInt(cacheNum) + 1 + "");
            AdItem item = items.get(0);
            // Only the first item carries the updated count, and the listener passes it along with
            // the fill_url impression.
            item.setCacheNum(AdPrefs.getAdSharedPreferences().getString("cache_num" + placementId, "0"));
            postOfflineRequest(items);
            Map<String, String> trackMap = new HashMap<>();
            trackMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
            trackMap.put("during", String.valueOf(System.currentTimeMillis() - startTimeMillis));
            trackMap.put("tid", response.getResponse_id());
            trackMap.put("status", String.valueOf(TaErrorCode.SUCCESS_CODE));
            trackMap.put("data_type", String.valueOf(TrackerContans.self_ad_data_type.cache));
            trackLoadResult(response.getResponse_id(), 1, TaErrorCode.SUCCESS_CODE, TrackerContans.self_ad_data_type.cache, trackMap, true);
            // With package checking on, an item that filterInstalledApp rejects ends the load with
            // SELF_AD_BE_FILTER and no adapter is created.
            if (request != null && request.isCheckPkg()) {
                if (filterInstalledApp(item)) {
                    if (listener != null) {
                        listener.onError(TaErrorCode.SELF_AD_BE_FILTER);
                    }
                    AdLogUtil.TAN.w("插屏自有广告被过滤");
                    return;
                }
            }
            loadAdItem(item);
        }
    }

    /**
     * Builds and sends the first-stage server request; the callbacks below handle the response and
     * end the load.
     */
    private void requestFromServer() {
        serverRequest = new AdServerRequest();
        serverRequest.setListener(new CommonResponseListener<AdBean>() {
            protected void handleResponse(int requestCode, AdBean adBean) {
                // Once the timer has fired the caller has already had onTimeOut, so a late
                // response is ignored, even a successful one.
                if (isTimeout()) {
                    AdLogUtil.TAN.w("插屏广告信息加载成功，但超时");
                    return;
                }

                // A null bean is only logged, with no listener call.
                if (adBean == null) {
                    AdLogUtil.TAN.e("插屏广告信息加载失败，一段请求，adBean为空");
                    return;
                }

                // Skips handling if serverRequest has been nulled.
                if (serverRequest != null) {
                    String beanResult = Tson.toJson(adBean);
                    Response response = JsonUtil.convertToResponse(adBean, requestBean);
                    AdLogUtil.TAN.d("插屏广告信息加载成功，一段请求，response = " + response.toString());
                    // Zero items counts as no fill: tracked with NO_FILL_ERROR_CODE, and the
                    // caller gets an error built from the response's nbr and custom data.
                    if (response.getAdItems() == null || response.getAdItems().size() <= 0) {
                        AdLogUtil.TAN.e("插屏广告信息加载成功，但广告条数为：0");

                        Map<String, String> errorTrackMap = new HashMap<>();
                        errorTrackMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                        errorTrackMap.put("during", String.valueOf(System.currentTimeMillis() - startTimeMillis));
                        errorTrackMap.put("status", String.valueOf(TaErrorCode.NO_FILL_ERROR_CODE));
                        // Failure tracking passes an empty id and a count of 0; the success calls
                        // below pass the response id and 1.
                        trackLoadResult("", 0, -1, -1, errorTrackMap, true);

                        if (listener != null) {
                            listener.onError(new TaErrorCode(response.getNbr(), response.getCustomdata()));
                        }
                    } else {

                        AdLogUtil.TAN.d("插屏广告信息加载成功，广告条数：" + response.getAdItems().size());
                        AdItem item = response.getAdItems().get(0);

                        // Only a response whose ext has a positive offline value is written to the
                        // cache, along with its JSON, which handleCache later parses back.
                        if (adBean.getExt() != null) {
                            if (adBean.getExt().getOffline() > 0) {

                                if (!TextUtils.isEmpty(beanResult)) {
                                    addCache(adBean.getExt().getOffline(), beanResult);
                                }
                            }
                        }

                        Map<String, String> trackMap = new HashMap<>();
                        trackMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                        trackMap.put("during", String.valueOf(System.currentTimeMillis() - startTimeMillis));
                        trackMap.put("tid", response.getResponse_id());
                        trackMap.put("status", String.valueOf(TaErrorCode.SUCCESS_CODE));
                        trackMap.put("data_type", String.valueOf(TrackerContans.self_ad_data_type.request));
                        trackLoadResult(response.getResponse_id(), 1, TaErrorCode.SUCCESS_CODE, TrackerContans.self_ad_data_type.request, trackMap, true);

                        if (request != null && request.isCheckPkg()) {
                            if (filterInstalledApp(item)) {
                                if (listener != null) {
                                    listener.onError(TaErrorCode.SELF_AD_BE_FILTER);
                                }
                                AdLogUtil.TAN.w("插屏自有广告被过滤");
                                return;
                            }
                        }
                        loadAdItem(item);
                    }
                } else {
                    AdLogUtil.TAN.e("插屏广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， requestBase：" + serverRequest);
                }
            }

            @Override
            protected void onRequestSuccess(int requestCode, AdBean data) {
                handleResponse(requestCode, data);
            }

            @Override
            protected void onRequestError(TaErrorCode taErrorCode) {
                // Errors that arrive after the timeout are dropped for the same reason as late
                // responses.
                if (isTimeout()) {
                    AdLogUtil.TAN.e("插屏广告信息加载失败，且超时");
                    return;
                }
                Map<String, String> errorTrackMap = new HashMap<>();
                errorTrackMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                errorTrackMap.put("during", String.valueOf(System.currentTimeMillis() - startTimeMillis));
                errorTrackMap.put("status", String.valueOf(taErrorCode.getErrorCode()));
                trackLoadResult("", 0, taErrorCode.getErrorCode(), -1, errorTrackMap, true);
                if (listener != null) {
                    listener.onError(taErrorCode);
                }
            }
        })
                .setUrl(getServerUrl())
                .setPlacementid(placementId)
                .setPostBody(new AdServerRequest.IAdPostBody() {
                    @Override
                    public String getPostBody() {
                        // The body is built when the request asks for it, so requestBean is
                        // replaced on each server request, and handleResponse converts with the
                        // bean just sent.
                        requestBean = new RequestBuilder().buildRequestForType(placementId, Type.AdType.INTERSTITIAL);
                        return Tson.toJson(requestBean);
                    }
                });

        // Sends the request; results arrive later through the listener above.
        serverRequest.netRequestPreExecute();
    }

    /**
     * 加载广告
     */
    private void loadAdItem(AdItem item) {
        // Stored before the adapter is created, so the listener's impression report sees this
        // item.
        this.adItem = item;

        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        try {
            AdLogUtil.TAN.d("插屏开始加载二段请求，mPlacementId：" + placementId + ", adSource:" + adItem.getAdSource());
            adapter = new InterstitialAd();

            // setAdItem returning false means the adapter will not take the item, so the load ends
            // with PLATFORM_IS_NOT_EXIT.
            if (adapter.setAdItem(item)) {

                adapter.setPlacementId(placementId);
                // Passes this class's listener, so the adapter's results go through the same
                // timeout check and forwarding as first-stage errors.
                adapter.setListener(listener);

                // An intercept is set only for self-sourced items, and only when the request
                // provides one.
                if (item.getAdSource() == AdSource.AD_SELF && request != null && request.getIntercept() != null) {
                    adapter.setIntercept(request.getIntercept());
                }

                AdLogUtil.TAN.d("插屏开始加载二段请求的广告");
                adapter.loadAd();
            } else {
                AdLogUtil.TAN.e("插屏,平台不存在或者不接受广告");
                if (listener != null) {
                    listener.onError(TaErrorCode.PLATFORM_IS_NOT_EXIT);
                }
                AdLogUtil.TAN.e("插屏不显示，设置隐藏。no ad show, set visible gone");
            }
        } catch (Exception e) {
            AdLogUtil.TAN.e("插屏二段请求加载异常，error:" + e.getMessage());
        }
    }

    /**
     * Gets results from both stages. onAdLoaded and onError are dropped after a timeout and stop
     * the timer otherwise; the other callbacks are forwarded directly.
     */
    private TaListener listener = new TaListener() {
        @Override
        public void onAdLoaded() {
            if (timedOut) {
                AdLogUtil.TAN.d("Request time out");
                return;
            }

            if (timer != null) {
                timer.resetTimerTask();
            }

            if (request != null && request.getListener() != null) {
                AdLogUtil.TAN.d("onAdLoaded");
                request.getListener().onAdLoaded();
            }

            if (adItem != null) {
                // Impressions to fill_url are sent only for items not sourced AD_SELF, with the
                // cache count set on the cache path.
                if (adItem.getAdSource() != AdSource.AD_SELF) {
                    if (adItem.getFill_url() != null) {
                        TrackingReporter.reportImpressions(adItem.getFill_url(), null, adItem.getCacheNum());
                    }
                }
            }
            athenaFill();
            // Showing waits for an explicit show call when isShowByApk is set; otherwise the ad
            // shows as soon as it loads.
            if (request != null && !request.isShowByApk()) {
                show();
            }
        }

        @Override
        public void onError(TaErrorCode adError) {
            if (timedOut) {
                AdLogUtil.TAN.e("Request time out");
                return;
            }

            if (timer != null) {
                timer.resetTimerTask();
            }

            if (request != null && request.getListener() != null) {
                AdLogUtil.TAN.e("onError");
                request.getListener().onError(adError);
            }
        }

        @Override
        public void onAdClicked() {
            if (request != null && request.getListener() != null) {
                AdLogUtil.TAN.d("onAdClicked");
                request.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (request != null && request.getListener() != null) {
                AdLogUtil.TAN.d("onAdClosed");
                request.getListener().onAdClosed();
            }
        }

        @Override
        public void onAdShow() {
            if (request != null && request.getListener() != null) {
                AdLogUtil.TAN.d("插屏 显示");
                request.getListener().onAdShow();
            }
        }

        @Override
        public void onTimeOut() {
            if (request != null && request.getListener() != null) {
                AdLogUtil.TAN.e("onTimeOut");
                request.getListener().onTimeOut();
            }

        }
    };

    /**
     * Fires when the schedule time ends without a result: sets timedOut, tracks the timeout with
     * the schedule time (0 without a request), and sends onTimeOut to the caller.
     */
    RunTimer.TimeOutCallback timeOutCallback = new RunTimer.TimeOutCallback() {
        @Override
        public void isTimeOut() {
            timedOut = true;
            Map<String, String> timeoutTrackMap = new HashMap<>();
            timeoutTrackMap.put("timeout", String.valueOf(request != null ? request.getScheduleTime() : 0));
            trackLoadResult("", 0, TaErrorCode.REQUEST_TIMEOUT_CODE, -1, timeoutTrackMap, true);
            if (listener != null) {
                listener.onTimeOut();
            }
        }
    };

    @Override
    public void runTimerTask() {
        if (request == null || timer == null) {
            return;
        }
        int scheduleTime = request.getScheduleTime();
        timedOut = false;
        timer.resetTimerTask();
        timer.setTimeOutCallback(timeOutCallback);
        timer.setScheduleTime(scheduleTime);
        timer.runTimerTask();
    }

    @Override
    public boolean isTimeout() {
        return timedOut;
    }

    @Override
    public void show() {
        // Works only after loadAdItem has created an adapter and before destroy; the context is
        // set again before each show.
        if (adapter == null || mContext == null) {
            AdLogUtil.TAN.e("插屏显示错误，platform或者Context为空");
            return;
        }
        adapter.setContext(mContext);
        adapter.show();
    }

    @Override
    public boolean isLoaded() {
        // False before any adapter exists and after destroy.
        if (adapter != null) {
            return adapter.isLoaded();
        }
        return false;
    }

    @Override
    public void destroy() {
        timeOutCallback = null;
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        if (serverRequest != null) {
            serverRequest.cancelRequest();
        }
        if (request != null) {
            request = null;
        }
        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }
        listener = null;
        trackDestroyEvent();
        AdLogUtil.TAN.d("插屏 destroy");
    }
}
