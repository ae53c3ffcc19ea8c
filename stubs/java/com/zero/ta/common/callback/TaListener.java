// Stand-in for the outside library class com.zero.ta.common.callback.TaListener: ad event callbacks, each a no-op until overridden.
package com.zero.ta.common.callback;

import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.constant.TaErrorCode;

import java.util.List;

public class TaListener {
    public void onAdLoaded() {
    }

    public void onAdLoaded(TaNativeInfo taNativeInfo) {
    }

    public void onAdLoaded(List<TaNativeInfo> taNativeInfos) {
    }

    public void onError(TaErrorCode errorCode) {
    }

    public void onAdClicked() {
    }

    public void onAdClicked(TaNativeInfo taNativeInfo) {
    }

    public void onAdShow() {
    }

    public void onAdClosed() {
    }

    public void onTimeOut() {
    }
}
