/*
 * Generic GET request. The caller sets a base URL and parameters, and the parameters are appended
 * when the request runs. The callback is created with the main looper, and it forwards non-empty
 * responses and all failures to the inherited listener. buildCacheParams prepares the device
 * identifiers and the per-placement cache count used with this request.
 */
package com.zero.tan.data.remote.requests;

import android.os.Looper;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.ta.common.http.RequestBase;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.UserAgentUtil;
import com.zero.tan.config.TanManager;
import com.zero.tan.data.remote.bean.request.HttpProperty;
import com.zero.tan.utils.AdPrefs;
import com.zero.tan.utils.UrlAppender;

import java.util.ArrayList;

public class HttpRequest extends RequestBase<HttpRequest> {
    private String url = "";
    private String TAG = "OfflineCacheRequest";
    private ArrayList<HttpProperty> params;

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Overwrites the url field with the extended result, so running the same object again appends
     * the parameters a second time. Call setUrl again before any reuse.
     */
    public String buildUrl(ArrayList<HttpProperty> params) {
        url = UrlAppender.appendParams(url, params);
        return url;
    }

    public HttpRequest setParams(ArrayList<HttpProperty> params) {
        this.params = params;
        return this;
    }

    @Override
    protected void netRequestPosExecute() {
        String targetUrl = buildUrl(params);
        AdLogUtil.TAN.d("url:=" + targetUrl);
        HttpClient.get()
                .log(TanManager.isDebug())
                .url(targetUrl)
                .connectTimeout(15000).readTimeout(15000)
                .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                .build()
                .execute(new StringCallback(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Empty bodies are dropped without notifying the listener.
                        if (TextUtils.isEmpty(response))
                            return;
                        AdLogUtil.TAN.d("response = " + response);
                        if (null != listener) {
                            listener.onServerRequestSuccess(statusCode, response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable throwable) {
                        if (null != listener) {
                            listener.onServerRequestFailure(statusCode, response, throwable);
                        }
                        AdLogUtil.TAN.e("error statusCode:=" + statusCode + " error message = " + throwable.getMessage());
                    }
                });
    }

    /**
     * Puts defaultValue in place of a null or empty value, so the key is still sent.
     */
    private void addParam(ArrayList<HttpProperty> params, String key, String value, String defaultValue) {
        if (params == null)
            params = new ArrayList<>();
        if (TextUtils.isEmpty(value))
            value = defaultValue;
        params.add(new HttpProperty(key, value));
    }


    /**
     * Produces imei, imsi and android_id, each empty when unavailable. It adds cache_num from
     * shared preferences under the key "cache_num" followed by the placement id; for placement
     * "p1" the key is "cache_nump1".
     */
    public ArrayList<HttpProperty> buildCacheParams(String placementId) {
        ArrayList<HttpProperty> params = new ArrayList<>();
        addParam(params,"imei", DeviceInfo.getIMEI(), "");
        addParam(params,"imsi", DeviceInfo.getIMSI(), "");
        addParam(params,"android_id", DeviceInfo.getAndroidID(), "");
        final String key = "cache_num" + placementId;
        String cacheNumVlaue = AdPrefs.getAdSharedPreferences().getString(key, "0");
        // A missing key yields the default "0", which is sent. A stored value made only of
        // whitespace leaves cache_num out entirely.
        if (!"".equals(cacheNumVlaue.trim())) {
            addParam(params, "cache_num", cacheNumVlaue, "");
        }
        return params;
    }
}
