/*
 * Supplies this package's ad components through the IAdFactory interface. A single shared factory,
 * obtained with newInstance, builds a fresh banner, interstitial, native, splash or entire object
 * on each call, passing the caller's arguments straight to that object's constructor.
 */
package com.zero.tan.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.zero.ta.common.adapter.AbstractSplash;
import com.zero.ta.common.adapter.IAdFactory;
import com.zero.ta.common.adapter.IBanner;
import com.zero.ta.common.adapter.IEntire;
import com.zero.ta.common.adapter.IInterstitial;
import com.zero.ta.common.adapter.INative;
import com.zero.ta.common.adapter.ISplash;
import com.zero.ta.common.adapter.data.IAthenaInterface;
import com.zero.ta.common.adapter.data.IDataInterface;

public class TanAdFactory implements IAdFactory {

    /**
     * Stays null until the first newInstance call, then holds the one shared factory.
     */
    private static TanAdFactory instance = null;

    /**
     * Synchronized so that two threads calling at once cannot both see null and create separate
     * factories.
     */
    public static synchronized IAdFactory newInstance() {
        if (instance == null) {
            instance = new TanAdFactory();
        }
        return instance;
    }

    @Override
    public IBanner getBanner(Context context, ViewGroup adcontainer, String id) {
        return new TanBannerView(context, adcontainer, id);
    }

    @Override
    public IInterstitial getInterstitial(Context context, String id) {
        return new TanInterstitial(context, id);
    }

    @Override
    public INative getNative(Context context, String id, int adcount) {
        return new TanNative(context, id, adcount);
    }

    @Override
    public ISplash getSplash(Context context, ViewGroup adcontainer, String id) {
        return new TanSplash(context, adcontainer, id);
    }

    @Override
    public AbstractSplash getAbstractSplash(Context context, ViewGroup adcontainer, String id) {
        // Ignores all three arguments and returns an empty anonymous subclass with only
        // AbstractSplash's own behavior.
        return new AbstractSplash() {};
    }

    @Override
    public IEntire getEntire(Context context, ViewGroup adcontainer, String id, int width, int height) {
        return new TanEntire(context, adcontainer, id, width, height);
    }

    @Override
    public IDataInterface getDataInterface() {
        // Returns null here and in getAthenaInterface, so callers must check before use.
        return null;
    }

    @Override
    public IAthenaInterface getAthenaInterface() {
        return null;
    }

}
