/*
 * Describes one impression of the ad request: an id, a banner or a native object, and the slot ext
 * that names the placement and the wanted ad size. Fields are filled through setters. Only the
 * native object has a getter, so it is the one part that can be read back after setNative.
 */
package com.zero.tan.data.remote.bean.request;

import com.transsion.json.annotations.TserializedName;

/**
 * One impression of the ad request: a banner or a native object, plus the slot ext.
 */
public class ImpBean {

    private String id;
    private Banner banner;
    private Ext ext;

    /**
     * "native" is a Java keyword, so the field takes another name and the annotation binds it to
     * the JSON key "native".
     */
    @TserializedName(name = "native")
    private NativeBean nativeBean;

    public void setId(String id) {
        this.id = id;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public NativeBean getNative() {
        return nativeBean;
    }

    public void setNative(NativeBean nativeBean) {
        this.nativeBean = nativeBean;
    }

    public static class Banner {

        private String id;

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Slot ext; adw and adh carry the ad width and height as ints, and each reads 0 when unset.
     */
    public static class Ext {

        private String slot_id;
        private int ads;
        private int ad_type;
        private int adw;
        private int adh;

        public void setSlot_id(String slot_id) {
            this.slot_id = slot_id;
        }

        public void setAds(int ads) {
            this.ads = ads;
        }

        public void setAd_type(int ad_type) {
            this.ad_type = ad_type;
        }

        public void setAdw(int adw) {
            this.adw = adw;
        }

        public void setAdh(int adh) {
            this.adh = adh;
        }
    }
}
