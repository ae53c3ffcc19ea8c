/*
 * Defines int codes for banner ad sizes, numbered 0 to 3, the last meaning the banner wraps its
 * content.
 */
package com.zero.tan.data.remote.bean;

public class AdBannerSize {

    /**
     * banner size
     */
    public static final int AD_BANNER_SIZE_320x50 = 0;
    public static final int AD_BANNER_SIZE_320x100 = 1;
    public static final int AD_BANNER_SIZE_320x200 = 2;
    public static final int AD_BANNER_SIZE_WRAP_CONTENT = 3;
}
