/*
 * Sends one tracking GET to a fully built URL and reports the response to the inherited listener.
 * Set the cache number first, then the URL, then optionally a click position, and run the request
 * after that. Extra fields are appended with a leading "&", so they only form valid parameters
 * when the URL already has a query string. The connection uses a socket factory built from the
 * embedded certificate and 15-second timeouts.
 */
package com.zero.tan.data.remote.requests;

import android.os.Looper;
import android.text.TextUtils;

import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.ta.common.http.HttpsConfigUtil;
import com.zero.ta.common.http.RequestBase;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.UserAgentUtil;
import com.zero.tan.config.TanManager;

public class StatisticsRequest extends RequestBase<StatisticsRequest> {
    private String TAG = "StatisticsRequest";
    /**
     * Final target URL. It already includes cache_num if the cache number was set before setUrl.
     */
    private String url = "";
    private ClickPosition position = null;
    /**
     * Read only inside setUrl, so setting it afterwards has no effect on the request.
     */
    private String cacheNum;

    public StatisticsRequest setUrl(String url) {
        // Example: "...?a=1" with cache number "3" becomes "...?a=1&cache_num=3". A null or empty
        // cache number leaves the URL as given.
        if (TextUtils.isEmpty(cacheNum)) {
            this.url = url;
        } else {
            this.url = url +"&cache_num=" +cacheNum;
        }
        return this;
    }

    public StatisticsRequest setPosition(ClickPosition position) {
        this.position = position;
        return this;
    }

    public StatisticsRequest setCacheNum(String cacheNum) {
        this.cacheNum = cacheNum;
        return this;
    }

    @Override
    protected void netRequestPosExecute() {
        String targetUrl = url;
        // Coordinates are appended at send time. Position (10.0, 20.5) adds "&x=10.0&y=20.5".
        if (position != null) {
            targetUrl = url + "&x="+position.xCoord+"&y="+position.yCoord;
        }
        AdLogUtil.TAN.d("log to net url:= " + targetUrl);
        HttpClient.get()
            .log(TanManager.isDebug())
            .url(targetUrl)
            .sslSocketFactory(HttpsConfigUtil.getSSLSocketFactory("-----BEGIN CERTIFICATE-----\nMIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\nBAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\nCgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\nY29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\nEwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\nCW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\nbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\nFlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\nL6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\nzLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\ntxHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\ncUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\nIwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\nhvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\nHCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\nGGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\nKntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\nwF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n-----END CERTIFICATE-----"))
            .connectTimeout(15000).readTimeout(15000)
            .addHeader("User-Agent", UserAgentUtil.getUserAgent())
            .build()
            .execute(new StringCallback(Looper.getMainLooper()) {
                @Override
                public void onSuccess(int statusCode, String response) {
                    // An empty success body is not forwarded to the listener.
                    if (TextUtils.isEmpty(response))
                        return;
                    AdLogUtil.TAN.d("response=" + response + "statusCode="+statusCode);
                    if (null != listener) {
                        listener.onServerRequestSuccess(statusCode, response);
                    }
                }

                @Override
                public void onFailure(int statusCode, String response, Throwable throwable) {
                    // The failure is logged even when no listener is set.
                    AdLogUtil.TAN.e("error response = " + response);
                    if (null != listener) {
                        listener.onServerRequestFailure(statusCode, response, throwable);
                    }
                }
            });
    }

    /**
     * Tap coordinates of a click, appended to the URL as the x and y parameters.
     */
    static class ClickPosition {
        public float xCoord;
        public float yCoord;

        ClickPosition(float xCoord, float yCoord) {
            this.xCoord = xCoord;
            this.yCoord = yCoord;
        }
    }
}
