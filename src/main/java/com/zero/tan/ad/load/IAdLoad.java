/*
 * Declares the package-private contract AdLoad implements: timeout state, load and destroy
 * tracking, third-party cache requests, installed-app filtering, disk caching of the ad response
 * and the server request URL.
 */
package com.zero.tan.ad.load;

import com.zero.tan.data.remote.bean.AdItem;

import java.util.Map;
import java.util.List;

interface IAdLoad {

	boolean isTimeout();

	void runTimerTask();

	void trackLoad();

	void trackLoadResult(String rid, int result, int reason, int dataSource,
						  Map<String, String> loadParams, boolean fromCloseCallBack);

	void trackDestroyEvent();


	void postOfflineRequest(List<AdItem> adItemList);

	boolean filterInstalledApp(AdItem adItem);

	void addCache(int expires, String cachedRes);

	void clearCache(String cacheJson);


	String getServerUrl();

}
