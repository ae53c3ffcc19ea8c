/*
 * Collects tracking fields in one JSON object and posts it to a tracking endpoint when a call
 * passes force. Calls with force false only add keys. A forced call adds its key, sends the whole
 * accumulated object, and then drops it so the next call starts a fresh object. trackSlot
 * therefore queues device fields and uses sid as the trigger, and trackDestroyEvent adds a break
 * marker only when unsent fields remain. Mutations and reset lock on the instance, so fields added
 * from different threads go into the same batch.
 */
package com.zero.tan.track;

import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;
import com.zero.ta.common.http.HttpsConfigUtil;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.ta.common.util.UserAgentUtil;
import com.zero.tan.config.TanManager;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.SdkUtil;

import java.util.Map;

import org.json.JSONObject;

public class EventTracker implements Tracker{


    /**
     * Set to null by reset after each upload; putString and putMap recreate it on the next write.
     */
    private JSONObject params = new JSONObject();

    @Override
    public void trackSlot(String sid, boolean force) {
        AdLogUtil.TAN.d("track slot");
        addParam("gaid", DeviceInfo.getGAId(), false);
        addParam("version", SdkUtil.getSdkVersion(), false);
        addParam("net_type", String.valueOf(NetTypeUtil.getNetType()), false);
        // sid is added last so that, when force is true, the upload already contains gaid, version
        // and net_type.
        addParam("sid", sid, force);
    }

    public void addParam(String key, String value, boolean force) {
        putString(key, value, force);
    }

    @Override
    public void trackTad(Map<String, String> tadData, boolean force) {
        AdLogUtil.TAN.d("track tad");
        // The map is stored as a nested JSON object under tad, replacing any earlier tad entry in
        // the same batch.
        putMap("tad", tadData, force);
    }

    @Override
    public synchronized void trackDestroyEvent() {
        // Nothing is sent when no fields are pending, for example right after a forced upload, so
        // a destroy call alone never produces a request.
        if (hasParams()) {
            AdLogUtil.TAN.d("track destroy");
            addParam("break", "1", true);
        }
    }

    private synchronized void putMap(String key, Map<String, String> map, boolean force) {
        try {
            if (params == null) {
                params = new JSONObject();
            }
            params.put(key, new JSONObject(map));
            if (force) {
                // This runs inside the lock, so the object is serialized and reset before any
                // other thread can add to it.
                upload(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void putString(String key, String value, boolean force) {
        try {
            if (params == null) {
                params = new JSONObject();
            }

            params.put(key, value);

            if (force) {
                upload(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void reset() {
        if (params != null) {
            params = null;
        }
    }

    private boolean hasParams() {
        // True only when the object exists and has at least one key.
        return !(params == null || !params.keys().hasNext());
    }

    private void upload(JSONObject info) {
        if (info != null) {
            send(info.toString(), info);
        }
        // Reset follows send immediately rather than waiting for the callback, so the batch is
        // dropped whether the post later succeeds or fails.
        reset();
    }

    private void send(String content, final JSONObject jsonObject) {
        if (!TextUtils.isEmpty(content)) {
            AdLogUtil.TAN.d("content info is := " + content);
            StringBuffer url = new StringBuffer("https://et.ads.example/tad/e2/track");
            // When the batch has a non-empty sid, it is also appended as a query parameter; for
            // example, sid 42 gives .../track?sid=42.
            if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("sid"))) {
                url.append("?sid=" + jsonObject.optString("sid"));
            }
            AdLogUtil.TAN.d("url is := "+url);
            // The body is the JSON text, posted with the SDK user agent, with HTTP logging tied to
            // TanManager.isDebug() and an SSL socket factory built from the embedded PEM
            // certificate. The callbacks only log the outcome.
            HttpClient.postJson().log(TanManager.isDebug()).sslSocketFactory(HttpsConfigUtil.getSSLSocketFactory("-----BEGIN CERTIFICATE-----\nMIIDqTCCApGgAwIBAgIJAJ0NJH7zEvQVMA0GCSqGSIb3DQEBCwUAMGoxCzAJBgNV\nBAYTAklSMQ8wDQYDVQQIDAZEdWJsaW4xDzANBgNVBAcMBkR1YmxpbjESMBAGA1UE\nCgwJbW9iYWR2ZW50MQswCQYDVQQLDAJNSTEYMBYGA1UEAwwPKi5tb2JhZHZlbnQu\nY29tMCAXDTE3MDkyOTAzMDIwMloYDzIxMTcwOTA1MDMwMjAyWjBqMQswCQYDVQQG\nEwJJUjEPMA0GA1UECAwGRHVibGluMQ8wDQYDVQQHDAZEdWJsaW4xEjAQBgNVBAoM\nCW1vYmFkdmVudDELMAkGA1UECwwCTUkxGDAWBgNVBAMMDyoubW9iYWR2ZW50LmNv\nbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAORRW0xU1ORADBfFxVn4\nFlkUQrmqhYHlteE913+V1qEJHXNOlPlQ58JRhBxN+srm+/RcL8wV0IL00L3nGwix\nL6QHN06sUNaS5VeBap7v9TPXfXcdsI6ZdiCl0StCg2HJ6GFT2+wtYulanKXn1F2L\nzLMoz0CNFjDhRpXNRrQJb0rP5/YrosXNVBKGbtvjhuTNN4/BkhYnlJlBSC/XCH4x\ntxHSSta91+1pPasbAyOFN99cN5Q0R4jRdK1//lU9Q7DXbmHLT1l4xoHE+bhXhPge\n7BhgIM7WDLqg2LcMuvy1MIYUVxavIF0yQJwgCV+URmnMOpP2CtSAghrUn+2iuJ23\ncUMCAwEAAaNQME4wHQYDVR0OBBYEFBezBDUYJb9S9WqQNAQnPN7YxUv+MB8GA1Ud\nIwQYMBaAFBezBDUYJb9S9WqQNAQnPN7YxUv+MAwGA1UdEwQFMAMBAf8wDQYJKoZI\nhvcNAQELBQADggEBAEsUHUkpt8r0rIv61Uoqgax93AtpctGdZOtGLC9gOxmCB57Z\nHCq7CCwiQvgUm2yJ9bI+yYm4QLXyY6CVU6TBxgnczKEn6N50X46t/sN99HHDyjDP\nGGkSUvYVxcltykrIXplVl20MkdScP+1zE+xbAYvP/0/SfnEkb2baOZ3pEQX70Z0u\nKntk/GzMIW2TuEZM8Uh/f65djzo6xuGls9EEchEbxThcqHTSK20szv73+vXvchVs\n2c2VPHM0BZKIChLBcI15aBo6HnR0I0CFdq/pT2fllVspY5TD/evHKX+0HR9e29dN\nwF879UmmL0kAyObWEiHn98+wIlW29/T0eGaBtB4=\n-----END CERTIFICATE-----")).content(content).url(url.toString()).addHeader("User-Agent", UserAgentUtil.getUserAgent()).build()
                    .execute(new StringCallback(true) {
                        public void onFailure(int statusCode, String errorMsg, Throwable throwable) {
                            AdLogUtil.TAN.e("full even track to service is failed,reason is :=" + errorMsg);
                        }

                        public void onSuccess(int statusCode, String response) {
                            AdLogUtil.TAN.d("full even track to service is success");
                        }
                    });
        } else {
            AdLogUtil.TAN.d("full even track info is empty");
        }
    }
}
