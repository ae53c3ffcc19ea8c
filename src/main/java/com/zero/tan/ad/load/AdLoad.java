/*
 * Serves as the base of the ad loaders, holding the placement ID, the ad type and the application
 * context. Its analytics methods send Athena load, fill, close and load_result events, all tagged
 * with the SDK version, placement, network type and host package. Its cache methods store the
 * serialized ad on disk under an encoded form of the placement ID, with expiry bookkeeping
 * alongside. trackLoad resets the load tracker, and trackLoadResult relies on startTimeMillis
 * having been set for the duration it reports. It also posts third-party cache requests for a list
 * of items and filters out predownload ads whose package is already installed.
 */
package com.zero.tan.ad.load;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.NetUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.track.Tracker;
import com.zero.tan.track.EventTracker;
import com.zero.tan.config.ServerManager;
import com.zero.tan.data.remote.requests.HttpRequest;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.DiskCacheUtil;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.utils.AdHelper;
import com.zero.tan.utils.AdPrefs;
import com.zero.tan.utils.CacheExpiryUtil;
import com.zero.tan.constants.Constants;

import java.util.Map;
import java.util.List;

/**广告核心处理类*/
public class AdLoad implements IAdLoad {
	protected String placementId;
	protected int adType;
	/**
	 * Only read here by isTimeout and never written in this class.
	 */
	protected boolean timedOut;
	/**
	 * Unboxed in reportLoadResult, so it must be set before trackLoadResult is called.
	 */
	protected Long startTimeMillis;
	protected Context mContext;
	private Tracker loadTracker = new EventTracker();//load埋点跟踪器

	public AdLoad(Context context, String placementId, int adType) {
		// The application context is kept so the loader holds no reference to a caller's Activity.
		mContext = context.getApplicationContext();
		this.placementId = placementId;
		this.adType = adType;
	}

	/**设置占位符ID（开发者申请的广告位）*/
	public void setPlacementId(String placementId){
		this.placementId = placementId;
	}

	@Override
	public boolean isTimeout() {
		return timedOut;
	}

	@Override
	public void runTimerTask() {

	}

	@Override
	public void trackLoad() {
		//跟踪器重置
		loadTracker.reset();
		//埋点跟踪器在load阶段埋点
		loadTracker.trackSlot(placementId, false);
		//athena服务的load埋点
		athenaLoad();
	}

	/**
	 * loadParams go to the load tracker, while rid, result, reason and dataSource go to the Athena
	 * load_result event.
	 */
	@Override
	public void trackLoadResult(String rid,int result,int reason, int dataSource,
							  Map<String, String> loadParams, boolean fromCloseCallBack) {
		loadTracker.trackTad(loadParams, true);
		reportLoadResult(rid,result,reason,dataSource);
	}

	@Override
	public void trackDestroyEvent() {
		loadTracker.trackDestroyEvent();
	}



	/**
	 * The conditions are checked per item, network state included, so skipped items are dropped
	 * silently. Each passing item gets one request to its third-party cache URL, with parameters
	 * built from the placement ID.
	 */
	@Override
	public void postOfflineRequest(List<AdItem> adItemList) {
		for (AdItem adItem : adItemList) {
			if (adItem != null && !TextUtils.isEmpty(placementId) && !TextUtils.isEmpty(adItem.getThird_cache_url())
					&& NetUtil.checkNetworkState() ) {
				HttpRequest netRequestTask =
						new HttpRequest().setUrl(adItem.getThird_cache_url());
				netRequestTask.setParams(netRequestTask.buildCacheParams(placementId));
				netRequestTask.netRequestPreExecute();
			}
		}
	}

	/**
	 * isDigitsOnly keeps parseInt away from non-numeric text, but a digit string beyond int range
	 * would still throw NumberFormatException.
	 */
	@Override
	public boolean filterInstalledApp(AdItem adItem){
		// A non-numeric pkgver is not filtered. Returns true only for a predownload landing URL
		// whose package is installed at that version or newer; pu_url is reported in that case.
		if(!TextUtils.isEmpty(adItem.getLanding_url())&&!TextUtils.isEmpty(adItem.getPkgname())
				&&!TextUtils.isEmpty(adItem.getPkgver())&&TextUtils.isDigitsOnly(adItem.getPkgver())&&AdHelper.isPredownloadUrl(adItem.getLanding_url())
				&&SdkUtil.isPackageVersionAtLeast(mContext,adItem.getPkgname(), Integer.parseInt(adItem.getPkgver()))){
			if(!TextUtils.isEmpty(adItem.getPu_url())){
				TrackingReporter.reportImpressions(adItem.getPu_url(),null,"");
			}
			return true;
		}
		return false;
	}

	/**
	 * The disk key is the placement ID encoded by EncoderUtil, the same key clearCache removes.
	 * The expiry time and last-modified mark are updated with each write.
	 */
	@Override
	public void addCache(int expires, String cachedRes) {
		AdLogUtil.TAN.d("广告信息添加缓存，placementId："+placementId);
		DiskCacheUtil.getInstance().putString(EncoderUtil.EncoderByAlgorithm(placementId), cachedRes);
		CacheExpiryUtil.updateLastModified(placementId);
		CacheExpiryUtil.setExpires(placementId, expires);
	}

	@Override
	public void clearCache(String cacheJson) {
		// cacheJson only decides whether the disk entry is removed, and the entry removed is always the
		// placement's. The two preference keys are always removed.
		if (!TextUtils.isEmpty(cacheJson)) {
			DiskCacheUtil.getInstance().remove(EncoderUtil.EncoderByAlgorithm(placementId));
		}

		AdPrefs.getAdSharedPreferences().removeImmediately(
				"expires_" + EncoderUtil.EncoderByAlgorithm(placementId));
		AdPrefs.getAdSharedPreferences().removeImmediately(
				"lastModified_"
						+ EncoderUtil.EncoderByAlgorithm(placementId));
	}

	/**
	 * The placement ID is appended unencoded: placement "p1" gives the server URL followed by
	 * "?sid=p1".
	 */
	@Override
	public String getServerUrl() {
	    return ServerManager.getServerUrl() + "?sid="
				+ placementId;
	}

	public void athenaLoad() {
		AthenaAnalytics.getInstance(Constants.ATHENA_TID_LOAD).track("load",
				new TrackData()
						.add("sdk_v", SdkUtil.getSdkVersion())
						.add("pid",placementId)
						.add("net_type", NetTypeUtil.getNetType())
						.add("rid", "")
						.add("pkg",CoreUtil.getContext().getPackageName())
						.add("ad_type",adType)
				,Constants.ATHENA_TID_LOAD);
	}

	/**
	 * "during" is the milliseconds elapsed since startTimeMillis, narrowed to int.
	 */
	private void reportLoadResult(String rid,int result,int reason,int dataSource) {
		AthenaAnalytics.getInstance(Constants.ATHENA_TID_LOAD_RESULT).track("load_result",
				new TrackData()
						.add("sdk_v", SdkUtil.getSdkVersion())
						.add("pid",placementId)
						.add("net_type", NetTypeUtil.getNetType())
						.add("rid", rid)
						.add("pkg",CoreUtil.getContext().getPackageName())
						.add("ad_type",adType)
						.add("result",result)
						.add("reason",reason)
						.add("during",(int)(System.currentTimeMillis() - startTimeMillis))
						.add("data_source",dataSource)
				,Constants.ATHENA_TID_LOAD_RESULT);
	}

	public void athenaFill() {
		AthenaAnalytics.getInstance(Constants.ATHENA_TID_FILL).track("fill",
				new TrackData()
						.add("sdk_v", SdkUtil.getSdkVersion())
						.add("pid",placementId)
						.add("net_type", NetTypeUtil.getNetType())
						.add("rid","")
						.add("pkg",CoreUtil.getContext().getPackageName())
						.add("ad_type",adType)
				,Constants.ATHENA_TID_FILL);
	}

	public void athenaClose() {
		AthenaAnalytics.getInstance(Constants.ATHENA_TID_AD_CLOSE).track("close",
				new TrackData()
						.add("sdk_v", SdkUtil.getSdkVersion())
						.add("pid",placementId)
						.add("net_type", NetTypeUtil.getNetType())
						.add("rid","")
						.add("pkg",CoreUtil.getContext().getPackageName())
						.add("ad_type",adType)
				,Constants.ATHENA_TID_AD_CLOSE);
	}
}
