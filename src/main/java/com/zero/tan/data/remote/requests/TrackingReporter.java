/*
 * Reports ad impressions and clicks by sending one StatisticsRequest per tracker URL and building
 * a TrackData event from the same URL. When a tracker list is given, each non-null entry is sent
 * after its "ts" tag value is replaced by the current time in milliseconds. For clicks, the "=xy"
 * placeholder is also filled with the tap position. Without a list, the single fallback URL is
 * sent if it is non-empty.
 */
package com.zero.tan.data.remote.requests;

import android.net.Uri;
import android.text.TextUtils;

import com.transsion.athena.data.TrackData;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.bean.response.TagsBean;

import java.util.List;

public class TrackingReporter {

    /**
     * A null tracker list means the fallback url is used instead. An empty list sends nothing, and
     * url is then ignored.
     */
    public static void reportImpressions(String url, List<ImptrackersBean> imptrackers, String cacheNum) {
        AdLogUtil.TAN.d("上报广告加载展示");
        if (null != imptrackers) {
            for (ImptrackersBean imptrackersBean : imptrackers) {
                if (null == imptrackersBean) {
                    continue;
                }
                String trackerUrl = imptrackersBean.getUrl();
                if (null != imptrackersBean && null != imptrackersBean.getTags()) {
                    for (TagsBean tagBean : imptrackersBean.getTags()) {
                        // Each replacement starts again from the original tracker URL, so with
                        // several matching "ts" tags only the last one shows in the sent URL.
                        // Example: "&t=TS" with tag value "TS" becomes "&t=" followed by the
                        // current millis.
                        if (null != tagBean && "ts".equals(tagBean.getKey()) &&
                                imptrackersBean.getUrl().contains(tagBean.getValue())) {
                            trackerUrl = imptrackersBean.getUrl().replace(tagBean.getValue(), System.currentTimeMillis() + "");
                        }
                    }
                }
                // The cache number must be set before the URL, because setUrl reads it to append
                // cache_num.
                new StatisticsRequest()
                        .setCacheNum(cacheNum)
                        .setUrl(trackerUrl)
                        .netRequestPreExecute();
                sendTrackData(trackerUrl, cacheNum);
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                new StatisticsRequest()
                        .setCacheNum(cacheNum)
                        .setUrl(url)
                        .netRequestPreExecute();
                sendTrackData(url, cacheNum);
            }
        }
    }

    /**
     * Same flow as reportImpressions, except that the tap position is also filled in and sent, and
     * an analytics event records the coordinates.
     */
    public static void reportClick(String url, List<ClickUrlBean> clickUrls, String cacheNum, float xCoord, float yCoord) {
        AdLogUtil.TAN.d("上报广告点击");
        if (null != clickUrls) {
            for (ClickUrlBean clickUrlBean : clickUrls) {
                if (null == clickUrlBean) {
                    continue;
                }
                String trackerUrl = clickUrlBean.getUrl();
                if (null != clickUrlBean && null != clickUrlBean.getTags()) {
                    for (TagsBean tagBean : clickUrlBean.getTags()) {
                        if (null != tagBean && "ts".equals(tagBean.getKey()) &&
                                trackerUrl.contains(tagBean.getValue())) {
                            trackerUrl = trackerUrl.replace(tagBean.getValue(), System.currentTimeMillis() + "");
                        }
                        // Fill the click coordinates into the "xy" placeholder
                        if (null != tagBean && "x,y".equals(tagBean.getValue())) {
                            // Example: "&p=xy" with a tap at (12.0, 40.5) becomes "&p=12.0,40.5".
                            // Only the tag value "x,y" is checked, not its key.
                            if (trackerUrl.contains("=xy")) {
                                trackerUrl = trackerUrl.replace("=xy", "=" + xCoord + "," + yCoord);
                            }
                        }
                    }
                }
                // setPosition also appends &x and &y, so the coordinates are sent even when the
                // URL has no xy placeholder.
                new StatisticsRequest()
                        .setCacheNum(cacheNum)
                        .setUrl(trackerUrl)
                        .setPosition(
                                new StatisticsRequest.ClickPosition(xCoord, yCoord)
                        )
                        .netRequestPreExecute();
                sendClickTrackData(trackerUrl, xCoord, yCoord);
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                // The fallback URL is sent without setPosition, so no x or y parameters are
                // appended to it.
                new StatisticsRequest()
                        .setCacheNum(cacheNum)
                        .setUrl(url)
                        .netRequestPreExecute();
                sendClickTrackData(url, xCoord, yCoord);
            }
        }
    }

    /**
     * Sends a bare URL with no cache number, no position and no analytics event.
     */
    public static void reportUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            new StatisticsRequest()
                    .setUrl(url)
                    .netRequestPreExecute();
        }
    }

    /**
     * Copies the sdkv, sid, cid and rts query parameters of the sent URL into the event. Any
     * parameter that is absent is added as null.
     */
    private static void sendTrackData(String url, String cacheNum) {
        Uri uri = Uri.parse(url);
        new TrackData().add("version", uri.getQueryParameter("sdkv"))
                .add("sid", uri.getQueryParameter("sid"))
                .add("cid", uri.getQueryParameter("cid"))
                .add("rts", uri.getQueryParameter("rts"))
                .add("cache_num", cacheNum)
                .add("url", url);

    }

    /**
     * Same fields as sendTrackData, but it records the tap position instead of the cache number.
     */
    private static void sendClickTrackData(String url, float x, float y) {
        Uri uri = Uri.parse(url);
        new TrackData().add("version", uri.getQueryParameter("sdkv"))
                .add("sid", uri.getQueryParameter("sid"))
                .add("cid", uri.getQueryParameter("cid"))
                .add("rts", uri.getQueryParameter("rts"))
                .add("x", x)
                .add("y", y)
                .add("url", url);
    }
}
