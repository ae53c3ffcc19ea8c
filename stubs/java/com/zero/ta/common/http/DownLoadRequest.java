// Stand-in for the outside library class com.zero.ta.common.http.DownLoadRequest: downloads one image per setUrl+netRequestPreExecute and hands a BitmapDrawable to the listener on the main thread.
package com.zero.ta.common.http;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.transsion.core.pool.TranssionPoolManager;
import com.zero.ta.common.http.listener.DrawableResponseListener;

import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadRequest extends RequestBase<DownLoadRequest> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String url;

    public DownLoadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    /** Each call downloads the current url on its own, so one instance serves several urls. */
    @Override
    protected void netRequestPosExecute() {
        final String target = url;
        final DrawableResponseListener drawableListener = (DrawableResponseListener) listener;
        TranssionPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    final int status = connection.getResponseCode();
                    Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                    connection.disconnect();
                    final Drawable drawable = bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            drawableListener.onRequestSuccess(status, drawable);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            drawableListener.onServerRequestFailure(0, null, e);
                        }
                    });
                }
            }
        });
    }
}
