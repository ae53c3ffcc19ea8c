/*
 * Holds one bid from a seatbid entry: the ids, iurl, the size w and h, the price, the adm string,
 * an ext and the native object. The JSON reader fills it through the setters. Field names map to
 * JSON keys one to one, except nativeBean.
 */
package com.zero.tan.data.remote.bean.response;

import com.transsion.json.annotations.TserializedName;

/**
 * One bid; the native object comes under the JSON key "native".
 */
public class BidBean {

    private String id;
    private String cid;
    private String iurl;
    private int w;
    private int h;
    private double price;
    private String adm;
    private ExtBean ext;

    /**
     * "native" is reserved in Java, so the annotation maps that key onto nativeBean; its getter
     * and setter also use the nativeBean name, unlike getNative in the request ImpBean.
     */
    @TserializedName(name = "native")
    private NativeBean nativeBean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getIurl() {
        return iurl;
    }

    public void setIurl(String iurl) {
        this.iurl = iurl;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public ExtBean getExt() {
        return ext;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }

    public NativeBean getNativeBean() {
        return nativeBean;
    }

    public void setNativeBean(NativeBean nativeBean) {
        this.nativeBean = nativeBean;
    }
}
