/*
 * Reports the banner, interstitial and native ad classes of this package through IAdClassSummary,
 * returning class objects without creating any instances.
 */
package com.zero.tan.exist;

import com.zero.ta.common.adapter.IAdClassSummary;
import com.zero.tan.ad.TanBannerView;
import com.zero.tan.ad.TanInterstitial;
import com.zero.tan.ad.TanNative;

public class Exist implements IAdClassSummary {
    @Override
    public Class<?> getBannerClass() {
        return TanBannerView.class;
    }

    @Override
    public Class<?> getInterstitialClass() {
        return TanInterstitial.class;
    }

    @Override
    public Class<?> getNativeClass() {
        return TanNative.class;
    }
}
