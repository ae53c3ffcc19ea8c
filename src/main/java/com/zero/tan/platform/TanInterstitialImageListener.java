/*
 * Handles the result of downloading the interstitial image for one TanInterstitialGemini. A
 * non-null drawable creates and registers the owner's broadcast receiver if none exists, then
 * reports the ad as loaded. A null drawable or a request error goes to the owner's listener as an
 * error. When the shared ad item is non-null, each outcome records an image-download event with a
 * result of 1 or 0.
 */
package com.zero.tan.platform;

import android.graphics.drawable.Drawable;

import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.http.listener.DrawableResponseListener;
import com.zero.ta.common.util.AdLogUtil;

/**
 * Image load callback
 *
 */
public final class TanInterstitialImageListener extends DrawableResponseListener {
    final TanInterstitialGemini owner;

    public TanInterstitialImageListener(TanInterstitialGemini owner) {
        this.owner = owner;
    }

    @Override
    public final void onRequestSuccess(int statusCode, Drawable drawable) {
        // If the shared ad item has been cleared, for example by destroy(), this returns without
        // any callback or tracking.
        if (TanInterstitialGemini.mAdItem == null) {
            AdLogUtil.TAN.w("mAdItem为空");
            return;
        }
        if (drawable != null) {
            // The receiver is created only when none exists, so a second success does not register
            // it twice. It captures the owner's listener as it is at this moment.
            if (owner.interstitialAdBroadcastReceiver == null) {
                owner.interstitialAdBroadcastReceiver = new TanInterstitialGemini.InterstitialAdBroadcastReceiver(owner, owner.listener);
                //注册广播
                owner.registerInterstitialReceiver();
            }
            AdLogUtil.TAN.d("自有插屏,广告图片下载成功");
            owner.onAdLoaded();
        } else {
            AdLogUtil.TAN.e("自有插屏,广告图片下载成功，但drawable为空");
            if (owner.listener != null) {
                // A response that succeeded but carries no drawable is reported as INVALID_URL.
                owner.listener.onError(TaErrorCode.INVALID_URL);
            }
        }

        // Result is 1 only when the drawable is non-null, and 0 otherwise.
        TanInterstitialGemini.trackImageDownload(TanInterstitialGemini.mPlacementId, 2,
                TanInterstitialGemini.mAdItem.getIurl(), drawable != null ? 1 : 0);
    }

    @Override
    protected final void onRequestError(TaErrorCode taErrorCode) {
        AdLogUtil.TAN.e("自有插屏 广告图片下载失败，" + taErrorCode.toString());
        if (TanInterstitialGemini.mAdItem == null) {
            AdLogUtil.TAN.w("mAdItem为空");
            return;
        }
        if (owner.listener != null) {
            // The code and message are copied into a new TaErrorCode before being passed to the
            // listener.
            owner.listener.onError(new TaErrorCode(taErrorCode.getErrorCode(), taErrorCode.getErrorMessage()));
        }

        TanInterstitialGemini.trackImageDownload(TanInterstitialGemini.mPlacementId, 2,
                TanInterstitialGemini.mAdItem.getIurl(), 0);
    }

}
