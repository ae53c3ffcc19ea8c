/*
 * Holds the title text of a native asset; it is Serializable, so it travels whole alongside
 * ImgBean and DataBean.
 */
package com.zero.tan.data.remote.bean.response;

import java.io.Serializable;

/**
 * Title of a native asset.
 */
public class TitleBean implements Serializable {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "TitleBean{" +
                "text='" + text + '\'' +
                '}';
    }
}
