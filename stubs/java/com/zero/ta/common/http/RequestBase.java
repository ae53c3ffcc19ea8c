// Stand-in for the outside library class com.zero.ta.common.http.RequestBase: a request configured by its subclass and started with netRequestPreExecute().
package com.zero.ta.common.http;

import com.zero.ta.common.http.listener.CommonResponseListener;

public abstract class RequestBase<T> {
    /** Receives the raw status and body; subclasses report to it. */
    protected CommonResponseListener<?> listener;

    @SuppressWarnings("unchecked")
    public T setListener(CommonResponseListener<?> listener) {
        this.listener = listener;
        return (T) this;
    }

    public void netRequestPreExecute() {
        netRequestPosExecute();
    }

    protected abstract void netRequestPosExecute();
}
