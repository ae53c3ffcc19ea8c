/*
 * Fetches the remote media configuration and caches its results in the shared ad preferences. It
 * then answers two questions from that cache: whether the cached config is old enough to refetch,
 * and whether a piece of text contains a blocked keyword. The request callback writes the success
 * time, the ad flag, three per-provider integers and a comma-separated keyword list. isExpires
 * reads the success time and isSensitive reads the keyword list. Nothing is fetched while the SDK
 * reports SSP mode, which is also the answer before TanManager.init runs.
 */
package com.zero.tan.config;

import android.os.Build;
import android.text.TextUtils;

import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.listener.CommonResponseListener;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.data.remote.requests.ConfigRequest;
import com.zero.tan.data.remote.bean.MediaConfig;
import com.zero.tan.utils.AdPrefs;

public class MediaControl {
    public static final String AD_FLAG = "ad_flag";
    /**
     * Preference key holding the cache lifetime in minutes; isExpires reads it with a default of
     * 60.
     */
    public static final String SK_KEY_UPDATE_TIME = "config_update_time";

    /**
     * get ad media config
     */

    public static void mediaConfigRequest() {
        // isSsp returns true until TanManager.init supplies a config with SSP turned off, so
        // earlier calls return here without sending any request.
        if (TanManager.isSsp()) {
            AdLogUtil.TAN.d("SSP AAR closed media config");
            return;
        }
        AdLogUtil.TAN.d("mediaConfigRequest() be called");
        ConfigRequest request = new ConfigRequest();
        request.setListener(new CommonResponseListener<MediaConfig>() {

            @Override
            protected void onRequestSuccess(int requestId, MediaConfig resultData) {
                if (resultData != null) {
                    AdLogUtil.TAN.d("MediaConfig is+" + resultData.toString());

                    // The success time is stored only when suc is 1, so a reply with any other
                    // value leaves isExpires measuring from the previous success.
                    if (resultData.getSuc() == 1) {
                        AdPrefs.getAdSharedPreferences().putLong("config_last_time", System.currentTimeMillis());
                        AdPrefs.getAdSharedPreferences().putInt(AD_FLAG, resultData.getAdFlag());
                    }
                    if (resultData.getData() != null) {
                        if (resultData.getData().getAd_config() != null) {
                            AdPrefs.getAdSharedPreferences().putInt("fan", resultData.getData().getAd_config().getFan());
                            AdPrefs.getAdSharedPreferences().putInt("admob", resultData.getData().getAd_config().getAdmob());
                            AdPrefs.getAdSharedPreferences().putInt("self", resultData.getData().getAd_config().getSelf());
                        }
                        if (resultData.getData().getMsg() != null) {
                            // Messages are scanned in order. A non-empty brand field whose brand
                            // name is found in the lowercased, trimmed device brand is stored, and
                            // the whole callback returns at once. The fallback other field is
                            // stored without returning, so a later message can overwrite it and a
                            // later brand match still wins.
                            for (int i = 0; i < resultData.getData().getMsg().size(); i++) {
                                MediaConfig.AdMsg message = resultData.getData().getMsg().get(i);
                                if (message != null) {

                                    if (!TextUtils.isEmpty(message.getItel()) && Build.BRAND.toLowerCase().trim().contains("itel")) {
                                        AdPrefs.getAdSharedPreferences().putString("keywords", message.getItel());
                                        return;
                                    }

                                    if (!TextUtils.isEmpty(message.getInfinix()) && Build.BRAND.toLowerCase().trim().contains("infinix")) {
                                        AdPrefs.getAdSharedPreferences().putString("keywords", message.getInfinix());
                                        return;
                                    }

                                    if (!TextUtils.isEmpty(message.getTecno()) && Build.BRAND.toLowerCase().trim().contains("tecno")) {
                                        AdPrefs.getAdSharedPreferences().putString("keywords", message.getTecno());
                                        return;
                                    }

                                    if (!TextUtils.isEmpty(message.getOther())) {
                                        AdPrefs.getAdSharedPreferences().putString("keywords", message.getOther());
                                    }
                                }
                            }
                        }
                    }

                }
            }

            @Override
            protected void onRequestError(TaErrorCode error) {
                AdLogUtil.TAN.e(error.getErrorMessage());
            }
        });
        // Parameters must be set before netRequestPreExecute starts the request; the listener
        // attached above receives the result.
        request.setParams(request.buildDefaultParams());
        request.netRequestPreExecute();
    }

    /**
     * config expired
     *
     * @return expired flag
     */
    public static boolean isExpires() {
        // The stored minutes are converted to milliseconds: the default 60 gives 60 * 60 * 1000 =
        // 3,600,000 ms.
        long sk_cache_expiretime = AdPrefs.getAdSharedPreferences().getLong(SK_KEY_UPDATE_TIME, 60L) * 60 * 1000;
        // With no recorded success the stored time defaults to 0, so the difference is the full
        // epoch time and the config counts as expired.
        long sinceLastUpdate = System.currentTimeMillis() - AdPrefs.getAdSharedPreferences().getLong("config_last_time", 0);
        return (sinceLastUpdate > sk_cache_expiretime);
    }

    /**
     * check if has a sensitive word
     *
     * @param content is checked
     * @return is sensitive word
     */
    public static boolean isSensitive(String content) {
        // Null or empty content is never sensitive. With no stored keyword list the loop is
        // skipped and false is returned.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        String keywords = AdPrefs.getAdSharedPreferences().getString("keywords", "");
        AdLogUtil.TAN.d("Sensitive keywords is:=" + keywords);
        if (keywords.length() > 0) {
            // Keywords are comma-separated, and each entry and the content are lowercased and
            // trimmed, then matched as substrings. For keywords "foo, Bar" and content "a BAR",
            // the entry " Bar" becomes "bar", which is found in "a bar", so the method returns
            // true. Empty entries, such as the one between the commas in "a,,b", are skipped.
            String[] wordsArray = keywords.split(",");
            for (String word : wordsArray) {
                if (!TextUtils.isEmpty(word) && content.toLowerCase().trim().contains(word.toLowerCase().trim())) {
                    AdLogUtil.TAN.e("is sensitive ,word is: " + word);
                    AdLogUtil.TAN.e("is sensitive ,content is: " + content);
                    return true;
                }
            }
        }
        AdLogUtil.TAN.d("sensitive check is pass");
        return false;
    }
}
