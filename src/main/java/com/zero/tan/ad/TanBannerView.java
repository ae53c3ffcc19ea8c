/*
 * Loads one banner ad for a placement, either from a non-expired disk cache entry or from the ad
 * server, and adds the resulting view to the caller's container. loadAd checks the network and the
 * config no-fill filter, cancels any server request still in flight, clears the old banner, then
 * takes the cache or the server path. Both paths track the load result, can drop the ad through
 * filterInstalledApp when the request asks for a package check, and pass the first ad item to
 * loadBannerAd. The inner listener stops the RunTimer on the first load result, relays events to
 * the TaRequest's listener, and drops results once the timeout callback has set timedOut. destroy
 * tears down the views, timer, listener and pending request.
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
import com.zero.ta.common.adapter.IBanner;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.AdServerRequest;
import com.zero.ta.common.http.listener.CommonResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.RunTimer;
import com.zero.tan.ad2.SelfBannerAd;
import com.zero.tan.ad.load.AdLoad;
import com.zero.tan.config.MediaControl;
import com.zero.tan.constants.AdSource;
import com.zero.tan.constants.TrackerContans;
import com.zero.tan.constants.Type;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.AdSize;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.utils.AdNetStatus;
import com.zero.tan.utils.AdPrefs;
import com.zero.tan.utils.CacheExpiryUtil;
import com.zero.tan.utils.DiskCacheUtil;
import com.zero.tan.utils.JsonUtil;
import com.zero.tan.utils.NetTypeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * timedOut and startTimeMillis are assigned here but declared in AdLoad, which also supplies the
 * tracking helpers used throughout.
 */
public class TanBannerView extends AdLoad implements IBanner {

    /**
     * banner 的尺寸
     */
    private int bannerSize = 0;

    /**
     * Adapter for the banner now shown; reset destroys it, and notifyAdShown reports a show only
     * while it is set.
     */
    private SelfBannerAd bannerAdapter;

    /**
     * Caller's request: it supplies the timeout, the package-check flag, the intercept and the
     * listener that gets every relayed event. It is null until setAdRequest is called.
     */
    private TaRequest adRequest;

    private ViewGroup container = null;

    /**
     * When true, loadBannerAd adds the view with width and height from setBannerWH; otherwise the
     * view fills the container with MATCH_PARENT.
     */
    private boolean fixedSize = false;

    private int width;
    private int height;

    /**
     * Armed by runTimerTask, reset by the listener on the first load result, and set to null in
     * destroy.
     */
    private RunTimer timer = new RunTimer();
    /**
     * Assigned inside the post-body callback when the server request builds its body, and passed
     * to JsonUtil.convertToResponse on both load paths.
     */
    private Request request;
    /**
     * Request now in flight; loadAd and destroy cancel it, and while it is null a success reply is
     * only logged.
     */
    private AdServerRequest serverRequest;
    /**
     * Item last passed to loadBannerAd; the listener and notifyAdShown read it for fill and
     * impression tracking.
     */
    private AdItem adItem;

    /**
     * A banner has nowhere to show without container: built by the other constructor, its loads
     * end in PLATFORM_IS_NOT_EXIT.
     */
    public TanBannerView(Context context, ViewGroup container, String placementId) {
        super(context, placementId, Type.AdType.BANNER);
        this.container = container;
    }

    /**
     * Out-of-range sizes fall back to the 50-height banner; for example, bannerSize 3 or -1
     * becomes 0.
     */
    public TanBannerView(Context context, String placementId, int bannerSize) {
        super(context, placementId, Type.AdType.BANNER);
        this.bannerSize = bannerSize;
        if (this.bannerSize < 0 || this.bannerSize > 2) {
            this.bannerSize = 0;
        }
        AdLogUtil.TAN.d("placementId=" + placementId + ",bannerSize=" + this.bannerSize);
    }

    /**
     * Takes effect on the next loadBannerAd; width and height go to ViewGroup.addView as layout
     * width and height and are ignored when fixedSize is false.
     */
    public void setBannerWH(boolean fixedSize, int width, int height) {
        this.fixedSize = fixedSize;
        this.width = width;
        this.height = height;
    }

    public void setAdBannerSize(int bannerSize) {
        this.bannerSize = bannerSize;
    }

    /**
     * Must be set before loadAd; without it no timeout is armed and no event reaches the caller.
     */
    public void setAdRequest(@NonNull TaRequest adRequest) {
        this.adRequest = adRequest;
    }

    public void loadAd() {
        // The timeout starts before any path can end the load, so each result stops it and a
        // timeout left by an earlier load does not drop this one's result. It does nothing when
        // adRequest is null.
        runTimerTask();
        // With no network, NETWORK_ERROR goes through the inner listener, which stops the timer
        // and forwards it, and the method returns before any load is tracked.
        if (!NetUtil.checkNetworkState()) {
            if (listener != null) {
                listener.onError(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }
        MediaControl.mediaConfigRequest();
        //根据配置判断请求是否被过滤
        if (AdNetStatus.getNoFillError() != null) {
            if (listener != null) {
                AdLogUtil.TAN.d("根据配置文件不请求banner广告");
                listener.onError(AdNetStatus.getNoFillError());
            }
            return;

        }
        // Cancels an earlier request still in flight, so that only this load's request can remain.
        if (serverRequest != null) {
            AdLogUtil.TAN.d("加载Banner广告信息前，取消正在加载的广告信息请求");
            serverRequest.cancelRequest();
            serverRequest = null;
        }
        AdSize bannerAdSize = null;
        switch (bannerSize) {
            case 0:
                bannerAdSize = AdSize.BANNER_HEIGHT_50;
                break;

            case 1:
                bannerAdSize = AdSize.BANNER_HEIGHT_90;
                break;

            case 2:
                bannerAdSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
        }
        // The load is tracked only after the network and config checks have passed.
        trackLoad();
        String cacheResult = DiskCacheUtil.getInstance().getString(EncoderUtil.EncoderByAlgorithm(placementId));
        // Runs before either path adds a view, so the previous banner stays visible until this
        // point.
        reset();
        // Every tracking map of this load computes its "during" value from this start time.
        startTimeMillis = System.currentTimeMillis();
        AdLogUtil.TAN.d("根据placementId获取缓存，placementId:" + placementId + "，CacheResult:" + cacheResult);
        //判断广告缓存是否过期，或者无广告缓存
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
     * 加载广告缓存数据
     *
     * @param cacheResult 缓存的广告数据
     */
    private void loadFromCache(String cacheResult) {
        // Parses the cached JSON back into an AdBean and converts it the same way as a server
        // reply.
        Response response = JsonUtil.convertToResponse(Tson.fromJson(cacheResult, AdBean.class), request);
        List<AdItem> ads;
        // With a null response or no items, the entry is cleared and the ad is requested from the
        // server instead.
        if (response == null || response.getAdItems() == null || response.getAdItems().size() <= 0) {
            AdLogUtil.TAN.w("缓存数据为空，网络请求广告信息");
            clearCache(cacheResult);
            requestFromServer();
            return;
        } else {
            ads = response.getAdItems();
        }
        AdLogUtil.TAN.d("广告缓存数据条数，count:" + ads.size());
        // Per-placement counter of cache uses, stored as a string; for example, a stored "2" is
        // rewritten as "3", and that value is set on the first item.
        int cacheNum = Integer.parseInt(AdPrefs.getAdSharedPreferences().getString("cache_num" + placementId, "0"));
        AdPrefs.getAdSharedPreferences().putString("cache_num" + placementId, (cacheNum + 1) + "");
        // Only the first item is shown, but the whole list goes to postOfflineRequest.
        AdItem adItem = ads.get(0);
        adItem.setCacheNum(AdPrefs.getAdSharedPreferences().getString("cache_num" + placementId, "0"));
        postOfflineRequest(ads);
        Map<String, String> adTrackMap = new HashMap<>();
        adTrackMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
        adTrackMap.put("during", String.valueOf((System.currentTimeMillis() - startTimeMillis)));
        adTrackMap.put("tid", response.getResponse_id());
        adTrackMap.put("status", "200");
        adTrackMap.put("data_type", String.valueOf(TrackerContans.self_ad_data_type.cache));
        // The cache hit is tracked as a success with data type cache before the package filter
        // runs, so a filtered ad is still tracked as loaded.
        trackLoadResult(response.getResponse_id(), 1, TaErrorCode.SUCCESS_CODE, TrackerContans.self_ad_data_type.cache, adTrackMap, true);
        // With the package check on, an item that filterInstalledApp rejects ends the load with
        // SELF_AD_BE_FILTER; in every other case loadBannerAd gets the item.
        if (adRequest != null && adRequest.isCheckPkg()) {
            if (filterInstalledApp(adItem)) {
                if (listener != null) {
                    listener.onError(TaErrorCode.SELF_AD_BE_FILTER);
                }
                AdLogUtil.TAN.w("banner自有广告被过滤");
                return;
            }
            loadBannerAd(adItem);
        } else {
            loadBannerAd(adItem);
        }
    }

    /**
     * 加载广告请求
     */
    private void requestFromServer() {
        // A new request is built for each server load; the post-body callback below builds the
        // Request object and stores it in the request field.
        serverRequest = new AdServerRequest();
        serverRequest.setListener(new CommonResponseListener<AdBean>() {

            @Override
            protected void onRequestSuccess(int requestCode, AdBean adBean) {
                // Replies after the timeout are dropped without tracking, because the timeout
                // callback has already tracked REQUEST_TIMEOUT.
                if (isTimeout()) {
                    AdLogUtil.TAN.w("banner广告信息加载成功，但超时");
                    return;
                }
                if (adBean == null) {
                    AdLogUtil.TAN.e("banner广告信息加载失败，一段请求，adBean为空");
                    return;
                }
                // serverRequest is null after destroy has cancelled the request; in that case the
                // reply is only logged.
                if (serverRequest != null) {
                    String adString = Tson.toJson(adBean);
                    Response response = JsonUtil.convertToResponse(adBean, request);
                    AdLogUtil.TAN.d("banner广告信息加载成功，一段请求，response = " + response.toString());
                    if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                        AdLogUtil.TAN.d("banner广告信息加载成功，广告条数：" + response.getAdItems().size());
                        AdItem ad = response.getAdItems().get(0);
                        // The raw reply is cached only when the server sends an offline value
                        // above 0, and addCache gets that value together with the JSON.
                        if (adBean.getExt() != null && adBean.getExt().getOffline() > 0 && !TextUtils.isEmpty(adString)) {
                            addCache(adBean.getExt().getOffline(), adString);
                        }
                        Map<String, String> adTrackMap = new HashMap<>();
                        adTrackMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                        adTrackMap.put("during", String.valueOf((System.currentTimeMillis() - startTimeMillis)));
                        adTrackMap.put("tid", response.getResponse_id());
                        adTrackMap.put("status", "200");
                        adTrackMap.put("data_type", String.valueOf(TrackerContans.self_ad_data_type.request));
                        // Tracked the same way as a cache hit but with data type request, again
                        // before the package filter.
                        trackLoadResult(response.getResponse_id(), 1, TaErrorCode.SUCCESS_CODE, TrackerContans.self_ad_data_type.request, adTrackMap, true);
                        if (adRequest != null && adRequest.isCheckPkg()) {
                            if (filterInstalledApp(ad)) {
                                if (listener != null) {
                                    listener.onError(TaErrorCode.SELF_AD_BE_FILTER);
                                }
                                AdLogUtil.TAN.w("banner自有广告被过滤");
                                return;
                            }
                            loadBannerAd(ad);
                        } else {
                            loadBannerAd(ad);

                        }
                    } else {
                        // An empty item list is tracked with status 1001, and the server's nbr and
                        // customdata become the error given to the caller.
                        AdLogUtil.TAN.e("banner广告信息加载成功，但广告条数为：0");
                        Map<String, String> adTrackMap = new HashMap<>();
                        adTrackMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                        adTrackMap.put("during", String.valueOf((System.currentTimeMillis() - startTimeMillis)));
                        adTrackMap.put("status", "1001");
                        trackLoadResult("", 0, -1, -1, adTrackMap, true);
                        if (listener != null) {
                            listener.onError(new TaErrorCode(response.getNbr(), response.getCustomdata()));
                        }
                    }
                } else {
                    AdLogUtil.TAN.e("banner广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， requestBase：" + serverRequest);
                }
            }

            @Override
            protected void onRequestError(TaErrorCode error) {
                if (isTimeout()) {
                    AdLogUtil.TAN.e("banner广告信息加载失败，且超时");
                    return;
                }
                // The failure is tracked with its error code as status and data type -1, and the
                // same error object is then forwarded.
                Map<String, String> adTrackMap = new HashMap<>();
                adTrackMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                adTrackMap.put("during", String.valueOf((System.currentTimeMillis() - startTimeMillis)));
                adTrackMap.put("status", String.valueOf(error.getErrorCode()));
                trackLoadResult("", 0, error.getErrorCode(), -1, adTrackMap, true);
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }).setUrl(getServerUrl()).setPlacementid(placementId).setPostBody(new AdServerRequest.IAdPostBody() {

            @Override
            public String getPostBody() {
                // The built request is kept in the field so that convertToResponse can use it when
                // the reply arrives.
                request = new RequestBuilder().buildRequestForType(placementId, Type.AdType.BANNER);
                return Tson.toJson(request);
            }
        });
        // Starts the request; results come back through the response listener set above.
        serverRequest.netRequestPreExecute();


    }


    /**
     * Used both as the adapter's listener and for this class's own errors. Each method checks
     * adRequest and its listener before relaying, and both are null after destroy.
     */
    private TaListener listener = new TaListener() {
        @Override
        public void onAdLoaded() {
            //Time out.
            if (timedOut) {
                AdLogUtil.TAN.e("Request time out");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }
            if (adItem != null) {
                // The fill URL is reported only for items whose source is not AD_SELF, together
                // with the item's cache number.
                if (!TextUtils.isEmpty(adItem.getFill_url()) && adItem.getAdSource() != AdSource.AD_SELF) {
                    TrackingReporter.reportImpressions(adItem.getFill_url(), null, adItem.getCacheNum());
                }
            }
            // athena fill
            athenaFill();
            if (adRequest != null && adRequest.getListener() != null) {
                AdLogUtil.TAN.d("onAdLoaded");
                adRequest.getListener().onAdLoaded();
            }
            // The show is reported right after the load, with no separate wait for display.
            notifyAdShown();
        }

        @Override
        public void onError(TaErrorCode adError) {
            //Time out.
            if (timedOut) {
                AdLogUtil.TAN.e("Request time out");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }
            if (adRequest != null && adRequest.getListener() != null) {
                AdLogUtil.TAN.e("adError：=" + adError.getErrorMessage());
                // Forwards a new TaErrorCode carrying the same code and message.
                adRequest.getListener().onError(new TaErrorCode(adError.getErrorCode(), adError.getErrorMessage()));
            }
        }

        @Override
        public void onAdClicked() {
            if (adRequest != null && adRequest.getListener() != null) {
                AdLogUtil.TAN.d("onAdClicked");
                adRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (adRequest != null && adRequest.getListener() != null) {
                AdLogUtil.TAN.d("onAdClosed");
                adRequest.getListener().onAdClosed();
            }
            // athena close
            athenaClose();
        }

        @Override
        public void onAdShow() {
            if (adRequest != null && adRequest.getListener() != null) {
                AdLogUtil.TAN.d("onAdShow");
                adRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onTimeOut() {
            if (adRequest != null && adRequest.getListener() != null) {
                AdLogUtil.TAN.e("onTimeOut");
                adRequest.getListener().onTimeOut();
            }
        }
    };

    /**
     * Fires onAdShow and reports the impression trackers only while an adapter exists; the fill
     * URL is passed as an empty string here.
     */
    private void notifyAdShown() {
        if (bannerAdapter != null) {
            if (listener != null) {
                AdLogUtil.TAN.d("Request onAdShow");
                listener.onAdShow();
            }
            if (adItem != null && adItem.getImptrackers() != null) {
                AdLogUtil.TAN.d("banner 显示");
                TrackingReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
            }
        }
    }

    /**
     * Sets timedOut first so later results are dropped, then tracks REQUEST_TIMEOUT with the
     * schedule time as "timeout" (for example "3000" for a schedule of 3000, or "0" without
     * adRequest), then signals onTimeOut.
     */
    private RunTimer.TimeOutCallback timeOutCallback = new RunTimer.TimeOutCallback() {
        @Override
        public void isTimeOut() {
            timedOut = true;
            Map<String, String> adTrackMap = new HashMap<>();
            adTrackMap.put("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0));
            trackLoadResult("", 0, TaErrorCode.REQUEST_TIMEOUT_CODE, -1, adTrackMap, true);
            if (listener != null) {
                listener.onTimeOut();
            }
        }
    };

    @Override
    public void runTimerTask() {
        if (adRequest != null && timer != null) {
            int time = adRequest.getScheduleTime();
            timedOut = false;
            timer.resetTimerTask();
            timer.setTimeOutCallback(timeOutCallback);
            timer.setScheduleTime(time);
            timer.runTimerTask();
        }
    }


    /**
     * Shared by loadAd and destroy: it empties the container and destroys the adapter; the adapter
     * field then stays null until loadBannerAd builds a new one.
     */
    private void reset() {
        if (container != null) {
            container.removeAllViews();
        }
        if (bannerAdapter != null) {
            bannerAdapter.destroy();
            bannerAdapter = null;
        }
        AdLogUtil.TAN.d("reset");
    }

    private void loadBannerAd(AdItem adItem) {
        // Stored before anything can fail, so listener callbacks and notifyAdShown see this item.
        this.adItem = adItem;
        try {
            AdLogUtil.TAN.d("banner开始加载二段请求，mPlacementId：" + placementId + ", adSource:" + adItem.getAdSource());
            bannerAdapter = new SelfBannerAd();
            // A false result from setAdItem counts the same as having no container and falls
            // through to the error branch.
            if (container != null && bannerAdapter.setAdItem(adItem)) {
                bannerAdapter.setPlacementId(placementId);
                bannerAdapter.setListener(listener);
                bannerAdapter.setSize(bannerSize);
                // The caller's intercept is passed on only for AD_SELF items.
                if (adItem.getAdSource() == AdSource.AD_SELF && adRequest != null && adRequest.getIntercept() != null) {
                    bannerAdapter.setIntercept(adRequest.getIntercept());
                }
                // The view is created before the adapter's loadAd and added to the container after
                // it; the adapter's events come back through listener.
                View bannerView = bannerAdapter.createView(mContext);
                AdLogUtil.TAN.d("banner开始加载二段请求的广告");
                bannerAdapter.loadAd();
                if (bannerView != null) {
                    // For example, setBannerWH(true, 320, 50) adds the view with layout width 320
                    // and height 50.
                    if (fixedSize) {
                        container.addView(bannerView, width, height);
                    } else {
                        container.addView(bannerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    return;
                }
                AdLogUtil.TAN.e("banner获取显示的BannerView为空");
            }
            // No container, a rejected item or a null view reports PLATFORM_IS_NOT_EXIT and hides
            // the container.
            if (listener != null) {
                listener.onError(TaErrorCode.PLATFORM_IS_NOT_EXIT);
            }
            AdLogUtil.TAN.e("banner没有广告显示，设置隐藏。");
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AdLogUtil.TAN.e("banner二段请求加载异常，error:" + e.getMessage());
        }

    }

    /**
     * Afterwards the timer, listener, adRequest and timeOutCallback are null, so a later loadAd
     * arms no timeout and sends no callback to the caller.
     */
    public void destroy() {
        reset();//重置
        if (timeOutCallback != null) {
            timeOutCallback = null;
        }
        if (adRequest != null) {
            adRequest = null;
        }
        if (listener != null) {
            listener = null;
        }
        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }
        if (serverRequest != null) {//取消广告请求
            serverRequest.cancelRequest();
            serverRequest = null;
        }
        trackDestroyEvent();
        AdLogUtil.TAN.d("TAdBannerView destroy");
    }
}
