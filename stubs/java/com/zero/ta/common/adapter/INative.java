// Stand-in for the outside library interface com.zero.ta.common.adapter.INative: the native handle a host gets from IAdFactory.
package com.zero.ta.common.adapter;

import android.view.View;

import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.TaRequest;

public interface INative {
    void setAdCount(int adCount);

    void setAdRequest(TaRequest request);

    void loadAd();

    void registerView(View root, TaNativeInfo taNativeInfo);

    void unregisterView(TaNativeInfo taNativeInfo);

    void destroy();
}
