package com.zero.tan.data.remote.bean;

/**
 * Banner heights TanBannerView maps its bannerSize codes onto.
 */
public enum AdSize {
    BANNER_HEIGHT_50, BANNER_HEIGHT_90, RECTANGLE_HEIGHT_250
}
