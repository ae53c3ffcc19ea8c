/*
 * Loads and shows one ad in a container for a placement, with a countdown that closes the ad when
 * it ends. loadAd starts an optional timeout and checks the network and a configured no-fill
 * error. If the disk holds an ad for the placement, it renders that ad through a NativeAdView. A
 * fresh server request then only refreshes the disk entry and pre-fetches its image for a later
 * load. Results from the NativeAdView, the server request and the timer all pass through
 * taListener, which stops the timer, drops results that arrive after a timeout and forwards events
 * to the TaRequest's listener. Call setAdRequest and the size, seconds and skip setters before
 * loadAd, and call destroy to release the timer, views and requests.
 */
package com.zero.tan.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.NetUtil;
import com.transsion.json.Tson;
import com.zero.iad.core.R;
import com.zero.ta.common.adapter.IEntire;
import com.zero.ta.common.callback.OnSkipListener;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.AdServerRequest;
import com.zero.ta.common.http.DownLoadRequest;
import com.zero.ta.common.http.listener.CommonResponseListener;
import com.zero.ta.common.http.listener.DrawableResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.RunTimer;
import com.zero.tan.ad2.NativeAdView;
import com.zero.tan.ad.load.AdLoad;
import com.zero.tan.config.MediaControl;
import com.zero.tan.constants.AdSource;
import com.zero.tan.constants.TrackerContans;
import com.zero.tan.constants.Type;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.utils.JsonUtil;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.DiskCacheUtil;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.utils.AdHelper;
import com.zero.tan.utils.AdNetStatus;
import com.zero.tan.widget.CountTimeView;

import java.util.HashMap;

/**
 * Also listens to the countdown view: when the countdown ends the ad is closed, and a click on it
 * goes to the skip listener.
 */
public class TanEntire extends AdLoad implements IEntire, CountTimeView.CountDownListener {
    private int adWidth = 0;
    private int adHeight = 0;
    /**
     * Countdown length in seconds, defaulting to 5. It is read only when loadSecondStageAd creates
     * the countdown view.
     */
    private int showSeconds = 5;
    /**
     * Host for the ad view and the countdown. loadSecondStageAd and destroy use it without null
     * checks, so it must not be null.
     */
    private ViewGroup adContainer = null;

    /**
     * Item now being shown; onAdShown reads its impression trackers.
     */
    private AdItem adItem;
    /**
     * Set when the server post body is built and passed to JsonUtil when a cached response is
     * converted, so a cached load uses the body from an earlier request, or null before any
     * request.
     */
    private Request requestBody;

    /**
     * Renders the chosen item; each second-stage load destroys and replaces it.
     */
    private NativeAdView secondStageLoader;
    /**
     * Server request in flight, cancelled when a new load starts or on destroy.
     */
    private AdServerRequest adServerRequest;
    private boolean showCountTime = true;
    private CountTimeView countTimeView;

    private TaRequest adRequest;
    private OnSkipListener skipListener;

    /**
     * Created in the constructor and set to null by destroy, after which runTimerTask does
     * nothing.
     */
    private RunTimer timer;

    public TanEntire(Context context, ViewGroup container, String placementId, int width, int height) {
        super(context, placementId, Type.AdType.ENTIRE);

        timer = new RunTimer();
        this.adContainer = container;
        this.adWidth = width;
        this.adHeight = height;

        AdLogUtil.TAN.d("placementId=" + placementId);
    }

    /**
     * The post body reads these when the server request asks for it, so they must be set before
     * that point.
     */
    public void setAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;

        AdLogUtil.TAN.d("adW=" + width + ",adH=" + height);
    }

    /**
     * Only negative values throw, so zero is accepted. The value applies to countdown views
     * created after this call.
     */
    public void setShowSecondsTime(int seconds) {
        if( seconds < 0){
            throw new IllegalArgumentException("The show time must be > 0");
        }
        this.showSeconds = seconds;
    }

    public void setSkipListener(OnSkipListener skipListener) {
        this.skipListener = skipListener;
    }

    /**
     * Supplies the outward listener, schedule time, package check and intercept. Without it no
     * timeout starts and no events are forwarded.
     */
    public void setAdRequest(@NonNull TaRequest request) {
        this.adRequest = request;
    }

    /**
     * Single path for events from the NativeAdView, the server request, the timer and the
     * countdown.
     */
    private TaListener taListener = new TaListener() {
        @Override
        public void onAdLoaded() {
            // A result that arrives after the timeout fired is dropped, so a caller already told
            // onTimeOut does not also get a load result.
            if (timedOut) {
                AdLogUtil.TAN.e("Request time out");
                return;
            }

            // The load has ended, so the pending timeout is stopped.
            if (timer != null) {
                timer.resetTimerTask();
            }

            athenaFill();

            if (adRequest != null && adRequest.getListener() != null ) {
                AdLogUtil.TAN.d("onAdLoaded");
                adRequest.getListener().onAdLoaded();
            }

            // A loaded ad counts as shown at once: the countdown starts and impressions are
            // reported.
            onAdShown();
        }

        @Override
        public void onError(TaErrorCode errorCode) {
            if (timedOut) {
                AdLogUtil.TAN.e("Request time out");
                return;
            }

            if (timer != null) {
                timer.resetTimerTask();
            }

            if (adRequest != null && adRequest.getListener() != null ) {
                AdLogUtil.TAN.e("onError");
                adRequest.getListener().onError(errorCode);
            }
        }

        @Override
        public void onAdClicked() {
            if (adRequest != null && adRequest.getListener() != null ) {
                AdLogUtil.TAN.d("onAdClicked");
                adRequest.getListener().onAdClicked();
            }
        }

        @Override
        public void onAdShow() {
            if (adRequest != null && adRequest.getListener() != null ) {
                AdLogUtil.TAN.d("onAdShow");
                adRequest.getListener().onAdShow();
            }
        }

        @Override
        public void onAdClosed() {
            athenaClose();

            if (adRequest != null && adRequest.getListener() != null ) {
                AdLogUtil.TAN.d("onAdClosed");
                adRequest.getListener().onAdClosed();
            }
        }

        @Override
        public void onTimeOut() {
            if (adRequest != null && adRequest.getListener() != null ) {
                AdLogUtil.TAN.e("onTimeOut");
                adRequest.getListener().onTimeOut();
            }
        }
    };

    /**
     * Reveals and starts the countdown, which was added hidden, then forwards onAdShow. It then
     * reports the item's impression trackers with an empty first URL argument and the item's cache
     * number.
     */
    private void onAdShown() {
        if (countTimeView != null) {
            countTimeView.setVisibility(View.VISIBLE);
            countTimeView.start();
        }

        if (taListener != null)
            taListener.onAdShow();

        // request's impression url report
        if (adItem != null && adItem.getImptrackers() != null) {
            TrackingReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
        }
    }

    public void loadAd() {
        // The timeout starts before any path can end the load, so each result stops it and a
        // timeout left by an earlier load does not drop this one's result.
        runTimerTask();

        if (!NetUtil.checkNetworkState()) {
            if (taListener != null) {
                taListener.onError(TaErrorCode.NETWORK_ERROR);
            }

            return;
        }

        // request media config
        MediaControl.mediaConfigRequest();

        // A no-fill error from the media config ends the load with that error before any cache or
        // server work.
        if (AdNetStatus.getNoFillError() != null) {
            if (taListener != null) {
                AdLogUtil.TAN.d("根据配置文件不请求entire广告");
                taListener.onError(AdNetStatus.getNoFillError());
            }

            return;
        }

        // Only one server request is kept, so an earlier one is cancelled and dropped before the
        // new one is made.
        if (adServerRequest != null) {
            AdLogUtil.TAN.d("加载entire广告信息前，取消正在加载的广告信息请求");
            adServerRequest.cancelRequest();
            adServerRequest = null;
        }

        trackLoad();

        // The key is the placementId run through EncoderUtil, the same key cacheAdBean writes.
        String cacheResult = DiskCacheUtil.getInstance().getString(EncoderUtil.EncoderByAlgorithm(placementId));
        // Start point for the during value reported for a cached fill.
        startTimeMillis = System.currentTimeMillis();

        AdLogUtil.TAN.d("根据placementId获取缓存，placementId:" + placementId + "，CacheResult:" + cacheResult);
        // With a cached entry the ad is rendered at once. Without one nothing is shown on this
        // call, and only the server request below runs, filling the cache for the next load.
        if (!TextUtils.isEmpty(cacheResult)) {
            AdLogUtil.TAN.d("使用缓存数据");
            handleCachedResponse(cacheResult);
        }

        // Runs whether or not the cache was used; its success does not itself show an ad.
        requestAdFromServer();
    }

    private void handleCachedResponse(String respStr) {
        Response response = JsonUtil.convertToResponse(Tson.fromJson(respStr, AdBean.class), requestBody);

        AdLogUtil.TAN.d("entire广告信息加载成功，一段请求，response = " + response.toString());

        if (response.getAdItems() != null && response.getAdItems().size() > 0) {
            AdLogUtil.TAN.d("entire广告信息加载成功，广告条数：" + response.getAdItems().size());
            // Only the first item is used.
            AdItem adItem = response.getAdItems().get(0);
            HashMap<String, String> map = new HashMap<>();
            map.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
            // Milliseconds since startTimeMillis; for example, a start of 10000 read at 10025
            // gives "25".
            map.put("during", String.valueOf(System.currentTimeMillis() - startTimeMillis));
            map.put("tid", response.getResponse_id());
            map.put("status", "200");
            map.put("data_type", String.valueOf(TrackerContans.self_ad_data_type.cache));
            // 上报
            trackLoadResult(response.getResponse_id(), 1, TaErrorCode.SUCCESS_CODE, TrackerContans.self_ad_data_type.cache, map, true);

            // Filters a pre-download ad whose app is already installed. It needs a landing URL, a
            // package name and a digits-only version, a landing URL that passes
            // AdHelper.isPredownloadUrl, and a true result from SdkUtil.isPackageVersionAtLeast
            // for the parsed version (for example, pkgver "120" is passed as 120).
            // Short-circuiting means parseInt only ever sees a digits-only string.
            if (adRequest != null && adRequest.isCheckPkg() && !TextUtils.isEmpty(adItem.getLanding_url())
                    && !TextUtils.isEmpty(adItem.getPkgname()) && !TextUtils.isEmpty(adItem.getPkgver())
                    && TextUtils.isDigitsOnly(adItem.getPkgver()) && AdHelper.isPredownloadUrl(adItem.getLanding_url()) && SdkUtil.isPackageVersionAtLeast(mContext,
                    adItem.getPkgname(), Integer.parseInt(adItem.getPkgver()))) {
                if (adRequest != null && adRequest.getListener() != null) {
                    map.put("status", String.valueOf(TaErrorCode.SELF_AD_BE_FILTER_CODE)); // 如果已安装并且版本高的话，自有广告失败
                    AdLogUtil.TAN.e(adItem.getPkgname() + " " + adItem.getVer() + " is exist");
                }

                if (taListener != null) {
                    taListener.onError(TaErrorCode.SELF_AD_BE_FILTER);
                }

                // A filtered ad is not rendered; only its pu_url, if present, goes through the
                // impression reporter.
                if (!TextUtils.isEmpty(adItem.getPu_url()))
                    TrackingReporter.reportImpressions(adItem.getPu_url(), null, "");

                AdLogUtil.TAN.w("entire自有广告被过滤");

            } else {
                loadSecondStageAd(adItem);
            }

        } else {
            AdLogUtil.TAN.w("缓存数据为空，网络请求广告信息");
            // A cached entry with no items is removed, and the no-bid reason and custom data from
            // the response become the error.
            clearCache(respStr);

            if (taListener != null) {
                taListener.onError(new TaErrorCode(response.getNbr(), response.getCustomdata()));
            }
        }
    }

    private void requestAdFromServer() {
        // When isTimeout() reports a timeout, the callbacks only log, since the timer has already
        // reported it.
        adServerRequest = new AdServerRequest().setListener(new CommonResponseListener<AdBean>() {

            @Override
            protected void onRequestError(TaErrorCode errorCode) {
                if (isTimeout()) {
                    AdLogUtil.TAN.e("entire广告信息加载失败，且超时");
                } else {
                    if (taListener != null) {
                        taListener.onError(errorCode);
                    }
                }
            }

            @Override
            protected void onRequestSuccess(int code, AdBean adBean) {
                if (isTimeout()) {
                    AdLogUtil.TAN.w("entire广告信息加载成功，但超时");
                } else {
                    if (adBean == null) {
                        AdLogUtil.TAN.e("entire广告信息加载失败，一段请求，adBean为空");
                    } else {
                        // A success only stores the bean; any ad shown by this load came from the
                        // cache.
                        cacheAdBean(adBean);
                    }
                }
            }
        }).setUrl(getServerUrl()).setPlacementid(placementId)
                .setPostBody(new AdServerRequest.IAdPostBody() {
                    @Override
                    public String getPostBody() {
                        // The body is built on demand, so it uses the latest adWidth and adHeight.
                        // It is also kept in requestBody for later response conversion.
                        requestBody = new RequestBuilder().buildRequest(placementId, Type.AdType.ENTIRE, 1, adWidth, adHeight);
                        return Tson.toJson(requestBody);
                    }
                });
        adServerRequest.netRequestPreExecute();
    }

    private void cacheAdBean(AdBean adBean) {
        // Only beans with a seat bid that convert to at least one item are stored, so an empty
        // answer keeps the previous cache entry.
        if (adBean != null && adBean.getSeatbid() != null && adBean.getSeatbid().size() > 0) {
            Response response = JsonUtil.convertToResponse(adBean, requestBody);

            if (response.getAdItems() != null && response.getAdItems().size() > 0) {
                // The raw bean is stored, not the converted response, which matches what
                // handleCachedResponse parses.
                DiskCacheUtil.getInstance().putString(EncoderUtil.EncoderByAlgorithm(placementId), Tson.toJson(adBean));
                AdLogUtil.TAN.d("cache response successful");

                AdItem adItem = response.getAdItems().get(0);
                // An image is pre-fetched only for items with html_flag other than 1 that have an
                // image URL; the outcome is only logged.
                if (adItem != null && adItem.getHtml_flag() != 1 && !TextUtils.isEmpty(adItem.getIurl())) {
                    AdLogUtil.TAN.d("start preDownload picture");
                    new DownLoadRequest().setListener(new DrawableResponseListener(true) {
                        @Override
                        protected void onRequestError(TaErrorCode error) {
                            AdLogUtil.TAN.e("picture pre download is failed");
                        }

                        @Override
                        public void onRequestSuccess(int statusCode, Drawable drawable) {
                            AdLogUtil.TAN.d("picture pre download is successful");
                        }
                    }).setUrl(adItem.getIurl()).netRequestPreExecute();
                }
            }
        }
    }

    /**
     * Runs when the timer fires without having been reset. Setting timedOut makes later onAdLoaded
     * and onError calls return early.
     */
    private RunTimer.TimeOutCallback timeOutCallback = new RunTimer.TimeOutCallback() {
        @Override
        public void isTimeOut() {
            timedOut = true;
            HashMap<String, String> extra = new HashMap<>();
            // Records the schedule time in use: for example "3000" for a 3000 schedule, or "0"
            // when there is no request.
            extra.put("timeout", String.valueOf(adRequest != null ? adRequest.getScheduleTime() : 0));
            trackLoadResult("", 0, TaErrorCode.REQUEST_TIMEOUT_CODE, -1, extra, true);

            if (taListener != null) {
                taListener.onTimeOut();
            }
        }
    };

    @Override
    public void runTimerTask() {
        // Without a TaRequest, or after destroy, no timeout is scheduled and timedOut keeps its
        // last value.
        if (adRequest != null && timer != null) {
            timedOut = false;
            timer.resetTimerTask(); // clean pre request
            timer.setTimeOutCallback(timeOutCallback);
            timer.setScheduleTime(adRequest.getScheduleTime());
            timer.runTimerTask();
        }
    }

    private void loadSecondStageAd(AdItem responseItem) {
        // Kept so onAdShown can report this item's impression trackers.
        adItem = responseItem;

        try {
            // A loader from an earlier load is destroyed first, so only one renders into the
            // container.
            if (secondStageLoader != null) {
                secondStageLoader.destroy();
                secondStageLoader = null;
            }

            AdLogUtil.TAN.d("entire开始加载二段请求, AdSource:" + adItem.getAdSource());

            secondStageLoader = new NativeAdView();
            // The loader reports its load, show, click and error events to taListener, which also
            // stops the timeout on load or error.
            secondStageLoader.setListener(taListener);
            secondStageLoader.setPlacementId(placementId);
            secondStageLoader.bindAd(adItem);
            View adView = secondStageLoader.createView(mContext);

            // An intercept is applied only to self-sourced items.
            if (adItem.getAdSource() == AdSource.AD_SELF && adRequest != null && adRequest.getIntercept() != null) {
                secondStageLoader.setIntercept(adRequest.getIntercept());
            }

            // The loader's load starts before its view is attached; its result arrives through
            // taListener.
            secondStageLoader.loadAd();
            AdLogUtil.TAN.d("entire开始加载二段请求的广告");

            if (adView != null) {
                // Replacing the container's children removes any earlier ad and countdown.
                adContainer.removeAllViews();
                adContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainer.setVisibility(View.VISIBLE);

                // The countdown is placed top right using dimension resources; these rules apply
                // only when the container is a RelativeLayout. It stays hidden until onAdShown
                // starts it.
                if (showCountTime) {
                    int width = mContext.getResources().getDimensionPixelSize(R.dimen.count_time_view_width);
                    int height = mContext.getResources().getDimensionPixelSize(R.dimen.count_time_view_height);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.count_time_view_margin_top);
                    layoutParams.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.count_time_view_margin_right);
                    countTimeView = new CountTimeView(mContext);
                    countTimeView.setStartTime(showSeconds);
                    countTimeView.setCountDownTimerListener(this);
                    countTimeView.setVisibility(View.GONE);
                    adContainer.addView(countTimeView, layoutParams);
                }

            } else {
                AdLogUtil.TAN.e("entire获取显示的EntireView为空");
                AdLogUtil.TAN.e("entire不显示，设置隐藏。no ad show, set visible gone");

                // When the loader yields no view, the load ends with PLATFORM_IS_NOT_EXIT and the
                // container is hidden.
                if (taListener != null) {
                    taListener.onError(TaErrorCode.PLATFORM_IS_NOT_EXIT);
                }

                adContainer.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // An exception is only logged and no listener callback follows, so a scheduled timeout
            // is what then ends the load.
            AdLogUtil.TAN.e("entire二段请求加载异常，error:" + e.getMessage());
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * When the countdown ends, the ad is reported as closed.
     */
    @Override
    public void onFinish() {
        if (taListener != null) {
            taListener.onAdClosed();
        }
    }

    @Override
    public void onClick() {
        if (skipListener != null) {
            skipListener.onClick();
        }
    }

    /**
     * Releases the timer, loader, countdown and server request, then drops the listeners. After
     * this, the null checks keep later callbacks from reaching the caller.
     */
    public void destroy() {
        timeOutCallback = null;

        if (secondStageLoader != null) {
            secondStageLoader.destroy();
        }

        // Reset before it is dropped, as the success and error paths do to stop a pending timeout.
        if (timer != null) {
            timer.resetTimerTask();
            timer = null;
        }

        if (adRequest != null) {
            adRequest = null;
        }

        if (countTimeView != null) {
            countTimeView.cancel();
            countTimeView.setCountDownTimerListener(null);
            countTimeView = null;
        }

        if (adServerRequest != null) {
            adServerRequest.cancelRequest();
        }

        // The container is only cleared, not hidden.
        adContainer.removeAllViews();
        taListener = null;

        trackDestroyEvent();

        AdLogUtil.TAN.d("TAdEntireView destroy");
    }
}
