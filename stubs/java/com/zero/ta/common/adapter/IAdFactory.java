// Stand-in for the outside library interface com.zero.ta.common.adapter.IAdFactory: creates each ad format.
package com.zero.ta.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.zero.ta.common.adapter.data.IAthenaInterface;
import com.zero.ta.common.adapter.data.IDataInterface;

public interface IAdFactory {
    IBanner getBanner(Context context, ViewGroup adcontainer, String id);

    IInterstitial getInterstitial(Context context, String id);

    INative getNative(Context context, String id, int adcount);

    ISplash getSplash(Context context, ViewGroup adcontainer, String id);

    AbstractSplash getAbstractSplash(Context context, ViewGroup adcontainer, String id);

    IEntire getEntire(Context context, ViewGroup adcontainer, String id, int width, int height);

    IDataInterface getDataInterface();

    IAthenaInterface getAthenaInterface();
}
