// Stand-in for the outside library class com.zero.ta.common.bean.InterstitialBean: what TAdActivity shows (1 = image url, 3 = html).
package com.zero.ta.common.bean;

import java.io.Serializable;

public class InterstitialBean implements Serializable {
    private String broadCastPrefix;
    private int renderType;
    private String renderContent;

    public String getBroadCastPrefix() {
        return broadCastPrefix;
    }

    public void setBroadCastPrefix(String broadCastPrefix) {
        this.broadCastPrefix = broadCastPrefix;
    }

    public int getRenderType() {
        return renderType;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public String getRenderContent() {
        return renderContent;
    }

    public void setRenderContent(String renderContent) {
        this.renderContent = renderContent;
    }
}
