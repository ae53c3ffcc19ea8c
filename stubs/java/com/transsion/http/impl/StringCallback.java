// Stand-in for the outside library class com.transsion.http.impl.StringCallback: receives an HttpClient result on a looper or on the worker thread.
package com.transsion.http.impl;

import android.os.Handler;
import android.os.Looper;

public abstract class StringCallback {
    private final Handler handler;

    public StringCallback(Looper looper) {
        handler = new Handler(looper);
    }

    /** mainThread: deliver on the main looper; otherwise on the worker thread. */
    public StringCallback(boolean mainThread) {
        handler = mainThread ? new Handler(Looper.getMainLooper()) : null;
    }

    public abstract void onSuccess(int statusCode, String response);

    public abstract void onFailure(int statusCode, String response, Throwable throwable);

    /** Called by HttpClient: success when throwable is null. */
    public void deliver(final int statusCode, final String response, final Throwable throwable) {
        Runnable result = new Runnable() {
            @Override
            public void run() {
                if (throwable == null) {
                    onSuccess(statusCode, response);
                } else {
                    onFailure(statusCode, response, throwable);
                }
            }
        };
        if (handler == null) {
            result.run();
        } else {
            handler.post(result);
        }
    }
}
