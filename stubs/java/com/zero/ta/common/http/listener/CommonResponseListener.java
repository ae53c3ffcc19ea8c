// Stand-in for the outside library class com.zero.ta.common.http.listener.CommonResponseListener: turns a raw status and body into T (by Tson) or a TaErrorCode, on the main thread.
package com.zero.ta.common.http.listener;

import android.os.Handler;
import android.os.Looper;

import com.transsion.json.Tson;
import com.zero.ta.common.constant.TaErrorCode;

import java.lang.reflect.ParameterizedType;

public abstract class CommonResponseListener<T> {

    protected abstract void onRequestSuccess(int statusCode, T data);

    protected abstract void onRequestError(TaErrorCode error);

    /** T is read from the subclass's generic superclass; data is null when the body does not parse. */
    @SuppressWarnings("unchecked")
    public void onServerRequestSuccess(final int statusCode, String response) {
        Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        final T data = Tson.fromJson(response, type);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                onRequestSuccess(statusCode, data);
            }
        });
    }

    public void onServerRequestFailure(int statusCode, String response, Throwable throwable) {
        final TaErrorCode error = new TaErrorCode(TaErrorCode.NETWORK_ERROR.getErrorCode(), throwable.getMessage());
        onMainThread(new Runnable() {
            @Override
            public void run() {
                onRequestError(error);
            }
        });
    }

    /** Runs at once when already on the main thread, so a request cancelled there stays silent. */
    private void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
