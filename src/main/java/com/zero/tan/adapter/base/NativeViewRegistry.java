package com.zero.tan.adapter.base;

import android.view.View;

import com.zero.ta.common.bean.TaNativeInfo;

import java.util.List;

/**
 * Binds a native ad's info to a container and its clickable views, and removes that binding for
 * the same info.
 */
public interface NativeViewRegistry {

    void registerView(View container, List<View> clickViews, TaNativeInfo taNativeInfo);

    void unregisterView(TaNativeInfo taNativeInfo);
}
