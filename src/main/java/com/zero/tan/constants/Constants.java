/*
 * Holds shared compile-time constants for the ad SDK. These cover protocol and OS labels, tracking
 * event ids, preference and parameter keys, platform and ad-type names, device brand strings and
 * server endpoints. All are static finals, so users get them inlined at compile time.
 */
package com.zero.tan.constants;

public class Constants {

    public final static String protocolV = "1.1";
    public final static String OS = "Android";

    public static final int ATHENA_TID = 1030; // 追踪参数

    /**
     * Each event id is ATHENA_TID * 10000 plus a step number. Load is 1030 * 10000 + 1 = 10300001
     * and TO_GP is 10300009, well within int range. A new event should take the next free step.
     */
    public  static final int ATHENA_TID_LOAD         = ATHENA_TID * 10000 + 1;
    public  static final int ATHENA_TID_LOAD_RESULT  = ATHENA_TID * 10000 + 2;
    public  static final int ATHENA_TID_FILL         = ATHENA_TID * 10000 + 3;
    public  static final int ATHENA_TID_IMP          = ATHENA_TID * 10000 + 4;
    public  static final int ATHENA_TID_CLICK        = ATHENA_TID * 10000 + 5;
    public  static final int ATHENA_TID_AD_CLOSE     = ATHENA_TID * 10000 + 6;
    public  static final int ATHENA_TID_IMG_DOWNLOAD = ATHENA_TID * 10000 + 7;
    public  static final int ATHENA_TID_LANDING      = ATHENA_TID * 10000 + 8;
    public  static final int ATHENA_TID_TO_GP        = ATHENA_TID * 10000 + 9;


    public static final String CACHE_NUM = "cache_num";

    /**
     * The KEY_ names are parameter keys. VALUE_MEDIAID is the value that goes with KEY_MEDIAID.
     */
    public static final String KEY_MEDIAV    = "mediav";
    public static final String KEY_MEDIAID   = "mediaid";
    public static final String KEY_MEDIALANG = "lang";
    public static final String VALUE_MEDIAID = "001";     // 分配到的媒体平台的媒体id

    public static final String CONTROL_PARAMS = "control_params";
    public static final String MEADIA_CONFIG = "media_config";

    /**
     * These platform names are strings for naming a network. They are separate from the
     * numeric-string codes in TrackerContans.platform_type, where self is "0", admob "1" and fb
     * "2".
     */
    public static final String PLATFORM_FACEBOOK = "fan";
    public static final String PLATFORM_ADMOB = "admob";
    public static final String PLATFORM_SELF = "self";

    /**
     * These ad type names follow the same order as the ints in Type.AdType, from banner = 1
     * through video = 6.
     */
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_INTERSTITIAL = "interstitial";
    public static final String AD_TYPE_SPLASH_NATIVE = "splash_native";
    public static final String AD_TYPE_NATIVE = "native";
    public static final String AD_TYPE_ENTIRE = "entire";
    public static final String AD_TYPE_VIDEO = "video";

    /**
     * These are lower-case device brand names.
     */
    public static final String DEVICE_MSG_ITEL ="itel";
    public static final String DEVICE_MSG_infinix ="infinix";
    public static final String DEVICE_MSG_TECNO ="tecno";

    public static final String FIRST_BOOT = "first_boot";
    /**
     * Shared preferences key of the splash ad's cache slot in CacheAdStore.
     */
    public static final String AD_CACHE = "ad_cache";

    /**
     * These are the ad server base URLs for live, debug and test environments. The last two
     * entries point to a separate media configuration endpoint.
     */
    public static final String ADN_SERVER_ADDRESS = "https://api.adserver.example/tad/v2";// 线上地址
    public static final String ADN_DEBUG_SERVER_ADDRESS = "http://dev.adserver.example/tad/v2";
    public static final String ADN_DEBUG_SERVER_ADDRESS_90 = "http://dev.adserver.example:90/tad/v2";
    public static final String ADN_TEST_SERVER_ADDRESS = "http://test2.adserver.example/tad/v2";
    public static final String ADN_TEST_SERVER_ADDRESS_90 = "http://dev.adserver.example:90/tad/v2";// 测试地址
    public static final String TEST_MEDIA_CONFIG = "https://test3.adserver.example:2443/index.php?r=media-config/indexv1";// 测试地址
    public static final String MEDIA_CONFIG_ADD = "https://ads.adserver.example/index.php?r=media-config/indexv1";

}
