// Stand-in for the outside library interface com.zero.ta.common.adapter.IEntire: the full-view handle a host gets from IAdFactory.
package com.zero.ta.common.adapter;

import com.zero.ta.common.callback.OnSkipListener;
import com.zero.ta.common.callback.TaRequest;

public interface IEntire {
    void setAdSize(int width, int height);

    void setShowSecondsTime(int seconds);

    void setSkipListener(OnSkipListener skipListener);

    void setAdRequest(TaRequest request);

    void loadAd();

    void destroy();
}
