/*
 * Shared loading, caching, filtering, tracking and landing logic for the network's ad formats;
 * subclasses supply only handleAdItems to render the final list. loadAd first checks a stored
 * media flag and cancels any pending request. It then either replays a cached server response for
 * the placement or posts a new request. Both paths turn an AdBean into a Response off the main
 * thread, then switch to the main looper to filter the items, stamp them with response id and data
 * source, and hand them on. The request and adServerRequest fields are shared by the body builder,
 * the response handler and reset.
 */
package com.zero.tan.ad.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.pool.TranssionPoolManager;
import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.NetUtil;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.json.Tson;
import com.zero.ta.common.adapter.IAdPoly;
import com.zero.ta.common.adapter.data.IAdBean;
import com.zero.ta.common.athena.AthenaTracker;
import com.zero.ta.common.callback.Intercept;
import com.zero.ta.common.callback.InternalAdListener;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.AdServerRequest;
import com.zero.ta.common.http.HttpsConfigUtil;
import com.zero.ta.common.http.listener.CommonResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.CacheUtil;
import com.zero.ta.common.util.PackageUtil;
import com.zero.tan.config.ServerManager;
import com.zero.tan.config.TanManager;
import com.zero.tan.constants.Certificate;
import com.zero.tan.data.local.AdCacheHelper;
import com.zero.tan.data.local.AdFilter;
import com.zero.tan.data.local.OfflineCacheDownloader;
import com.zero.tan.data.local.AdTracker;
import com.zero.tan.data.remote.AdRequestBuilder;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.utils.JsonUtil;
import com.zero.tan.utils.LandingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class TanBaseAd implements IAdPoly {

    private Intercept intercept = null;

    /**
     * Receives errors, and its checkPkg flag switches installed-app filtering on; destroy clears
     * it, so every callback site checks it for null first.
     */
    protected InternalAdListener adListener = null;
    /**
     * 用户申请的广告的个数
     */
    protected int adCount;
    protected String placementId;
    protected int adType;

    /**
     * adType -> type sent in the ad request
     */
    protected static Map<Integer, Integer> adTypeMap = new HashMap<>();

    static {
        // Format codes 3 and 4 are swapped in the request: for example adType 3 is sent as type 4,
        // while 1, 2, 5 and 6 pass through unchanged.
        adTypeMap.put(1, 1);
        adTypeMap.put(2, 2);
        adTypeMap.put(3, 4);
        adTypeMap.put(4, 3);
        adTypeMap.put(5, 5);
        adTypeMap.put(6, 6);
    }


    /**
     * Set inside getPostBody when the request body is built, then read by JsonUtil.toResponse on
     * both the server and cache paths; it holds the latest request this instance built, or null
     * before any.
     */
    private Request request;
    /**
     * Non-null only while a server request is live; reset sets it to null, and the response
     * handler drops any result that arrives after that.
     */
    private AdServerRequest adServerRequest;


    public TanBaseAd(String placementId, int adType) {
        this.placementId = placementId;
        this.adType = adType;
        // One ad is requested until a subclass calls setAdCount.
        this.adCount = 1;
    }

    /**
     * Clamps the count into 1..5: a request for 8 ads asks for 5, and 0 or a negative count asks
     * for 1.
     */
    protected void setAdCount(int adCount) {
        if (adCount > 5) {
            this.adCount = 5;
        } else if (adCount < 1) {
            this.adCount = 1;
        } else {
            this.adCount = adCount;
        }
    }

    public void setAdListener(@NonNull InternalAdListener adListener) {
        this.adListener = adListener;
    }


    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void destroy() {
        reset();
        adListener = null;
        AdLogUtil.TAN.d("call destroy");
    }

    @Override
    public boolean loadAd() {
        // The filter config is loaded first so that later AdFilter checks use current rules.
        AdFilter.loadFilterConfig();
        // A non-null code means media requests are switched off; the listener gets the error and
        // false is returned without starting any load.
        TaErrorCode taErrorCode = getMediaError();
        if (taErrorCode != null) {
            if (adListener != null) {
                AdLogUtil.TAN.d("MediaConfig not pass");
                adListener.onError(getMediaError());
            }
            return false;
        }
        // Cancels any request still in flight so that its late response is ignored.
        reset();
        // A positive expiry means addCache stored an offline response for this placement; zero or
        // less goes straight to the network.
        long expires = AdCacheHelper.getCacheExpires(placementId);
        if (expires > 0) {
            // The cache key is the encoded placement id, the same key that addCache writes and
            // clearCache removes.
            String cacheJson = CacheUtil.getInstance().getString(EncoderUtil.EncoderByAlgorithm(placementId));
            // An empty cache is cleared, including its expiry entries, and the network is used
            // instead.
            if (AdCacheHelper.isCacheEmpty(placementId)) {
                AdLogUtil.TAN.w("cache ad is empty ,start load by net");
                clearCache(cacheJson);
                requestFromServer();
            } else {
                AdLogUtil.TAN.d("use cache data");
                loadFromCache(cacheJson);
            }
        } else {
            AdLogUtil.TAN.d("load by net");
            requestFromServer();
        }
        // True only means a load was started; ads and errors arrive later through adListener.
        return true;

    }

    /**
     * Replays a cached server response. Parsing and conversion to a Response happen in the
     * anonymous Runnable's field initializers and initializer block, which run on the calling
     * thread when the task is created, so run() only posts the finished response to the main
     * looper.
     */
    protected void loadFromCache(final String cacheJson) {

        TranssionPoolManager.getInstance().addTask(new Runnable() {
            Response response;
            AdBean adBean = Tson.fromJson(cacheJson, AdBean.class);

            {
                response = JsonUtil.toResponse(adBean, request);
            }

            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        //parse cache success
                        if (response != null && response.adItems != null && response.adItems.size() > 0) {
                            List<AdItem> adItems = response.adItems;
                            AdLogUtil.TAN.d("cache ad count:" + adItems.size());
                            // Counts cache uses per placement as a string in preferences: a stored
                            // "2" becomes "3" on this load, and each item then carries the new
                            // value as cacheNum for impression and click tracking.
                            String oldCacheNumber = SharedPreferencesUtil.getInstance("ta_sdk_tan").getString("cache_num" + placementId, "0");
                            SharedPreferencesUtil.getInstance("ta_sdk_tan").putString("cache_num" + placementId, Integer.parseInt(oldCacheNumber) + 1 + "");

                            // Offline downloads start for all cached items before installed-app
                            // filtering removes any of them.
                            postOfflineRequest(adItems);
                            filterInstalledApps(adItems);

                            // The list was non-empty on entry, so it can only be empty here when
                            // checkPkg filtering removed every item.
                            if (adListener != null && adItems.size() <= 0) {
                                adListener.onError(TaErrorCode.SELF_AD_BE_FILTER);
                                AdLogUtil.TAN.w("Ad not pass the filter.");
                                return;
                            }

                            // Cached items are stamped with data source 1, the cache use count and
                            // the cache expiry as rts; server items get data source 2 instead.
                            for (AdItem bean : adItems) {
                                bean.rid = response.response_id;
                                bean.cacheNum = SharedPreferencesUtil.getInstance("ta_sdk_tan").getString("cache_num" + placementId, "0");
                                bean.dataSource = 1;
                                bean.rts = AdCacheHelper.getCacheExpires(placementId);
                            }
                            handleAdItems(adItems);
                        } else {
                            AdLogUtil.TAN.w("cache ad is empty ,start load by net");
                            clearCache(cacheJson);
                            requestFromServer();
                        }
                    }
                });
            }
        });
    }

    /**
     * 广告结构化完成，开始渲染广告
     *
     * @param adItems
     */
    protected abstract void handleAdItems(List<AdItem> adItems);

    /**
     * Builds and starts one server request. The listener, the URL, the debug flag, the
     * pinned-certificate SSL factory and the body provider are all set before netRequestPreExecute
     * is called.
     */
    protected void requestFromServer() {
        adServerRequest = new AdServerRequest();
        adServerRequest.setListener(new CommonResponseListener<AdBean>() {
                    @Override
                    protected void onRequestSuccess(int code, AdBean adBean) {
                        handleResponse(code, adBean);
                    }

                    protected void handleResponse(int code, final AdBean adBean) {
                        // A null body is only logged; the listener gets no callback in this case.
                        if (adBean == null) {
                            AdLogUtil.TAN.e("Ad response success,but adBean is empty");
                            return;
                        }
                        // reset sets adServerRequest to null, so a response that arrives after
                        // reset or destroy is dropped here.
                        if (adServerRequest != null) {
                            TranssionPoolManager.getInstance().addTask(new Runnable() {
                                @Override
                                public void run() {
                                    String jsonResponse = Tson.toJson(adBean);
                                    // Serialising and converting run on a pool thread; the result
                                    // is then handed to the main looper, where the items are
                                    // filtered and passed to handleAdItems.
                                    final Response response = JsonUtil.toResponse(adBean, request);
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AdLogUtil.TAN.d("ad response = " + response.toString());
                                            if (response.adItems != null && response.adItems.size() > 0) {
                                                List<AdItem> adItems = response.adItems;
                                                filterInstalledApps(adItems);
                                                // Only with checkPkg set can filtering have emptied
                                                // the list, so only then is an empty result reported
                                                // as filtered.
                                                if (adListener != null && adListener.checkPkg) {
                                                    if (adItems.size() <= 0) {
                                                        adListener.onError(TaErrorCode.SELF_AD_BE_FILTER);
                                                        AdLogUtil.TAN.w("Ad not pass the filter.");
                                                        return;
                                                    }
                                                }

                                                //only self ads are accepted
                                                if (adItems.get(0).adSource != 1) {
                                                    // Reached when the first item's adSource is not 1;
                                                    // the whole list is rejected even if later items
                                                    // would pass.
                                                    if (adListener != null)
                                                        adListener.onError(TaErrorCode.NOT_SELF_AD);
                                                    AdLogUtil.TAN.w("not self ad");
                                                    return;
                                                }

                                                // The response is cached only when the server sends
                                                // a positive ext.offline, which becomes the cache
                                                // expiry. The JSON was serialised before filtering,
                                                // so items removed here come back on replay and are
                                                // filtered again then.
                                                if (adBean.ext != null && adBean.ext.offline > 0 && !TextUtils.isEmpty(jsonResponse)) {
                                                    addCache(adBean.ext.offline, jsonResponse);
                                                }

                                                for (AdItem adItem : adItems) {
                                                    adItem.rid = response.response_id;
                                                    adItem.dataSource = 2;
                                                }
                                                handleAdItems(adItems);
                                            } else {
                                                // An empty item list is reported to the listener as
                                                // an error built from the server's nbr and
                                                // customdata.
                                                AdLogUtil.TAN.e("Ad response success,but response.adItems is empty");
                                                if (adListener != null) {
                                                    adListener.onError(new TaErrorCode(response.nbr, response.customdata));
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            AdLogUtil.TAN.e("adServerRequest is null, request is canceled");
                        }
                    }

                    @Override
                    protected void onRequestError(TaErrorCode errorCode) {
                        // Transport errors go straight to the listener if one is still set.
                        if (adListener != null) {
                            adListener.onError(errorCode);
                        }
                    }
                })
                .setUrl(getServerUrl())
                .setDebug(TanManager.isDebug())
                .setSSLSocketFactory(HttpsConfigUtil.getSSLSocketFactory(Certificate.certificate()))
                .setPostBody(new AdServerRequest.IAdPostBody() {
                    @Override
                    public String getPostBody() {
                        //build request body
                        AdRequestBuilder requestBuilder = new AdRequestBuilder();
                        // The body is built only when the request asks for it, and the built
                        // Request is kept in the request field for converting the response.
                        request = requestBuilder.build(placementId,
                                adTypeMap.get(adType), adCount);
                        return Tson.toJson(request);
                    }
                });
        adServerRequest.netRequestPreExecute();
    }

    /**
     * Cancels and forgets the live request; loadAd calls it before each load, and destroy calls it
     * before dropping the listener.
     */
    protected void reset() {
        if (adServerRequest != null) {
            adServerRequest.cancelRequest();
            adServerRequest = null;
        }
        AdLogUtil.TAN.d("reset");
    }

    /**
     * Starts an offline download of each item's third_cache_url for this placement. Items that are
     * null or have no URL are skipped, and so is every item when the placement id is empty or the
     * network check fails.
     */
    public void postOfflineRequest(List<AdItem> adItems) {
        for (AdItem adItem : adItems) {
            if (adItem == null || TextUtils.isEmpty(placementId) || TextUtils.isEmpty(adItem.third_cache_url) ||
                    !NetUtil.checkNetworkState()) {
                continue;
            }
            OfflineCacheDownloader.download(adItem.third_cache_url, placementId);
        }
    }

    /**
     * Removes, in place, items whose title or data AdFilter blocks. Matches are collected first
     * and removed afterwards, so the loop never changes the list it is iterating. A null or empty
     * list is left alone.
     */
    protected static void filterBlockedAds(List<AdItem> adItems) {
        if (null != adItems && adItems.size() > 0) {
            List<AdItem> blockedAds = new ArrayList<>();
            for (AdItem adItem : adItems) {
                if (AdFilter.isBlocked(adItem.title, adItem.data)) {
                    blockedAds.add(adItem);
                }
            }

            if (blockedAds.size() > 0) {
                adItems.removeAll(blockedAds);
            }
            blockedAds.clear();
        }
    }

    /**
     * Removes, in place, items for which PackageUtil.isExistHighVersion returns true for the
     * advertised package and version, firing the item's pu_url with render -1 for each one
     * removed. It does nothing unless a listener is set and its checkPkg flag is on.
     */
    protected void filterInstalledApps(List<AdItem> adItems) {
        if (adListener == null || !adListener.checkPkg) {
            return;
        }
        Iterator<AdItem> iterator = adItems.iterator();
        while (iterator.hasNext()) {
            AdItem adItem = iterator.next();
            boolean keep = true;
            // Only items that have a landing URL accepted by LandingUtil, a package name and a
            // version are checked; all others are kept.
            if (!TextUtils.isEmpty(adItem.landing_url)
                    && !TextUtils.isEmpty(adItem.pkgname)
                    && !TextUtils.isEmpty(adItem.pkgver)
                    && LandingUtil.isValidLandingUrl(adItem.landing_url)) {

                // A non-numeric pkgver throws NumberFormatException, which is logged and leaves
                // keep true, so the item stays in the list.
                try {
                    boolean isInstalled = PackageUtil.isExistHighVersion(CoreUtil.getContext(),
                            adItem.pkgname, Integer.parseInt(adItem.pkgver));
                    if (isInstalled) {
                        if (!TextUtils.isEmpty(adItem.pu_url)) {
                            TrackData trackData = AthenaTracker.getAthenaBaseKey(placementId, adItem.rid(), 1,
                                    "4.3.019");
                            trackData.add("render", -1);
                            trackData.add("data_source", adItem.dataSource());
                            trackData.add("rts", adItem.rts());
                            AdTracker.trackUrl(adItem.pu_url, null, "", trackData);
                        }
                        keep = false;
                    }
                } catch (Exception e) {
                    AdLogUtil.TAN.e(e.getLocalizedMessage());
                }

            }
            if (!keep) {
                // Iterator.remove deletes the current item without breaking the ongoing iteration.
                iterator.remove();
            }
        }
    }


    /**
     * 添加缓存
     *
     * @param expires
     * @param jsonResponse
     */
    public void addCache(int expires, String jsonResponse) {
        // Stores the raw response JSON under the encoded placement id, refreshes the cache time,
        // then records the expiry that loadAd later reads through getCacheExpires.
        AdLogUtil.TAN.d("add ad to cache，placementId：" + placementId);
        CacheUtil.getInstance().putString(EncoderUtil.EncoderByAlgorithm(placementId), jsonResponse);
        AdCacheHelper.refreshCacheTime(placementId);//初始一个下载缓存时间
        AdCacheHelper.setCacheExpires(placementId, expires);
    }

    /**
     * 清除缓存
     */
    public void clearCache(String cacheJson) {
        // The disk entry is removed only when some cached JSON was read, but both preference
        // entries keyed by the encoded placement id are always removed.
        if (!TextUtils.isEmpty(cacheJson)) {
            CacheUtil.getInstance().diskRemove(EncoderUtil.EncoderByAlgorithm(placementId));//clear disk cache
        }
        SharedPreferencesUtil.getInstance("ta_sdk_tan").removeImmediately("expires_" + EncoderUtil.EncoderByAlgorithm(placementId));
        SharedPreferencesUtil.getInstance("ta_sdk_tan").removeImmediately("lastModified_" + EncoderUtil.EncoderByAlgorithm(placementId));
    }

    public String getServerUrl() {
        // The placement id is appended as the sid query parameter; for placement "p1" the URL ends
        // in ?sid=p1.
        return ServerManager.getServerUrl() + "?sid=" + placementId;
    }

    protected TaErrorCode getMediaError(){
        // ad_flag defaults to 1 when unset; only the value 2 turns loading off, and any other
        // value lets it go ahead.
        long adflag = SharedPreferencesUtil.getInstance("ta_sdk_tan").getInt("ad_flag", 1);
        if (adflag == 2) {
            // 已关闭媒体请求
            return TaErrorCode.ADMEDIA_NO_FILL;
        }
        return null;
    }


    /**
     * 上报展示链接
     *
     * @param adBean
     * @param data
     */
    public void impressionTrack(IAdBean adBean, TrackData data) {
        // Only AdItem beans are reported; other IAdBean types and items without impression
        // trackers are ignored, and the item's cacheNum is passed along with the tracking data.
        AdItem adItem = null;
        if (null != adBean && adBean instanceof AdItem) {
            adItem = (AdItem) adBean;
        }

        if (null != adItem && null != adItem.imptrackers) {
            AdTracker.trackUrl("", adItem.imptrackers,
                    adItem.cacheNum, data);
        }
    }

    /**
     * 上报点击链接
     *
     * @param adBean
     * @param x
     * @param y
     * @param data
     */
    public void clickTrack(IAdBean adBean, int x, int y, TrackData data) {
        // As with impressions, only AdItem beans with a click URL list are reported, and the tap
        // coordinates x and y are passed along.
        AdItem adItem = null;
        if (null != adBean && adBean instanceof AdItem) {
            adItem = (AdItem) adBean;
        }

        if (null != adItem && null != adItem.clkUrlsList) {
            AdTracker.trackClick("", adItem.clkUrlsList,
                    adItem.cacheNum, x, y, data);
        }
    }

    /**
     * True when the item has a deeplink or a landing URL; a null item, which includes a bean that
     * is not an AdItem, counts as having neither.
     */
    private boolean hasLandingUrl(AdItem adItem) {
        if (adItem == null) {
            return false;
        }
        return !TextUtils.isEmpty(adItem.deeplink) || !TextUtils.isEmpty(adItem.landing_url);
    }

    /**
     * 启动落地页
     *
     * @param context
     * @param webViewUrl 落地页链接
     * @param adBean     需要启动的广告内容
     */
    public void startLandingPage(Context context, String webViewUrl, final IAdBean adBean) {
        // A null bean does nothing. A bean that is not an AdItem, or that has no deeplink or
        // landing URL, falls back to webViewUrl, opened without the intercept; if that is empty
        // too, nothing opens.
        if (null != adBean) {
            AdItem adItem = null;
            if (adBean instanceof AdItem) {
                adItem = (AdItem) adBean;
            }
            if (!hasLandingUrl(adItem)) {
                AdLogUtil.TAN.w("dont have self landing,try use web view url");
                if (!TextUtils.isEmpty(webViewUrl)) {
                    AdLogUtil.TAN.w("webview url is not empty,start with :" + webViewUrl);
                    LandingUtil.openLanding(context, placementId, webViewUrl, null, 0, null, adType);
                }
                return;
            }
            // A deeplink takes precedence and is opened with the landing page passed alongside it;
            // the landing page alone is opened only when no deeplink is set.
            if (!TextUtils.isEmpty(adBean.deepLink())) {
                AdLogUtil.TAN.d("start with deeplink:" + adBean.deepLink());
                LandingUtil.openLanding(context, placementId, adBean.deepLink(), adBean.landingPage(), 0, intercept, adItem.webview, adItem, adType);
            } else if (!TextUtils.isEmpty(adBean.landingPage())) {
                AdLogUtil.TAN.d("start with landing url:" + adBean.landingPage());
                LandingUtil.openLanding(context, placementId, adBean.landingPage(), intercept, adItem.webview, adItem, adType);
            }
        }
    }

}
