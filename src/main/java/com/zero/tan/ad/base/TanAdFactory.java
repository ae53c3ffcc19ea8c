/*
 * Creates this network's ad objects and its data adapter behind the IAdFactory interface.
 * newInstance hands out one shared factory. Each getter builds a new banner, interstitial, native
 * or splash object bound to the given ad id. Splash network loading and caching go through the
 * static helpers of TanSplash.
 */
package com.zero.tan.ad.base;

import com.zero.ta.common.adapter.IAdFactory;
import com.zero.ta.common.adapter.IBanner;
import com.zero.ta.common.adapter.IDataInterface;
import com.zero.ta.common.adapter.IInterstitial;
import com.zero.ta.common.adapter.INative;
import com.zero.ta.common.adapter.ISplash;
import com.zero.ta.common.adapter.data.IAdBean;
import com.zero.ta.common.callback.InternalAdListener;
import com.zero.tan.ad.TanBannerView;
import com.zero.tan.ad.TanInterstitial;
import com.zero.tan.ad.TanNative;
import com.zero.tan.ad.TanSplash;

public class TanAdFactory implements IAdFactory {
    /**
     * Created lazily by newInstance; the synchronized method keeps two threads from each building
     * a separate factory.
     */
    private static TanAdFactory instance = null;
    private IDataInterface dataInterface = null;

    public static synchronized IAdFactory newInstance() {
        if (instance == null) {
            instance = new TanAdFactory();
        }
        return instance;
    }

    public IBanner getBanner(String adId) {
        return new TanBannerView(adId);
    }

    public IInterstitial getInterstitial(String adId) {
        return new TanInterstitial(adId);
    }

    public INative getNative(String adId, int adNum) {
        return new TanNative(adId, adNum);
    }

    public ISplash getSplash(String adId) {
        return new TanSplash(adId);
    }


    /**
     * While dataInterface is null, each call returns a new anonymous adapter that forwards splash
     * loading and caching to TanSplash.SplashNetRequest and reports a fixed SDK version string.
     */
    public IDataInterface getDataImpl() {
        if (dataInterface == null) {
            return new IDataInterface() {
                @Override
                public boolean requestSplash(String sid, InternalAdListener adListener) {
                    return TanSplash.SplashNetRequest.loadByNet(sid, adListener);
                }

                @Override
                public boolean cacheSplash(String adId, IAdBean adBean) {
                    return TanSplash.SplashNetRequest.cacheSplash(adId, adBean);
                }

                @Override
                public String getSdkVersion() {
                    return "4.3.019";
                }

                @Override
                public void reportHisTrack() {
                }
            };
        }
        return dataInterface;
    }
}
