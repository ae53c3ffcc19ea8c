/*
 * Keeps the single SDK configuration in a static field set once by init, and exposes its app id,
 * debug flag and SSP flag, with fixed defaults for the time before init. Callers build an AdConfig
 * through AdConfigBuilder and pass it to init; from then on the getters read that object. init
 * also starts the analytics library.
 */
package com.zero.tan.config;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.tan.constants.Constants;

public final class TanManager {

    /**
     * Null until init; every getter checks it and falls back to "", false or true.
     */
    private static AdConfig adConfig;

    public static String getAppid() {
        if (adConfig != null) {
            return adConfig.AppId;
        }
        return "";
    }

    public static boolean isDebug() {
        if (adConfig != null) {
            return adConfig.isDebug;
        }
        return false;
    }

    public static boolean isSsp() {
        if (adConfig != null) {
            return adConfig.isSsp;
        }
        // SSP defaults to true before init, which keeps MediaControl from fetching config.
        return true;
    }

    public static void setDebug(boolean debug) {
        if (adConfig != null) {
            adConfig.isDebug = debug;
        }
    }

    public static void init(@NonNull AdConfig config) {
        // Only the first init takes effect; later configs are ignored and analytics is not started
        // again.
        if (adConfig != null) {
            return;
        }

        adConfig = config;

        // 初始化ga统计
        AthenaAnalytics.init(CoreUtil.getContext(), "TAN", Constants.ATHENA_TID, CoreUtil.isDebug());
        AthenaAnalytics.setTest(CoreUtil.isDebug());
    }

    public static final class AdConfig {
        private String AppId = "";
        private boolean isDebug = false;
        private boolean isSsp = true;
        private final String applicationId;

        public AdConfig(AdConfigBuilder builder) {
            AppId = builder.AppId;
            isDebug = builder.isDebug;
            isSsp = builder.isSsp;
            applicationId = builder.applicationId;
        }
    }

    public static final class AdConfigBuilder {
        private String AppId = "";
        private boolean isDebug;
        private boolean isSsp = true;
        private String applicationId = "";


        public AdConfigBuilder() {
            isDebug = false;
        }

        public AdConfigBuilder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            // This changes the global CoreUtil debug flag immediately, even if build or init is
            // never called.
            CoreUtil.setDebug(this.isDebug);
            return this;
        }

        /**
         * Throws on a null or empty id instead of keeping the "" default.
         */
        public AdConfigBuilder setAppId(String appid) {
            if (!TextUtils.isEmpty(appid)) {
                this.AppId = appid;
            } else {
                throw new RuntimeException("please enter useful appid");
            }
            return this;
        }
        public AdConfigBuilder setApplicationIdForStartAd(String applicationId) {
            if (!TextUtils.isEmpty(applicationId)) {
                this.applicationId = applicationId;
            } else {
                throw new RuntimeException("please enter useful applicationId");
            }
            return this;
        }
        public AdConfigBuilder isSsp(boolean isSsp) {
            this.isSsp = isSsp;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
