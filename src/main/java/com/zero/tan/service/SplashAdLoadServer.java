/*
 * Runs as an Android service that fetches a splash native ad for one placement, tracks the outcome
 * and caches the first ad returned, then stops itself. Each start command reads the placement id,
 * cancels any request still in flight, resets the tracker and fires a load event before requestAd
 * sends the POST. The response callbacks convert the reply, log tad and load_result events, hand
 * the first ad to cacheAd, and call stopSelf on every path. placementId, request, startTime and
 * requesting are shared between the start command and these callbacks.
 */
package com.zero.tan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.json.Tson;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.AdServerRequest;
import com.zero.ta.common.http.listener.CommonResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.config.ServerManager;
import com.zero.tan.data.local.CacheAdStore;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.CacheAdItem;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.track.EventTracker;
import com.zero.tan.utils.ImageCacheUtil;
import com.zero.tan.utils.JsonUtil;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.constants.Constants;
import com.zero.tan.constants.TrackerContans;
import com.zero.tan.constants.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashAdLoadServer extends Service {


    /**
     * Set from each start intent and reused by the URL, the post body and every tracking call; a
     * new start overwrites it.
     */
    private String placementId;
    private AdServerRequest adRequest;
    /**
     * Filled only inside getPostBody, so it holds the request sent last, and handleResponse passes
     * it to JsonUtil.convertToResponse along with the reply.
     */
    private Request request;
    /**
     * True from the moment requestAd sends a request until either callback runs; onStartCommand
     * cancels the old request only while this is true.
     */
    private boolean requesting = false;
    /**
     * One tracker for the whole life of the service, reset at each start before the slot is
     * tracked.
     */
    private EventTracker tracker = new EventTracker();

    /**
     * Start of the current request in milliseconds; each "during" value subtracts it from the
     * current time, e.g. 1500 when the reply arrives 1.5 s after it was set.
     */
    private long startTime;
    private TaListener listener;

    public SplashAdLoadServer() {
    }

    CacheAdStore adCache = new CacheAdStore();

    @Override
    public void onCreate() {
        super.onCreate();
        AdLogUtil.TAN.d("onCreate");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AdLogUtil.TAN.d("onStart");
        placementId = intent.getStringExtra("placementId");
        // A request still in flight is cancelled and its reference cleared before a new one is
        // built.
        if (adRequest != null && requesting) {
            adRequest.cancelRequest();
            adRequest = null;
        }
        tracker.reset();
        tracker.trackSlot(placementId, false);

        athenaLoad();
        startTime = System.currentTimeMillis();
        requestAd();
        // START_NOT_STICKY: if the process is killed, Android does not recreate the service unless
        // new start commands are pending.
        return START_NOT_STICKY;
    }

    private void requestAd() {
        adRequest = new AdServerRequest().setListener(new CommonResponseListener<AdBean>() {
            protected void handleResponse(int statusCode, AdBean adBean) {
                requesting = false;
                // A null body, or a request reference cleared by cancellation, ends the service
                // with no tracking events.
                if (adBean == null || adRequest == null) {
                    SplashAdLoadServer.this.stopSelf();
                    return;
                }
                Response response = JsonUtil.convertToResponse(adBean, request);
                AdLogUtil.TAN.d("response = " + response.toString());
                List<AdItem> items = response.getAdItems();
                // Only the first ad is used; any further items in the response are ignored.
                if (items != null && items.size() > 0) {
                    AdItem ad = items.get(0);
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                    data.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                    // On a fill, the response id goes in as tid with status "200", and load_result
                    // records result 1 with the success code.
                    data.put("tid", response.getResponse_id());
                    data.put("status", "200");
                    data.put("data_type", String.valueOf(TrackerContans.self_ad_data_type.request));
                    tracker.trackTad(data, true);
                    trackLoadResult(response.getResponse_id(), 1, TaErrorCode.SUCCESS_CODE, TrackerContans.self_ad_data_type.request);
                    // The new ad takes the slot, whatever the placement of the cached one.
                    if (adCache != null) {
                        cacheAd(ad);
                    }

                } else {
                    // An empty or null item list counts as no fill: status "1001" is tracked
                    // without a tid, and no load_result event is sent.
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                    data.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                    data.put("status", "1001");
                    tracker.trackTad(data, true);
                    AdLogUtil.TAN.d("request new splash ad:no ads");
                    // When a listener is set, it receives the server's nbr and customdata as the
                    // error.
                    if (listener != null) {
                        listener.onError(new TaErrorCode(response.getNbr(), response.getCustomdata()));

                    }

                }
                // Stops the service after both the fill and the no-fill branch.
                SplashAdLoadServer.this.stopSelf();

            }

            @Override
            protected void onRequestSuccess(int statusCode, AdBean adBean) {
                handleResponse(statusCode, adBean);
            }

            @Override
            protected void onRequestError(TaErrorCode taErrorCode) {
                requesting = false;
                Map<String, String> data = new HashMap<String, String>();
                data.put("net_type", String.valueOf(NetTypeUtil.getNetType()));
                data.put("during", String.valueOf(System.currentTimeMillis() - startTime));
                data.put("status", String.valueOf(taErrorCode.getErrorCode()));
                tracker.trackTad(data, true);
                // Failures report result 0, an empty request id and data source -1, since no
                // response id exists.
                trackLoadResult("", 0, taErrorCode.getErrorCode(), -1);
                AdLogUtil.TAN.d("request new splash ad error:" + taErrorCode.toString());
                SplashAdLoadServer.this.stopSelf();

            }
        }).setUrl(ServerManager.getServerUrl() + "?sid=" + placementId).setPlacementid(placementId).setPostBody(new AdServerRequest.IAdPostBody() {
            @Override
            public String getPostBody() {
                // Built lazily when the request asks for its body, which also stores request for
                // handleResponse to pair with the reply; the target URL carries placementId as the
                // sid query parameter.
                request = new RequestBuilder().buildRequestForType(placementId, Type.AdType.SPLASH_NATIVE);
                return Tson.toJson(request);
            }
        });
        // Restarts the clock just before sending, so "during" counts from the moment
        // netRequestPreExecute is called.
        startTime = System.currentTimeMillis();
        requesting = true;
        adRequest.netRequestPreExecute();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emits the tracker's destroy event each time the service ends, including after stopSelf
        // in the callbacks.
        tracker.trackDestroyEvent();
        AdLogUtil.TAN.d("Splash Ad Service onDestroy");


    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The returned LocalBinder declares no members, so binding gives a client no access to the
        // service's state.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {

    }

    /**
     * Collects the image URLs the ad needs, preloads them, and saves the ad under the key
     * "ad_cache" in both outcomes, with a flag telling whether preloading succeeded and the time
     * of saving.
     */
    private void cacheAd(final AdItem adItem) {
        List<String> list = new ArrayList<String>();
        int matType = adItem.getMatType();
        // MAT_IMAGE needs one URL from getIurl and MAT_IMAGE_TEXT needs the icon and main image
        // URLs; any other type leaves the list empty before preloadImages is called.
        if (matType == Type.MatType.MAT_IMAGE) {
            list.add(adItem.getIurl());
        } else if (matType == Type.MatType.MAT_IMAGE_TEXT) {
            String iconUrl = adItem.getIcon().getUrl();
            String imageUrl = adItem.getImage().getUrl();
            list.add(iconUrl);
            list.add(imageUrl);


        }
        ImageCacheUtil.preloadImages(list, new ImageCacheUtil.Callback() {
            @Override
            public void onSuccess() {
                adCache.saveCachedAd("ad_cache", new CacheAdItem(adItem, true, System.currentTimeMillis()));
            }

            @Override
            public void onFailure(TaErrorCode errorCode) {
                // A failed preload still stores the ad, flagged false, so the cache can hold an ad
                // whose images did not all load.
                adCache.saveCachedAd("ad_cache", new CacheAdItem(adItem, false, System.currentTimeMillis()));

            }
        });
    }

    private void athenaLoad() {

        // Load event for the start of a request: rid is empty because no response id exists yet,
        // and ad_type is 4, the value both events in this class send.
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_LOAD).track("load", new TrackData()
                .add("sdk_v", SdkUtil.getSdkVersion())
                .add("pid", placementId)
                .add("net_type", NetTypeUtil.getNetType())
                .add("rid", "")
                .add("pkg", CoreUtil.getContext().getPackageName())
                .add("ad_type", 4), Constants.ATHENA_TID_LOAD);
    }

    /**
     * result is 1 for a fill and 0 for an error; during is cast to int, which stays exact for
     * spans below Integer.MAX_VALUE milliseconds, about 24.8 days.
     */
    private void trackLoadResult(String requestId, int result, int reason, int dataSource) {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_LOAD_RESULT).track("load_result", new TrackData()
                .add("sdk_v", SdkUtil.getSdkVersion())
                .add("pid", placementId)
                .add("net_type", NetTypeUtil.getNetType())
                .add("rid", requestId)
                .add("pkg", CoreUtil.getContext().getPackageName())
                .add("ad_type", 4)
                .add("result", result)
                .add("reason", reason)
                .add("during", (int) (System.currentTimeMillis() - startTime))
                .add("data_source", dataSource), Constants.ATHENA_TID_LOAD_RESULT);
    }


}
