/*
 * Shows a splash ad from a locally cached ad item inside a caller-supplied container. loadAd
 * checks the network, requests the media config and checks for a stored no-fill error, then reads
 * the "ad_cache" entry and hands an unexpired image item to an ImageAd loader, and finally starts
 * SplashAdLoadServer with the placement ID. The loader reports back through adListener, which
 * forwards each event to the request's listener and records fill, close and impression analytics.
 * On load it renders the ad, an ad mark and a skip countdown into the container; on error, click,
 * close or timeout it fades the container and removes its views. destroy cancels the countdown,
 * clears the container and stops the service.
 */
package com.zero.tan.ad;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.NetUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.iad.core.R;
import com.zero.ta.common.adapter.ISplash;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.OnSkipListener;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.adapter.base.NativeViewRegistry;
import com.zero.tan.ad2.ImageAd;
import com.zero.tan.ad.load.AdLoad;
import com.zero.tan.config.MediaControl;
import com.zero.tan.constants.Constants;
import com.zero.tan.constants.AdSource;
import com.zero.tan.constants.Type;
import com.zero.tan.data.local.CacheAdStore;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.CacheAdItem;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.service.SplashAdLoadServer;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.utils.AdNetStatus;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.widget.CountTimeView;
import com.zero.tan.widget.splash.AdViewAdapter;
import com.zero.tan.widget.splash.NativeAdRenderer;

/**开屏广告实现类*/
public class TanSplash extends AdLoad implements ISplash{
	/**
	 * Receives the ad view, ad mark and countdown; hideWithFade and destroy empty it with
	 * removeAllViews.
	 */
	private ViewGroup container = null;
	/**
	 * Created only for image material; showNativeInfo casts it to NativeViewRegistry.
	 */
	private ImageAd platformLoader = null;
	/**
	 * Created anew on each loadAd call.
	 */
	private CacheAdStore adCache;
	private OnSkipListener skipListener;
	private CountTimeView countTimer;
	/**
	 * Set by loadPlatformAd before the loader starts, and read later by the countdown, impression
	 * tracking and reportImpression, which dereference it without a null check.
	 */
	private AdItem adItem;
	/**
	 * Stays null until setAdRequest is called, so every forward to the app's listener checks it
	 * first.
	 */
	private TaRequest request;

	@Override
	public void setSkipListener(OnSkipListener onSkipListener) {
		skipListener = onSkipListener;
	}

	@Override
	public void setAdRequest(@NonNull TaRequest taRequest) {
        request = taRequest;
	}

	/**
	 * Ad type 4 goes to AdLoad for its analytics events, and AdLoad keeps only the application
	 * context.
	 */
	public TanSplash(Context context, ViewGroup container, String placementId) {
		super(context, placementId, 4);
		this.container = container;
	}

	/**
	 * Both onAdLoaded variants notify the app, record fill and render. The native one renders the
	 * supplied TaNativeInfo. The no-argument one renders adItem only when it is set.
	 */
	private TaListener adListener = new TaListener() {
		@Override
		public void onAdLoaded(TaNativeInfo taNativeInfo) {
			if(request!=null&&request.getListener()!=null){
				AdLogUtil.TAN.d("onAdLoaded");
				request.getListener().onAdLoaded();
			}
			athenaFill();
			showNativeInfo(taNativeInfo);
		}

		@Override
		public void onAdLoaded() {
			if(request!=null&&request.getListener()!=null){
				AdLogUtil.TAN.d("onAdLoaded");
				request.getListener().onAdLoaded();
			}
			athenaFill();
			if(adItem!=null){
				showPlatformAd(adItem);
			}
		}

		@Override
		public void onError(TaErrorCode errorCode) {
			AdLogUtil.TAN.e("onError:" + errorCode.toString());
			if(request!=null&&request.getListener()!=null){
				request.getListener().onError(errorCode);
			}
			// A zero duration still clears the views through a posted runnable rather than
			// immediately.
			hideWithFade(0);
		}

		@Override
		public void onAdClicked() {
			if(request!=null&&request.getListener()!=null){
				AdLogUtil.TAN.d("onAdClicked");
				request.getListener().onAdClicked();
			}
			// The 500 ms fade on click is longer than the 100 ms used for close and timeout.
			hideWithFade(500);
		}

		@Override
		public void onAdShow() {
			// The impression trackers are reported before the app is told the ad was shown.
			trackImpression();
			if(request!=null&&request.getListener()!=null){
				AdLogUtil.TAN.d("onAdShow");
				request.getListener().onAdShow();
			}
		}

		@Override
		public void onAdClosed() {
            if(request!=null&&request.getListener()!=null){
                AdLogUtil.TAN.d("onAdClosed");
                request.getListener().onAdClosed();
            }
            athenaClose();
			hideWithFade(100);
		}

		@Override
		public void onTimeOut() {
            if(request!=null&&request.getListener()!=null){
                AdLogUtil.TAN.e("onTimeOut");
                request.getListener().onTimeOut();
            }
			hideWithFade(100);
		}
	};


	/**
	 * Passes an empty URL and only the item's impression trackers, and does nothing when the item
	 * or its tracker list is null.
	 */
	private void trackImpression() {
	    if(adItem!=null&&adItem.getImptrackers()!=null) {
	        TrackingReporter.reportImpressions("",adItem.getImptrackers(),adItem.getCacheNum());
        }
    }


    /**
     * Order matters: the network and no-fill checks return before the cache is read or the service
     * is started. Once past them, the cached entry is cleared whether it was used or expired, and
     * startAdService runs in every branch. The expired and no-cache errors go straight to the
     * request listener instead of adListener, so no fade is started for them. For example, a
     * cached image past its expiry yields AD_EXPIRE, the cache is cleared, and the service still
     * starts.
     */
    @Override
	public void loadAd() {
	    if(!NetUtil.checkNetworkState()) {
	        if(adListener!=null) {
                adListener.onError(TaErrorCode.NETWORK_ERROR);
            }
            return;
        }
		MediaControl.mediaConfigRequest();

        if(AdNetStatus.getNoFillError()!=null){
            if(adListener!=null){
                adListener.onError(AdNetStatus.getNoFillError());
            }
            return;
        }

        adCache = new CacheAdStore();
        CacheAdItem cachedAd = adCache.getCachedAd("ad_cache");
        if (cachedAd != null && cachedAd.imageCached ) {
            if (!cachedAd.isExpire()) {
                loadPlatformAd(cachedAd.ad);
            } else {
                if(request!=null&&request.getListener()!=null){
                    request.getListener().onError(TaErrorCode.AD_EXPIRE);
                }
            }
            adCache.clearCachedAd("ad_cache");
        } else {
            if(request!=null&&request.getListener()!=null){
                request.getListener().onError(TaErrorCode.AD_NO_CACHED);
            }
        }
		startAdService();
	}

	/**
	 * The placement ID travels to the service as the "placementId" extra.
	 */
	private void startAdService() {
		Intent intent = new Intent(mContext, SplashAdLoadServer.class);
		intent.putExtra("placementId",placementId);
		mContext.startService(intent);
	}

	@Override
	public void runTimerTask() {

	}

	/**
	 * Always false here, so the inherited timedOut flag is not consulted.
	 */
	@Override
	public boolean isTimeout() {
		return false;
	}

	/**
	 * A loader is built only for MAT_IMAGE; on a fresh instance any other material type leaves it
	 * null and reports PLATFORM_IS_NOT_EXIT. Loading goes ahead only when setAdItem accepts the
	 * item, and the request's intercept is passed on only for AD_SELF items.
	 */
	private void loadPlatformAd(@NonNull AdItem adItem) {
		this.adItem = adItem;
		if (adItem.getMatType() == Type.MatType.MAT_IMAGE) {
			platformLoader = new ImageAd(mContext);
		}
		if (null != platformLoader) {
			if (platformLoader.setAdItem(adItem)) {
				platformLoader.setPlacementId(placementId);
				platformLoader.setListener(adListener);
				if(adItem.getAdSource() == AdSource.AD_SELF&&request!=null&&request.getIntercept()!=null){
					platformLoader.setIntercept(request.getIntercept());
				}
				AdLogUtil.TAN.d("load platform ad start load ad");
				platformLoader.loadAd();
			}
		} else {
			if(adListener!=null){
				adListener.onError(TaErrorCode.PLATFORM_IS_NOT_EXIT);
			}
			AdLogUtil.TAN.e("load platform ad failed");
		}
	}


	/**
	 * The ad view is added first so the ad mark and countdown, added later, draw on top of it.
	 */
	private void showPlatformAd(AdItem adItem){
		AdViewAdapter adViewAdapter = new AdViewAdapter(platformLoader);
		adViewAdapter.attachView(adViewAdapter.createView(mContext, container),adItem);
		addAdMark();
		addCountTimer();
		reportImpression();
	}

	private void showNativeInfo(TaNativeInfo taNativeInfo){
		NativeAdRenderer renderer =
				new NativeAdRenderer((NativeViewRegistry) platformLoader);
		renderer.bind(renderer.inflate(mContext, container), taNativeInfo);
		addAdMark();
		addCountTimer();
		reportImpression();
	}
	/**
	 * The start margin goes on the left in left-to-right layouts and on the right otherwise, and
	 * the top margin applies in both cases.
	 */
	private void addAdMark() {
		ImageView imgAdMark = new ImageView(mContext);
		imgAdMark.setImageResource(R.drawable.ad_icon);
		RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (imgAdMark.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
			layoutParams.leftMargin =
					mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start);
		}else{
			layoutParams.rightMargin =
					mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start);
		}
        layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);
        container.addView(imgAdMark, layoutParams);
	}

	/**
	 * Counts down from the item's start time. When it finishes, onTimeReach is called; a tap calls
	 * onClick and reports the item's skip URL. Its margin goes on the side opposite the ad mark,
	 * and it is aligned to the parent's end. The width uses getDimensionPixelSize, which rounds
	 * up, while the height uses getDimensionPixelOffset, which truncates.
	 */
	private void addCountTimer() {
		countTimer = new CountTimeView(mContext);
		countTimer.setStartTime(adItem.getStartTime());
		countTimer.setCountDownTimerListener(new CountTimeView.CountDownListener() {
			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
				if (skipListener != null) {
					skipListener.onTimeReach();
				}
			}

			@Override
			public void onClick() {
				if (skipListener != null) {
					skipListener.onClick();
				}
				TrackingReporter.reportUrl(adItem.getSkipUrl());
			}
		});

		RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (countTimer.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
			layoutParams.rightMargin =
					mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start);
		}else{
			layoutParams.leftMargin =
					mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_start);
		}
		layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.ad_mark_margin_top);
		int viewWidth = mContext.getResources().getDimensionPixelSize(R.dimen.skip_view_width);
		int viewHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.skip_view_height);
		layoutParams.width = viewWidth;
		layoutParams.height = viewHeight;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		container.addView(countTimer, layoutParams);
	}
	
	/**
	 * Fades the container from full opacity to transparent over duration milliseconds, then
	 * removes all of its views after the same delay.
	 */
	private void hideWithFade(long duration) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(duration);
		container.startAnimation(animation);
		container.postDelayed(new Runnable() {
			@Override
			public void run() {
				container.removeAllViews();
			}
		}, duration);
	}

	/**
	 * Nulling adListener, cancelling the countdown and detaching its listener stop later loader or
	 * timer events from reaching this object. The service started by loadAd is stopped here too.
	 */
	@Override
	public void destroy() {
		if(request!=null){
			request = null;
		}
		if(countTimer!=null){
			countTimer.cancel();
			countTimer.setCountDownTimerListener(null);
			countTimer=null;
		}
		container.removeAllViews();
		adListener=null;
		Intent intent = new Intent(mContext, SplashAdLoadServer.class);
		mContext.stopService(intent);
		AdLogUtil.TAN.d("destroy");
	}

	/**
	 * Joins the tracker URLs with no separator, so trackers "a" and "b" give "ab". It returns an
	 * empty string when there is no item or no trackers.
	 */
	private String buildTrackUrl(){
		StringBuilder imp_track_urls = new StringBuilder();
		if(adItem==null||adItem.getImptrackers()==null||adItem.getImptrackers().size()<=0){
			return imp_track_urls.toString();
		}
		for(ImptrackersBean bean : adItem.getImptrackers()){
			imp_track_urls.append(bean.getUrl());
		}
		return imp_track_urls.toString();
	}


	/**
	 * ad_type 4 and render 1 are fixed, rid is empty and rts is -1; cache_num and track_url come
	 * from adItem.
	 */
	private void reportImpression() {
		AthenaAnalytics.getInstance(Constants.ATHENA_TID_IMP).track("imp",
				new TrackData()
						.add("sdk_v", SdkUtil.getSdkVersion())
						.add("pid",placementId)
						.add("net_type", NetTypeUtil.getNetType())
						.add("pkg",CoreUtil.getContext().getPackageName())
						.add("ad_type",4)
						.add("render",1)
						.add("cache_num",adItem.getCacheNum())
						.add("rid", "")
						.add("track_url",buildTrackUrl())
						.add("rts",-1)
				,Constants.ATHENA_TID_IMP);
	}
}
