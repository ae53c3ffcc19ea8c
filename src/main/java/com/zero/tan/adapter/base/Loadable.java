package com.zero.tan.adapter.base;

/**
 * Lets a caller ask whether the implementing ad has loaded.
 */
public interface Loadable {
    boolean isLoaded();
}
