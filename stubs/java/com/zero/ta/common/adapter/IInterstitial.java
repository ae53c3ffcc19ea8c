// Stand-in for the outside library interface com.zero.ta.common.adapter.IInterstitial: the interstitial handle a host gets from IAdFactory.
package com.zero.ta.common.adapter;

import com.zero.ta.common.callback.TaRequest;

public interface IInterstitial {
    void setAdRequest(TaRequest request);

    void loadAd();

    void show();

    boolean isLoaded();

    void destroy();
}
