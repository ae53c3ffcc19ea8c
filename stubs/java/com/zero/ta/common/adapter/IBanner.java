// Stand-in for the outside library interface com.zero.ta.common.adapter.IBanner: the banner handle a host gets from IAdFactory.
package com.zero.ta.common.adapter;

import com.zero.ta.common.callback.TaRequest;

public interface IBanner {
    void setBannerWH(boolean fixedSize, int width, int height);

    void setAdBannerSize(int bannerSize);

    void setAdRequest(TaRequest adRequest);

    void loadAd();

    void destroy();
}
