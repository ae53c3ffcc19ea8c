/*
 * Holds one impression tracker with the same two fields as ClickUrlBean, url and tags. A missing
 * tags key leaves the list null, so a reader must check it before looping.
 */
package com.zero.tan.data.remote.bean.response;

import java.util.List;

/**
 * An impression tracker URL and the tags naming its placeholders.
 */
public class ImptrackersBean {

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
        return "ImptrackersBean{" +
                "url='" + url + '\'' +
                ", tags=" + tags +
                '}';
    }
}
