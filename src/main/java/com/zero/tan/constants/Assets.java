package com.zero.tan.constants;

/**
 * Kind of a native response asset, set by the content setters of NativeBean.AssetsBean.
 */
public enum Assets {
    IMG, TEXT, DATA
}
