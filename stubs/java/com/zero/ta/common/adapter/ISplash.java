// Stand-in for the outside library interface com.zero.ta.common.adapter.ISplash: the splash handle a host gets from IAdFactory.
package com.zero.ta.common.adapter;

import com.zero.ta.common.callback.OnSkipListener;
import com.zero.ta.common.callback.TaRequest;

public interface ISplash {
    void setSkipListener(OnSkipListener onSkipListener);

    void setAdRequest(TaRequest request);

    void loadAd();

    void destroy();
}
