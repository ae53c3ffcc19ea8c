// Stand-in for the outside library class com.zero.ta.common.constant.ComConstant: interstitial broadcast action suffixes.
package com.zero.ta.common.constant;

public class ComConstant {
    public static final String ACTION_INTERSTITIAL_SHOW = ".interstitial.SHOW";
    public static final String ACTION_INTERSTITIAL_CLICK = ".interstitial.CLICK";
    public static final String ACTION_INTERSTITIAL_CLOSE = ".interstitial.CLOSE";
    public static final String ACTION_INTERSTITIAL_ERROR = ".interstitial.ERROR";
}
