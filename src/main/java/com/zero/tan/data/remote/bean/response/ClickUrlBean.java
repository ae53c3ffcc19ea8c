/*
 * Holds one click tracker as read by the JSON reader: the url string and the tags list, each null
 * when its key is absent. It has the same shape as ImptrackersBean, so both trackers can be
 * handled alike.
 */
package com.zero.tan.data.remote.bean.response;

import java.util.List;

/**
 * A click tracker URL and the tags naming its placeholders.
 */
public class ClickUrlBean {

    private String url;
    private List<TagsBean> tags;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "ClickUrlBean{" +
                "url='" + url + '\'' +
                ", tags=" + tags +
                '}';
    }
}
