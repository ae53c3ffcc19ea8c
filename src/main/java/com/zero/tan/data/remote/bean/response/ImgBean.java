/*
 * Holds one image of a native asset: its url, its size w and h, and an ext with the type code. It
 * and its Ext implement Serializable, so the whole image travels through Java serialization; any
 * field added here must be Serializable too.
 */
package com.zero.tan.data.remote.bean.response;

import java.io.Serializable;

/**
 * Image of a native asset; ext.type is 1 icon, 2 logo, 3 image, 4 graphics.
 */
public class ImgBean implements Serializable {

    private String url;
    private int w;
    private int h;
    /**
     * Null when the answer has no ext, so check getExt() before calling getType(); an unset type
     * reads 0, which matches none of the four codes.
     */
    private Ext ext;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "ImgBean{" +
                "url='" + url + '\'' +
                ", w=" + w +
                ", h=" + h +
                ", ext=" + ext +
                '}';
    }

    public static class Ext implements Serializable {

        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "Ext{" +
                    "type=" + type +
                    '}';
        }
    }
}
