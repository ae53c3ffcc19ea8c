/*
 * Loads one interstitial ad from the AdItem given to setAdItem, shows it in TAdActivity, and
 * passes the activity's broadcasts on to a TaListener. loadAd picks HTML or image rendering and
 * fills an InterstitialBean. It then registers an ActionReceiver for actions that start with the
 * package name plus "_tan", and reports the ad as loaded. show starts TAdActivity with that bean.
 * isLoaded is true only while the receiver is registered, so show does nothing before a load
 * succeeds or after a close or error broadcast. The setters must run before loadAd, because the
 * receiver keeps the listener it was given when it was created.
 */
package com.zero.tan.ad2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.common.bean.InterstitialBean;
import com.zero.ta.common.callback.Intercept;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.constant.ComConstant;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.DownLoadRequest;
import com.zero.ta.common.http.listener.DrawableResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.adapter.base.Loadable;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.utils.AdHelper;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.utils.StubUtil;
import com.zero.tan.constants.Constants;

import java.lang.ref.WeakReference;

public class InterstitialAd implements Loadable {
    /**
     * Used to launch the activity and open landing pages. The receiver is registered on CoreUtil's
     * context instead, so clearing this field does not affect broadcasts.
     */
    private Context mContext;
    private AdItem adItem;
    private String placementId;
    private TaListener listener;
    /**
     * A non-null receiver marks a finished load: isLoaded and show both test it. Close, error and
     * destroy set it back to null.
     */
    private ActionReceiver receiver;
    private Intercept intercept = null;

    /**
     * Rebuilt on each loadAd call. It carries the render type, the render content and the
     * broadcast prefix to TAdActivity.
     */
    private InterstitialBean interstitialBean = null;

    public void setContext(Context context) {
        this.mContext = context;
    }


    /**
     * Runs from the click broadcast. Exceptions from opening the landing page are caught and
     * printed, so the listener callback and click tracking after it still run.
     */
    private void performClick() {
        try {
            if (mContext != null) {
                openLanding(mContext, adItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A deeplink takes priority, and the landing URL goes along with it. The landing URL is used
     * alone only when there is no deeplink. If both are empty the click opens nothing. The
     * trailing 2 matches the ad_type value this class sends in its Athena events.
     */
    private void openLanding(Context context, AdItem adItem) {
        if (adItem == null || context == null) {
            return;
        }
        if (!TextUtils.isEmpty(adItem.getDeeplink())) {
            AdHelper.openLandingUrl(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(),
                    0, intercept, adItem.getWebview(),adItem, 2);
        } else if (!TextUtils.isEmpty(adItem.getLanding_url())) {
            AdHelper.handleLandingClick(context, placementId, adItem.getLanding_url(),intercept,adItem.getWebview(),adItem,
                    2);
        }
    }

    /**
     * Has four outcomes. HTML content (html_flag 1 with a non-empty adm) reports loaded at once.
     * An image URL starts an asynchronous download and reports loaded only when a drawable
     * arrives. An item with neither gives INVALID_URL, and a null AdItem gives UNKNOWN_ERROR.
     */
    public void loadAd() {
        if (adItem != null) {
            interstitialBean = new InterstitialBean();
            // Uses the same prefix as the receiver's action filter, so the activity's broadcasts
            // can reach this instance.
            interstitialBean.setBroadCastPrefix(getBroadCastPrefix());

            StubUtil.report("self", placementId, "LoadAd", "interstitial");
            AdLogUtil.TAN.d("自有 插屏开始加载");
            if (adItem.getHtml_flag() == 1 && !TextUtils.isEmpty(adItem.getAdm())) {
                // render type 3: html content
                interstitialBean.setRenderType(3);
                interstitialBean.setRenderContent(adItem.getAdm());

                // The receiver is registered only once. Calling loadAd again reuses it, along with
                // the listener it captured, instead of registering a duplicate.
                if (receiver == null) {
                    receiver = new ActionReceiver(this, listener);
                    registerInterstitialReceiver();
                }
                AdLogUtil.TAN.d("自有插屏 h5展示，url:" + adItem.getAdm());
                // The impression event records render 2 for HTML, while the image path records 1.
                // These differ from the bean's render types 3 and 1.
                notifyLoaded(2);
            } else if (!TextUtils.isEmpty(adItem.getIurl())) {
                AdLogUtil.TAN.d("自有插屏 广告图片展示，url:" + adItem.getIurl());
                // render type 1: image
                interstitialBean.setRenderType(1);
                interstitialBean.setRenderContent(adItem.getIurl());
                new DownLoadRequest().setListener(new DrawableResponseListener() {
                    @Override
                    public void onRequestSuccess(int requestCode, Drawable drawable) {
                        // destroy may clear adItem while the download is still running. Returning
                        // here skips both the listener callback and the download tracking.
                        if (adItem == null) {
                            AdLogUtil.TAN.w("adItem为空");
                            return;
                        }
                        if (drawable != null) {
                            // The receiver is registered only after the drawable exists, so
                            // isLoaded stays false for the whole download.
                            if (receiver == null) {
                                receiver = new ActionReceiver(InterstitialAd.this, listener);
                                registerInterstitialReceiver();
                            }
                            AdLogUtil.TAN.d("自有插屏,广告图片下载成功");
                            notifyLoaded(1);
                        } else {
                            AdLogUtil.TAN.e("自有插屏,广告图片下载成功，但drawable为空");
                            if (listener != null) {
                                listener.onError(TaErrorCode.INVALID_URL);
                            }
                        }
                        // The result is 1 when a drawable was produced and 0 otherwise, so a null
                        // drawable counts as a failed download.
                        trackImageDownload(placementId, 2, adItem.getIurl(), drawable != null ? 1 : 0);

                    }

                    @Override
                    protected void onRequestError(TaErrorCode errorCode) {
                        AdLogUtil.TAN.e("自有插屏 广告图片下载失败，" + errorCode.toString());
                        if (adItem == null) {
                            AdLogUtil.TAN.w("adItem为空");
                            return;
                        }
                        if (listener != null) {
                            // Copies the code and message into a new TaErrorCode before passing it
                            // to the listener.
                            listener.onError(new TaErrorCode(errorCode.getErrorCode(), errorCode.getErrorMessage()));
                        }
                        trackImageDownload(placementId, 2, adItem.getIurl(), 0);
                    }
                }).setUrl(adItem.getIurl())
                        .netRequestPreExecute();
            } else {
                AdLogUtil.TAN.e("自有插屏 无对应广告显示");
                if (listener != null) {
                    listener.onError(TaErrorCode.INVALID_URL);
                }
            }
        } else {
            AdLogUtil.TAN.e("自有 插屏开始加载失败，AdItem为空");
            if (listener != null) {
                listener.onError(TaErrorCode.UNKNOWN_ERROR);
            }
        }
    }


    /**
     * The Athena impression event is sent here, at load time, and only when a listener is set.
     * Without a listener, neither the Loaded stub nor the impression is reported.
     */
    private void notifyLoaded(int renderResult) {
        if (listener != null) {
            StubUtil.report("self", placementId, "Loaded", "interstitial");
            listener.onAdLoaded();
            trackImpression(renderResult);
        }
    }


    /**
     * Needs a finished load (receiver set), an AdItem and a Context. FLAG_ACTIVITY_NEW_TASK lets
     * the launch work from a non-Activity context such as the application context.
     */
    public void show() {
        AdLogUtil.TAN.d("自有 插屏 显示");
        if (receiver == null || adItem == null || mContext == null) {
            AdLogUtil.TAN.e("自有 插屏 显示参数异常");
            return;
        }

        Intent intent = new Intent(mContext, TAdActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The activity receives the bean under the key "InterstitialBean".
        intent.putExtra("InterstitialBean", interstitialBean);
        mContext.startActivity(intent);
    }

    @Override
    public boolean isLoaded() {
        return receiver != null && adItem != null;
    }


    /**
     * Accepts any value, including null, and always returns true. A null item only shows up later,
     * when loadAd reports UNKNOWN_ERROR.
     */
    public boolean setAdItem(AdItem adItem) {
        this.adItem = adItem;
        return true;
    }

    public void setIntercept(@NonNull Intercept intercept) {
        this.intercept = intercept;

    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(TaListener listener) {
        this.listener = listener;
    }

    /**
     * Unregisters the receiver first, so no broadcast reaches the listener after this call.
     * placementId and interstitialBean are not cleared.
     */
    public void destroy() {
        unregisterInterstitialReceiver();
        mContext = null;

        listener = null;
        intercept = null;
        adItem = null;
        AdLogUtil.TAN.d("自有插屏 destroy");
    }

    /*广播*/
    private void registerInterstitialReceiver() {
        // The filter takes the four actions the activity can send: click, close, show and error.
        // Each one is the broadcast prefix plus a ComConstant suffix.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_CLICK);
        intentFilter.addAction(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_CLOSE);
        intentFilter.addAction(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_SHOW);
        intentFilter.addAction(getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_ERROR);

        // Android 14 refuses a receiver of app broadcasts registered without an export flag. Before
        // Android 13, where no such flag exists, a signature permission of this app (see the
        // manifest) keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registers on CoreUtil's context, so unregistering must use that same context, as
            // unregisterInterstitialReceiver does.
            CoreUtil.getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The permission name is built from the package name, so it stays specific to each
            // host app.
            CoreUtil.getContext().registerReceiver(receiver, intentFilter,
                    AppUtil.getPkgName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        AdLogUtil.ADX.d("registerInterstitialAdReceiver");
    }

    /**
     * For example, a package "com.example.app" gives "com.example.app_tan", and an action constant
     * is appended after it.
     */
    private String getBroadCastPrefix() {
        return AppUtil.getPkgName() + "_tan";
    }


    /**
     * The null check stops a second unregister; Android throws IllegalArgumentException for a
     * receiver that is not registered. Nulling the field afterwards also makes isLoaded false.
     */
    private void unregisterInterstitialReceiver() {
        if (receiver != null) {
            CoreUtil.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * A static class holding weak references, so the registered receiver does not keep the ad or
     * the listener alive. If the caller drops its listener, callbacks stop without any error.
     */
    private static class ActionReceiver extends BroadcastReceiver {
        private WeakReference<InterstitialAd> adRef;
        private WeakReference<TaListener> listenerRef;

        ActionReceiver(InterstitialAd ad, TaListener listener) {
            adRef = new WeakReference<>(ad);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // If the ad has been garbage collected, the broadcast is only logged and ignored.
            InterstitialAd ad = adRef.get();
            if (ad == null) {
                AdLogUtil.TAN.w("自有插屏操作，对象被销毁，action:" + action);
                return;
            }


            AdLogUtil.TAN.d("自有插屏操作，action:" + action);
            // A click opens the landing page, notifies the listener, and fires the third-party
            // click trackers and the Athena click event.
            if (action.equals(ad.getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_CLICK)) {
                AdLogUtil.TAN.d("自有插屏点击");

                StubUtil.report("self", ad.placementId, "Click", "interstitial");

                if (adRef.get() != null) {
                    adRef.get().performClick();
                }

                if (listenerRef.get() != null) {
                    listenerRef.get().onAdClicked();
                }
                // The tap coordinates come from the broadcast extras and default to 0 when they
                // are missing.
                int x = intent.getIntExtra("point_x", 0), y = intent.getIntExtra("point_y", 0);
                if (ad.adItem != null && ad.adItem.getClkUrlsList() != null) {
                    TrackingReporter.reportClick("", ad.adItem.getClkUrlsList(), ad.adItem.getCacheNum(), x, y);
                }
                ad.trackClick(x, y);
            } else if (action.equals(ad.getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_CLOSE)) {
                AdLogUtil.TAN.d("自有插屏关闭");
                if (listenerRef.get() != null) {
                    StubUtil.report("self", ad.placementId, "Closed", "interstitial");
                    listenerRef.get().onAdClosed();
                }
                ad.unregisterInterstitialReceiver();
                ad.receiver = null;
                ad.athenaClose();
            } else if (action.equals(ad.getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_SHOW)) {
                AdLogUtil.TAN.d("自有插屏显示");
                if (listenerRef.get() != null) {
                    StubUtil.report("self", ad.placementId, "Show", "interstitial");
                    listenerRef.get().onAdShow();
                }
                if (ad.adItem != null && ad.adItem.getImptrackers() != null) {
                    TrackingReporter.reportImpressions("", ad.adItem.getImptrackers(), ad.adItem.getCacheNum());
                }
            } else if (action.equals(ad.getBroadCastPrefix() + ComConstant.ACTION_INTERSTITIAL_ERROR)) {
                AdLogUtil.TAN.d("自有插屏操作错误");
                if (listenerRef.get() != null) {
                    String errorReason = intent.getStringExtra("reason");
                    listenerRef.get().onError(new TaErrorCode(TaErrorCode.SELF_ERROR_CODE, errorReason));
                }

                ad.unregisterInterstitialReceiver();
                ad.receiver = null;
            }

        }

    }

    /**
     * Joins every impression tracker URL with no separator; URLs "a" and "b" give "ab". It returns
     * an empty string when there are no trackers.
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
     * Joins the click URLs in the same way, with no separator. It returns an empty string when
     * there are none.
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
     * Reads adItem.getCacheNum() without a null check. Both callers reach this method only after
     * checking adItem.
     */
    private void trackImpression(int renderResult) {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_IMP)
                .track("imp",
                        new TrackData().add("sdk_v", SdkUtil.getSdkVersion())
                                .add("pid", placementId)
                                .add("net_type", NetTypeUtil.getNetType())
                                .add("pkg", CoreUtil.getContext().getPackageName())
                                .add("ad_type", 2)
                                .add("render", renderResult)
                                .add("cache_num", adItem.getCacheNum())
                                .add("rid", "")
                                .add("track_url", getTrackUrls())
                                .add("rts", -1), Constants.ATHENA_TID_IMP);
    }


    /**
     * x and y come from the click broadcast. The screen size is sent as "width*height" and dpi as
     * a string.
     */
    private void trackClick(int x, int y) {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_CLICK)
                .track("click",
                        new TrackData().add("sdk_v", SdkUtil.getSdkVersion())
                                .add("pid", placementId)
                                .add("net_type", NetTypeUtil.getNetType())
                                .add("pkg", CoreUtil.getContext().getPackageName())
                                .add("ad_type", 2)
                                .add("x", x)
                                .add("y", y)
                                .add("screen", ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight())
                                .add("dpi", ScreenUtil.getDensityDpi() + "")
                                .add("rid", "")
                                .add("track_url", getClickUrls())
                                .add("rts", -1), Constants.ATHENA_TID_CLICK);
    }

    /**
     * Static, so the download callback can call it with the placement and URL it already has. type
     * is passed as 2 for interstitials.
     */
    private static void trackImageDownload(String placementId, int type, String url, int result) {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_IMG_DOWNLOAD)
                .track("img_download",
                        new TrackData()
                                .add("sdk_v", SdkUtil.getSdkVersion())
                                .add("pid", placementId)
                                .add("net_type", NetTypeUtil.getNetType())
                                .add("rid", "")
                                .add("pkg", CoreUtil.getContext().getPackageName())
                                .add("ad_type", type)
                                .add("url", url)
                                .add("result", result),
                        Constants.ATHENA_TID_IMG_DOWNLOAD);
    }

    /**
     * Sent only for a close broadcast; an error broadcast skips this event.
     */
    private void athenaClose() {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_AD_CLOSE)
                .track("close",
                        new TrackData().add("sdk_v", SdkUtil.getSdkVersion())
                                .add("pid", placementId)
                                .add("net_type", NetTypeUtil.getNetType())
                                .add("rid", "")
                                .add("pkg", CoreUtil.getContext().getPackageName())
                                .add("ad_type", 2)
                        , Constants.ATHENA_TID_AD_CLOSE);
    }
}
