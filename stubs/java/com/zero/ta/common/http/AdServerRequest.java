// Stand-in for the outside library class com.zero.ta.common.http.AdServerRequest: POSTs the ad request JSON and hands the reply to the listener on the main thread.
package com.zero.ta.common.http;

import android.os.Looper;

import com.transsion.http.HttpClient;
import com.transsion.http.impl.StringCallback;

public class AdServerRequest extends RequestBase<AdServerRequest> {
    private String url;
    private String placementId;
    private IAdPostBody postBody;
    private boolean cancelled;

    public AdServerRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public AdServerRequest setPlacementid(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public AdServerRequest setPostBody(IAdPostBody postBody) {
        this.postBody = postBody;
        return this;
    }

    /** No callback fires after this. */
    public void cancelRequest() {
        cancelled = true;
    }

    @Override
    protected void netRequestPosExecute() {
        HttpClient.postJson()
                .url(url)
                .content(postBody.getPostBody())
                .build()
                .execute(new StringCallback(Looper.getMainLooper()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        if (!cancelled) {
                            listener.onServerRequestSuccess(statusCode, response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String response, Throwable throwable) {
                        if (!cancelled) {
                            listener.onServerRequestFailure(statusCode, response, throwable);
                        }
                    }
                });
    }

    public interface IAdPostBody {
        String getPostBody();
    }
}
