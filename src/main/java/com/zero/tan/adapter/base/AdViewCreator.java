/*
 * Creates an ad view for a context; setSize passes the banner size index.
 */
package com.zero.tan.adapter.base;

import android.content.Context;
import android.view.View;

public interface AdViewCreator {

    View createView(Context context);

    void setSize(int bannerSize);
}
