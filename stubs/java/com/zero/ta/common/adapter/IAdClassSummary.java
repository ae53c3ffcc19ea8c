// Stand-in for the outside library interface com.zero.ta.common.adapter.IAdClassSummary: names an SDK's ad classes.
package com.zero.ta.common.adapter;

public interface IAdClassSummary {
    Class<?> getBannerClass();

    Class<?> getInterstitialClass();

    Class<?> getNativeClass();
}
