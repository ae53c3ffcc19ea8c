/*
 * Loads a group of native ads for one placement. loadAd checks the network and config, then takes
 * ad items from a disk cache or from an ad server request, drops items whose package is already
 * installed, and hands the rest to a NativeGroupAd, which loads and reports them. One shared
 * TaListener passes the results to the listener of the TaRequest given through setAdRequest. A
 * RunTimer started on each load sets a timedOut flag, and once it is set, late list and
 * no-argument load results, errors and server responses are dropped. setAdRequest must come before
 * loadAd, or the timer and the group load do not run, and destroy releases the timer, the pending
 * request and the group loader.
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
import com.zero.tan.ad2.NativeGroupAd;
import com.zero.tan.ad.load.AdLoad;
import com.zero.tan.config.MediaControl;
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
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.DiskCacheUtil;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.utils.AdHelper;
import com.zero.tan.utils.AdPrefs;
import com.zero.tan.utils.AdNetStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自有广告组
 */
public class TanNativeGroup extends AdLoad implements INative {

    //广告数量,最多5个
    private int adCount = 1;

    //广告请求对象
    private AdServerRequest serverRequest = null;

    //广告加载对象
    private NativeGroupAd groupLoader;

    //TAdsRequest 广告请求
    private TaRequest adRequest;


    private Request request;

    /**
     * Caps adCount at 5 and keeps lower values as given, so 8 becomes 5 and 3 stays 3. The count
     * goes into the request body built in requestFromServer.
     */
    public TanNativeGroup(Context context, String placementId, int adCount) {
        super(context, placementId, 7);
        this.adCount = adCount;
        if (this.adCount > 5)
            this.adCount = 5;
    }

    /**
     * adCount is left unchanged here, so only the constructor sets how many ads are requested.
     */
    public void setAdCount(int adCount) {
        // no operation
    }


    /**
     * 广告事件接口
     */
    private TaListener listener = new TaListener() {
        // A full list that arrives after the timeout is dropped. A list that arrives in time stops
        // the timer so it can no longer fire, records the fill with athenaFill, then forwards the
        // list.
        @Override
        public void onAdLoaded(List<TaNativeInfo> taNativeInfos) {
            if (timedOut) {
                AdLogUtil.TAN.e("自有NativeGroup加载成功，但是超时");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }
            athenaFill();
            AdLogUtil.TAN.d("自有NativeGroup加载成功,size:" + taNativeInfos.size());
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdLoaded(taNativeInfos);
            }
        }

        // Per-item results skip the timeout check and leave the timer alone, so they are forwarded
        // even after a timeout.
        @Override
        public void onAdLoaded(TaNativeInfo taNativeInfo) {
            AdLogUtil.TAN.d("自有NativeGroup逐个加载成功");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdLoaded(taNativeInfo);
            }
        }

        // The base handler runs before the timeout check, so it runs even for a late result. The
        // rest matches the list variant, except that no fill is recorded.
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (timedOut) {
                AdLogUtil.TAN.e("自有NativeGroup加载成功，但是超时(无参函数)");
                return;
            }
            if (timer != null) {
                timer.resetTimerTask();
            }
            AdLogUtil.TAN.d("自有NativeGroup加载成功");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdLoaded();
            }
        }

        // The base handler runs first even when timed out. A timely error stops the timer before
        // it is forwarded, and this covers the failures that loadAd, filterSelfAds and the server
        // callbacks report directly.
        @Override
        public void onError(TaErrorCode errorCode) {
            super.onError(errorCode);
            if (timedOut) {
                AdLogUtil.TAN.e("自有NativeGroup加载失败，且超时");
                return;
            }

            AdLogUtil.TAN.e("自有NativeGroup加载失败");
            if (timer != null) {
                timer.resetTimerTask();
            }
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onError(errorCode);
            }
        }

        // Clicks and shows are forwarded with no timer or timeout check.
        @Override
        public void onAdClicked() {
            AdLogUtil.TAN.d("自有NativeGroup被点击");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdShow() {
            AdLogUtil.TAN.d("自有NativeGroup显示");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdShow();
            }
        }


        // Reached from timeOutCallback after timedOut is set. The timeout tracking is done there,
        // so this only logs and forwards.
        @Override
        public void onTimeOut() {
            AdLogUtil.TAN.w("自有NativeGroup超时");
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onTimeOut();
            }
        }

        // The base handler and athenaClose run before the close is forwarded, with no timeout
        // check.
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            AdLogUtil.TAN.d("自有NativeGroup关闭");
            athenaClose();
            if (adRequest != null && adRequest.getListener() != null) {
                adRequest.getListener().onAdClosed();
            }
        }

    };

    /**
     * 加载广告数据
     */
    public void loadAd() {
        // The timer starts before any path can end the load, so each result stops it and a
        // timeout left by an earlier load does not drop this one's result. runTimerTask clears
        // timedOut, and it returns without a timer when adRequest is null, so then no timeout is
        // ever reported.
        runTimerTask();

        // With no network the load fails at once, with no tracking.
        if (!NetUtil.checkNetworkState()) {
            if (listener != null) {
                listener.onError(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }

        MediaControl.mediaConfigRequest();

        // A stored no-fill error ends the load with that error, before any load tracking or cache
        // read.
        if (AdNetStatus.getNoFillError() != null) {
            if (listener != null) {
                AdLogUtil.TAN.d("根据配置文件不请求NativeGroup广告");
                listener.onError(AdNetStatus.getNoFillError());
            }
            return;
        }

        // 取消请求
        if (serverRequest != null) {
            AdLogUtil.TAN.d("加载NativeGroup广告信息前，取消正在加载的广告信息请求");
            serverRequest.cancelRequest();
            serverRequest = null;
        }

        // Load tracking happens only after the network and no-fill checks have passed.
        trackLoad();

        // The cache key is placementId passed through EncoderByAlgorithm, so each placement has
        // its own cached server response.
        String cacheResult = DiskCacheUtil.getInstance().getString(EncoderUtil.EncoderByAlgorithm(placementId));
        // startTimeMillis is taken after the cache read, and each load result report computes its
        // during value from it.
        startTimeMillis = System.currentTimeMillis();

        AdLogUtil.TAN.d("根据placementId获取缓存，placementId:" + placementId + "，CacheResult:" + cacheResult);

        // The server is asked when the placement's cache is marked expired or nothing is stored.
        // clearCache runs first and gets the possibly empty cached string.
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
     * 加载组广告
     */
    private void loadGroup(List<AdItem> adItems) {
        // Any earlier group is destroyed first, so registerView and unregisterView reach only the
        // latest NativeGroupAd.
        if (groupLoader != null) {
            groupLoader.destroy();
            groupLoader = null;
        }

        AdLogUtil.TAN.d("NativeGroup开始加载二段请求");

        // Without a TaRequest the load stops here with no callback, and the earlier group has
        // already been destroyed.
        if (adRequest == null) {
            AdLogUtil.TAN.e("NativeGroup加载tAdRequest为空,结束加载");
            return;
        }

        // The new loader shares the listener, so its results pass through the same timeout checks
        // before reaching adRequest's listener.
        groupLoader = new NativeGroupAd();
        groupLoader.setAdItems(adItems);
        groupLoader.setPlacementId(placementId);
        groupLoader.setListener(listener);
        if (adRequest != null)
            groupLoader.setFlags(adRequest.getmFlags());

        if (adRequest != null && adRequest.getIntercept() != null) {
            groupLoader.setIntercept(adRequest.getIntercept());
        }
        AdLogUtil.TAN.d("nativeGroup开始加载二段请求的广告");
        groupLoader.loadAd();
    }


    /**
     * 从缓存中加载
     */
    private void loadFromCache(String cacheData) {
        // request holds the Request built by this instance's latest server post body. It is null
        // until one is built, and it is passed to the conversion as it is.
        AdBean adBean = Tson.fromJson(cacheData, AdBean.class);
        Response response = JsonUtil.convertToResponse(adBean, request);
        // A cache that yields no items is cleared and the load falls back to the server, so an
        // empty cache does not end the load.
        if (response == null || response.getAdItems() == null || response.getAdItems().size() <= 0) {
            AdLogUtil.TAN.w("缓存数据为空，网络请求广告信息");
            clearCache(cacheData);
            requestFromServer();
            return;
        }
        List<AdItem> adItems = response.getAdItems();
        AdLogUtil.TAN.d("广告缓存数据条数，count:" + adItems.size());

        // A counter per placement, stored as a string under cache_num plus placementId, counts
        // cache uses. A stored "2" becomes 3, and every item then gets "3" read back.
        String cacheNumStr = AdPrefs.getAdSharedPreferences().getString("cache_num" + placementId, "0");
        int cacheNum = Integer.parseInt(cacheNumStr);
        cacheNum++;
        AdPrefs.getAdSharedPreferences().putString("cache_num" + placementId, cacheNum + "");
        for (AdItem adItem : adItems) {
            adItem.setCacheNum(AdPrefs.getAdSharedPreferences().getString("cache_num" + placementId, "0"));
        }
        postOfflineRequest(adItems);

        HashMap<String, String> customMap = new HashMap<>();
        customMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
        customMap.put("during", String.valueOf((System.currentTimeMillis() - startTimeMillis)));
        customMap.put("tid", response.getResponse_id());
        customMap.put("status", "200");
        customMap.put("data_type", String.valueOf(TrackerContans.self_ad_data_type.cache));

        // Reported as one successful response with the cache data type. Server responses use the
        // same keys with the request data type.
        trackLoadResult(response.getResponse_id(), 1, TaErrorCode.SUCCESS_CODE, TrackerContans.self_ad_data_type.cache, customMap, true);

        // Filtering works on a copy, so the response's own item list stays as it was.
        List<AdItem> filterAds = new ArrayList<>(response.getAdItems());
        if (filterSelfAds(filterAds)) {
            loadGroup(filterAds);
        }
    }

    /**
     * 过滤自有包名广告
     */
    private boolean filterSelfAds(List<AdItem> filterAds) {
        // When the TaRequest is null or asks for no package check, every item is kept and the
        // method returns true.
        if (adRequest != null && adRequest.isCheckPkg()) {
            List<AdItem> deleteAd = new ArrayList<>();
            for (AdItem ad : filterAds) {
                // An ad is dropped when its landing URL is a predownload URL and the package is
                // already installed at least at pkgver. The empty and digit checks run first, so
                // parseInt only sees a number; an ad with a non-numeric pkgver is kept.
                if (adRequest != null && adRequest.isCheckPkg() && !TextUtils.isEmpty(ad.getLanding_url())
                        && !TextUtils.isEmpty(ad.getPkgname()) && !TextUtils.isEmpty(ad.getPkgver())
                        && TextUtils.isDigitsOnly(ad.getPkgver())
                        && AdHelper.isPredownloadUrl(ad.getLanding_url())
                        && SdkUtil.isPackageVersionAtLeast(mContext, ad.getPkgname(),
                        Integer.parseInt(ad.getPkgver()))) {
                    // A dropped ad still has its pu_url impression reported, when it has one.
                    if (!TextUtils.isEmpty(ad.getPu_url())) {
                        TrackingReporter.reportImpressions(ad.getPu_url(), null, "");
                    }

                    deleteAd.add(ad);
                }
            }
            // Removal happens after the loop, so the list is not changed while it is iterated.
            filterAds.removeAll(deleteAd);

            // If nothing is left, the load fails with SELF_AD_BE_FILTER, and false tells the
            // caller not to load the group.
            if (filterAds.size() <= 0) {
                if (listener != null) {
                    listener.onError(TaErrorCode.SELF_AD_BE_FILTER);
                }
                AdLogUtil.TAN.w("NativeGroup自有广告被过滤");
                return false;
            }
        }

        return true;
    }


    /**
     * 请求服务器
     */
    private void requestFromServer() {
        // Each call stores a new AdServerRequest, so a later loadAd can cancel it and destroy can
        // drop it.
        serverRequest = new AdServerRequest();
        serverRequest.setListener(new CommonResponseListener<AdBean>() {
            @Override
            protected void onRequestSuccess(int code, AdBean responseData) {
                handleSuccess(code, responseData);
            }

            protected void handleSuccess(int code, AdBean adBean) {
                // A response that arrives after the timeout is dropped with no tracking.
                if (isTimeout()) {
                    AdLogUtil.TAN.w("NativeGroup广告信息加载成功，但超时");
                    return;
                }
                // A null body ends handling without calling the listener, so only the timer, if
                // one runs, ends the load.
                if (adBean == null) {
                    AdLogUtil.TAN.e("NativeGroup广告信息加载失败，一段请求，adBean为空");
                    return;
                }
                // serverRequest is null after destroy, and after a later load that took the cache
                // path, so a response arriving then is only logged.
                if (serverRequest != null) {
                    String json = Tson.toJson(adBean);
                    Response response = JsonUtil.convertToResponse(adBean, request);
                    AdLogUtil.TAN.d("NativeGroup广告信息加载成功，一段请求，response = " + response.toString());
                    if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                        AdLogUtil.TAN.d("NativeGroup广告信息加载成功，广告条数：" + response.getAdItems().size());
                        // The serialized bean is cached only when the server's ext gives an
                        // offline value above zero, and that value goes to addCache with it.
                        if (adBean.getExt() != null && adBean.getExt().getOffline() > 0 && !TextUtils.isEmpty(json)) {
                            addCache(adBean.getExt().getOffline(), json);
                        }

                        HashMap<String, String> customMap = new HashMap<>();
                        customMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                        customMap.put("during", String.valueOf((System.currentTimeMillis() - startTimeMillis)));
                        customMap.put("tid", response.getResponse_id());
                        customMap.put("status", "200");
                        customMap.put("data_type", String.valueOf(TrackerContans.self_ad_data_type.request));

                        trackLoadResult(response.getResponse_id(), 1, TaErrorCode.SUCCESS_CODE, TrackerContans.self_ad_data_type.request, customMap, true);

                        List<AdItem> filterAds = new ArrayList<>(response.getAdItems());
                        if (filterSelfAds(filterAds)) {
                            loadGroup(filterAds);
                        }

                    } else {
                        // An empty item list is tracked with status 1001, no tid and a count of 0.
                        // It is then reported as an error built from the response's nbr and
                        // customdata.
                        AdLogUtil.TAN.e("NativeGroup广告信息加载成功，但广告条数为：0");
                        HashMap<String, String> customMap = new HashMap<>();
                        customMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                        customMap.put("during", String.valueOf((System.currentTimeMillis() - startTimeMillis)));
                        customMap.put("status", "1001");
                        trackLoadResult("", 0, -1, -1, customMap, true);

                        if (listener != null) {
                            listener.onError(new TaErrorCode(response.getNbr(), response.getCustomdata()));
                        }
                    }
                } else {
                    AdLogUtil.TAN.e("NativeGroup广告信息加载失败，一段请求，requestBase为空或者对象不是AdServerRequest， requestBase：" + serverRequest);

                }
            }

            @Override
            protected void onRequestError(TaErrorCode errorCode) {
                // A timely server error is tracked with its own code as the status, then forwarded
                // through the listener, which stops the timer.
                if (isTimeout()) {
                    AdLogUtil.TAN.e("NativeGroup广告信息加载失败，且超时");
                    return;
                }
                HashMap<String, String> customMap = new HashMap<>();
                customMap.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                customMap.put("during", String.valueOf((System.currentTimeMillis() - startTimeMillis)));
                customMap.put("status", String.valueOf(errorCode.getErrorCode()));
                trackLoadResult("", 0, errorCode.getErrorCode(), -1, customMap, true);

                if (listener != null) {
                    listener.onError(errorCode);
                }
            }
        }).setUrl(getServerUrl())
                .setPlacementid(placementId)
                .setPostBody(new AdServerRequest.IAdPostBody() {
                    @Override
                    public String getPostBody() {
                        // The body is built when the request asks for it. Building it also stores
                        // request for the conversions here and in later cache loads, and adCount
                        // sets how many ads are asked for.
                        request = new RequestBuilder().buildRequestForAds(placementId, Type.AdType.NATIVE, adCount);
                        return Tson.toJson(request);
                    }
                });
        // Starts the request, whose outcome comes back through the listener set above.
        serverRequest.netRequestPreExecute();
    }


    /********************************计时器*******************************************/

    private RunTimer timer = new RunTimer();


    /**
     * Fired by the timer after the schedule time. It sets timedOut first so later results are
     * dropped, tracks a timeout with the scheduled time (0 once adRequest is cleared), then tells
     * the listener.
     */
    private RunTimer.TimeOutCallback timeOutCallback = new RunTimer.TimeOutCallback() {
        @Override
        public void isTimeOut() {
            timedOut = true;
            HashMap<String, String> customMap = new HashMap<>();
            customMap.put("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0));
            trackLoadResult("", 0, TaErrorCode.REQUEST_TIMEOUT_CODE, -1, customMap, true);
            if (listener != null) {
                listener.onTimeOut();
            }
        }
    };

    @Override
    public void runTimerTask() {
        if (adRequest == null || timer == null) {
            return;
        }
        int scheduleTime = adRequest.getScheduleTime();
        timedOut = false;
        timer.resetTimerTask();
        timer.setScheduleTime(scheduleTime);
        timer.setTimeOutCallback(timeOutCallback);
        timer.runTimerTask();
    }

    @Override
    public boolean isTimeout() {
        return timedOut;
    }

    /***************************************************************************/

    public synchronized void registerView(@NonNull View container, @NonNull TaNativeInfo taNativeInfo) {
        // The container comes first, then every descendant. A FrameLayout holding a TextView and a
        // LinearLayout with an ImageView gives FrameLayout, TextView, LinearLayout, ImageView.
        List<View> views = new ArrayList<>();
        collectViews(views, container);
        registerInfo(views, taNativeInfo);
    }

    public synchronized void unregisterView(TaNativeInfo taNativeInfo) {
        // Does nothing until a group has been loaded.
        if (groupLoader != null) {
            groupLoader.unregisterView(taNativeInfo);
            AdLogUtil.TAN.d("反注册广告事件绑定，" + taNativeInfo.getTitle());
        }
    }

    /**
     * After destroy, the timer and adRequest are null, so a later loadAd runs with no timeout and
     * loadGroup returns before loading.
     */
    public synchronized void destroy() {
        timeOutCallback = null;
        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }
        if (serverRequest != null) {
            serverRequest.cancelRequest();
            serverRequest = null;
        }
        if (this.adRequest != null) {
            this.adRequest = null;
        }
        if (groupLoader != null) {
            groupLoader.destroy();
        }
        trackDestroyEvent();
        AdLogUtil.TAN.d("TAdsNativeGroup destroy");
    }

    /**
     * Supplies the listener, schedule time, flags, intercept and package-check setting.
     * runTimerTask and loadGroup return early until it is set.
     */
    public void setAdRequest(@NonNull TaRequest taRequest) {
        this.adRequest = taRequest;
    }

    /**
     * Recursively collect the entire View tree.
     * 遍历容器寻找View
     *
     * @param views       所有遍历到的View
     * @param currentView 待搜索的View
     */
    private void collectViews(List<View> views, View currentView) {
        if (views == null)
            return;

        // Pre-order walk: each view is added before its children, and children are visited in
        // index order.
        views.add(currentView);

        if (currentView instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) currentView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                collectViews(views, viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * 注册view
     */
    private synchronized void registerInfo(List<View> views, TaNativeInfo taNativeInfo) {
        // Nothing is registered for an empty view list or before a group has been loaded.
        if (views == null || views.size() == 0) {
            return;
        }
        if (groupLoader == null) {
            return;
        }

        // The group loader gets null as its first argument, together with the collected views and
        // the ad info.
        groupLoader.registerView(null, views, taNativeInfo);
    }

}
