/*
 * Fetches the media configuration from the ad server, but only when the stored configuration has
 * expired. Callers build the query parameters with buildDefaultParams or buildParams and hand them
 * to setParams before the request runs. The parameters are media version, media id, language and a
 * device descriptor string. The response text or the failure goes unchanged to the listener
 * inherited from RequestBase. An empty successful body is dropped without notice.
 */
package com.zero.tan.data.remote.requests;

import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.ta.common.http.HttpsConfigUtil;
import com.zero.ta.common.http.RequestBase;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.UserAgentUtil;
import com.zero.tan.config.MediaControl;
import com.zero.tan.config.ServerManager;
import com.zero.tan.config.TanManager;
import com.zero.tan.data.remote.bean.request.HttpProperty;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.utils.UrlAppender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class ConfigRequest extends RequestBase<ConfigRequest> {
    /**
     * Query parameters that buildUrl appends. This stays null until setParams is called, so set it
     * before the request runs.
     */
    private ArrayList<HttpProperty> params = null;

    /**
     * Uses the SDK's own version as the media version and the fixed media id "001".
     */
    public ArrayList<HttpProperty> buildDefaultParams() {
        return buildParams(SdkUtil.getSdkVersion(), "001");
    }

    /**
     * Produces four pairs in a fixed order: mediav, mediaid, lang and control_params. addParam
     * turns a null or empty value into an empty string, so every key is still sent.
     */
    public ArrayList<HttpProperty> buildParams(String mediaVersion, String mediaId) {
        ArrayList<HttpProperty> params = new ArrayList<>();
        addParam(params, "mediav", mediaVersion, "");
        addParam(params, "mediaid", mediaId, "");
        addParam(params, "lang", Locale.getDefault().getLanguage(), "");
        // The media version is reused as the sdk field inside the control string.
        addParam(params, "control_params", buildControlParams(mediaVersion), "");
        return params;
    }

    /**
     * Every app mode other than release goes to the test endpoint, and release goes to the
     * production endpoint. Both endpoints get the same parameters appended.
     */
    protected String buildUrl(ArrayList<HttpProperty> params) {
        if (ServerManager.getAppModle() != ServerManager.APP_RELEASE) {
            return UrlAppender.appendParams("https://test3.adserver.example:2443/index.php?r=media-config/indexv1", params);
        }
        return UrlAppender.appendParams("https://ads.adserver.example/index.php?r=media-config/indexv1", params);
    }

    /**
     * Returns this so the call can be chained with the other builder calls.
     */
    public ConfigRequest setParams(ArrayList<HttpProperty> params) {
        this.params = params;
        return this;
    }

    @Override
    protected void netRequestPosExecute() {
        // Skips the network completely while the stored configuration is still valid. In that case
        // only the log line below runs.
        if (MediaControl.isExpires()) {
            String url = buildUrl(params);
            AdLogUtil.TAN.d("开始请求配置文件，url:" + url);
            // The client builds its SSL socket factory from the certificate text passed here. It
            // uses 15-second connect and read timeouts and sends the shared user agent.
            HttpClient.get()
                .log(TanManager.isDebug())
                .url(url)
                .sslSocketFactory(
                    HttpsConfigUtil.getSSLSocketFactory("-----BEGIN CERTIFICATE-----\nMIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\nBAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\nCgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\nY29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\nEwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\nCW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\nbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\nFlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\nL6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\nzLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\ntxHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\ncUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\nIwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\nhvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\nHCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\nGGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\nKntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\nwF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n-----END CERTIFICATE-----")
                )
                .connectTimeout(15000).readTimeout(15000)
                .addHeader("User-Agent", UserAgentUtil.getUserAgent())
                .build()
                .execute(new StringCallback(true) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // A null or empty body counts as no result, so the listener hears neither
                        // success nor failure.
                        if (TextUtils.isEmpty(response))
                            return;
                        if (listener != null) {
                            AdLogUtil.TAN.d("配置文件请求成功，response:" + response.trim());
                            listener.onServerRequestSuccess(statusCode, response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable throwable) {
                        // With no listener set, the failure is not logged either.
                        if (listener != null) {
                            AdLogUtil.TAN.e("配置文件请求错误，errorCode:" + statusCode + ", response:" + response + ", throwable:" + throwable.getMessage());
                            listener.onServerRequestFailure(statusCode, response, throwable);
                        }
                    }
                });
        } else {
            AdLogUtil.TAN.d("配置文件没有过期，不需要请求。media config time is not right now");
        }
    }

    /**
     * 控制参数
     * 格式：imsi-国家|品牌|型号|imei|sdk版本号|系统版本|gaid
     */
    private static String buildControlParams(String sdkv) {
        // Example trace: IMSI empty, SIM operator "12345", country "CN", brand "ACME", model "X
        // 1", IMEI empty, sdkv "2.0", API 28 and GAID "g". The result is
        // "12345-CN|ACME|X+1||2.0|28|g".
        StringBuffer sb = new StringBuffer();
        String imsi = DeviceInfo.getIMSI();
        // Falls back to the SIM operator when there is no IMSI. If both are empty, the string
        // starts directly with "-".
        if (!TextUtils.isEmpty(imsi)) {
            sb.append(imsi);
        } else {
            String simOperator = DeviceInfo.getSimOperator();
            if (!TextUtils.isEmpty(simOperator))
                sb.append(simOperator);
            else
                sb.append("");
        }
        sb.append("-");
        sb.append(Locale.getDefault().getCountry()).append("|");

        // Brand and model are URL-encoded, so a space or another reserved character in them is
        // escaped (a space becomes "+"). If UTF-8 were unsupported, both fields would be emitted
        // empty along with their two separators.
        try {
            sb.append(URLEncoder.encode(Build.BRAND, "utf-8")).append("|");
            sb.append(URLEncoder.encode(Build.MODEL, "utf-8")).append("|");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            sb.append("||");
        }
        // A missing IMEI leaves an empty field, but its separator is still written.
        String imei = DeviceInfo.getIMEI();
        if (!TextUtils.isEmpty(imei))
            sb.append(imei);
        else
            sb.append("");
        sb.append("|");

        // An empty version still writes its separator, so every later field keeps its position.
        if (!TextUtils.isEmpty(sdkv))
            sb.append(sdkv).append("|");
        else
            sb.append("|");

        sb.append(Build.VERSION.SDK_INT).append("|");
        sb.append(DeviceInfo.getGAId());
        AdLogUtil.TAN.d("ControlParams =" + sb.toString());

        return sb.toString();
    }

    /**
     * Puts defaultValue in place of a null or empty value before adding the pair, so the key is
     * always present in the list.
     */
    private void addParam(ArrayList<HttpProperty> params, String key, String value, String defaultValue) {
        if (params == null)
            params = new ArrayList<>();
        if (TextUtils.isEmpty(value))
            value = defaultValue;
        params.add(new HttpProperty(key, value));
    }

}
