// Stand-in for the outside library class com.zero.ta.common.http.listener.DrawableResponseListener: receives a downloaded image from DownLoadRequest.
package com.zero.ta.common.http.listener;

import android.graphics.drawable.Drawable;

public abstract class DrawableResponseListener extends CommonResponseListener<Drawable> {

    public DrawableResponseListener() {
    }

    /** The flag's meaning is not known from the callers (TanEntire passes true for a pre-download); it changes nothing. */
    public DrawableResponseListener(boolean flag) {
    }

    /** Public so DownLoadRequest can call it; drawable is null when the bytes are not an image. */
    @Override
    public abstract void onRequestSuccess(int statusCode, Drawable drawable);
}
