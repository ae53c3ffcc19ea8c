/*
 * Holds the values of one ad as plain mutable fields. There are no checks, conversions or defaults
 * beyond Java's own: null for objects and 0 for numbers. Every field has a setter, and most can be
 * read back through a getter. The list fields keep whatever list the setter receives, so later
 * changes a caller makes to that list show through the getter. toString prints every field,
 * including those with no getter. Image data for the icon, logo, main image and graphics uses the
 * nested Img type through four empty subclasses.
 */
package com.zero.tan.data.remote.bean;

import com.zero.tan.constants.AdSource;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.bean.response.NativeBean;

import java.util.List;

/**
 * One flattened ad, built from a bid by JsonUtil.convertToResponse and stored in CacheAdItem.
 */
public class AdItem {

    /**
     * Object fields stay null and numeric fields stay 0 until their setter runs, and nothing here
     * checks for a missing value, so each caller of a getter must handle null.
     */
    private String adId;
    private String cId;
    private int adType;
    private String iurl;
    /**
     * w and h are kept apart from adw and adh: each pair has its own setters, but only w and h can
     * be read back through getters.
     */
    private int w;
    private int h;
    /**
     * Written only by setPrice and read only by toString. After setPrice(1.5) the string holds
     * price=1.5; an item that was never given a price prints price=0.0.
     */
    private double price;
    private String adm;
    /**
     * Stored as given, so a null source stays null.
     */
    private AdSource adSource;
    private int matType;
    private int adw;
    private int adh;
    private String fill_url;
    private String pu_url;
    private int offline_time;
    private int img_fill_type;
    private String placementId;
    private int waitTime;
    private String landing_url;
    private String third_cache_url;
    private String deeplink;
    /**
     * downloads, rating and likes are kept as Strings, so nothing is parsed here and a value such
     * as "4.5" stays text.
     */
    private String downloads;
    private String sponsored;
    private String rating;
    private String likes;
    /**
     * webview and html_flag are ints rather than booleans, so any value, not just 0 or 1, is kept
     * as set.
     */
    private int webview;
    private int html_flag;
    private int admob_type;
    /**
     * imptrackers and clkUrlsList hold the very list objects passed to their setters, and the
     * getters hand those same objects back; a null list stays null and an empty one stays empty.
     */
    private List<ImptrackersBean> imptrackers;
    private List<ClickUrlBean> clkUrlsList;
    private String callToAction;
    private String pkgs;
    private String pkgname;
    private String pkgver;
    private String pkgmd5;
    private String skipUrl;
    private int startTime;
    private int startStatus;
    private String ver;
    /**
     * Set through setNatives but with no getter in this class, so within it the list appears only
     * in toString.
     */
    private List<NativeBean.AssetsBean> natives;
    private String title;
    private String data;
    private String data2;
    /**
     * Of the four image fields, icon and image have getters, while logo and graphics can only be
     * set.
     */
    private Icon icon;
    private Logo logo;
    private Image image;
    private Graphics graphics;
    /**
     * cacheNum is a String, stored and returned exactly as set.
     */
    private String cacheNum;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * The accessors are named getcId and setcId, with a lowercase c, and callers must use those
     * exact names.
     */
    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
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

    /**
     * There is no getPrice, so the value reaches output only through toString.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    public int getMatType() {
        return matType;
    }

    public void setMatType(int matType) {
        this.matType = matType;
    }

    public void setAdw(int adw) {
        this.adw = adw;
    }

    public void setAdh(int adh) {
        this.adh = adh;
    }

    public String getFill_url() {
        return fill_url;
    }

    public void setFill_url(String fill_url) {
        this.fill_url = fill_url;
    }

    public String getPu_url() {
        return pu_url;
    }

    public void setPu_url(String pu_url) {
        this.pu_url = pu_url;
    }

    public void setOffline_time(int offline_time) {
        this.offline_time = offline_time;
    }

    public int getImg_fill_type() {
        return img_fill_type;
    }

    public void setImg_fill_type(int img_fill_type) {
        this.img_fill_type = img_fill_type;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public void setLanding_url(String landing_url) {
        this.landing_url = landing_url;
    }

    public String getThird_cache_url() {
        return third_cache_url;
    }

    public void setThird_cache_url(String third_cache_url) {
        this.third_cache_url = third_cache_url;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getSponsored() {
        return sponsored;
    }

    public void setSponsored(String sponsored) {
        this.sponsored = sponsored;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public int getWebview() {
        return webview;
    }

    public void setWebview(int webview) {
        this.webview = webview;
    }

    public int getHtml_flag() {
        return html_flag;
    }

    public void setHtml_flag(int html_flag) {
        this.html_flag = html_flag;
    }

    public void setAdmob_type(int admob_type) {
        this.admob_type = admob_type;
    }

    public List<ImptrackersBean> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(List<ImptrackersBean> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public List<ClickUrlBean> getClkUrlsList() {
        return clkUrlsList;
    }

    public void setClkUrlsList(List<ClickUrlBean> clkUrlsList) {
        this.clkUrlsList = clkUrlsList;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getPkgs() {
        return pkgs;
    }

    public void setPkgs(String pkgs) {
        this.pkgs = pkgs;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getPkgver() {
        return pkgver;
    }

    public void setPkgver(String pkgver) {
        this.pkgver = pkgver;
    }

    public String getPkgmd5() {
        return pkgmd5;
    }

    public void setPkgmd5(String pkgmd5) {
        this.pkgmd5 = pkgmd5;
    }

    public String getSkipUrl() {
        return skipUrl;
    }

    public void setSkipUrl(String skipUrl) {
        this.skipUrl = skipUrl;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStartStatus(int startStatus) {
        this.startStatus = startStatus;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setNatives(List<NativeBean.AssetsBean> natives) {
        this.natives = natives;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setLogo(Logo logo) {
        this.logo = logo;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public String getCacheNum() {
        return cacheNum;
    }

    public void setCacheNum(String cacheNum) {
        this.cacheNum = cacheNum;
    }

    /**
     * AdItem overrides toString only, not equals or hashCode, so two items holding the same values
     * are still different keys in a set or map.
     */
    @Override
    public String toString() {
        // Builds one line from all 48 fields in declaration order. String fields are wrapped in
        // single quotes, so an unset one prints as 'null'. Lists print through their own toString,
        // each element through its own, and adm is printed in full however long it is.
        return "AdItem{" +
                "adId='" + adId + '\'' +
                ", cId='" + cId + '\'' +
                ", adType=" + adType +
                ", iurl='" + iurl + '\'' +
                ", w=" + w +
                ", h=" + h +
                ", price=" + price +
                ", adm='" + adm + '\'' +
                ", adSource=" + adSource +
                ", matType=" + matType +
                ", adw=" + adw +
                ", adh=" + adh +
                ", fill_url='" + fill_url + '\'' +
                ", pu_url='" + pu_url + '\'' +
                ", offline_time=" + offline_time +
                ", img_fill_type=" + img_fill_type +
                ", placementId='" + placementId + '\'' +
                ", waitTime=" + waitTime +
                ", landing_url='" + landing_url + '\'' +
                ", third_cache_url='" + third_cache_url + '\'' +
                ", deeplink='" + deeplink + '\'' +
                ", downloads='" + downloads + '\'' +
                ", sponsored='" + sponsored + '\'' +
                ", rating='" + rating + '\'' +
                ", likes='" + likes + '\'' +
                ", webview=" + webview +
                ", html_flag=" + html_flag +
                ", admob_type=" + admob_type +
                ", imptrackers=" + imptrackers +
                ", clkUrlsList=" + clkUrlsList +
                ", callToAction='" + callToAction + '\'' +
                ", pkgs='" + pkgs + '\'' +
                ", pkgname='" + pkgname + '\'' +
                ", pkgver='" + pkgver + '\'' +
                ", pkgmd5='" + pkgmd5 + '\'' +
                ", skipUrl='" + skipUrl + '\'' +
                ", startTime=" + startTime +
                ", startStatus=" + startStatus +
                ", ver='" + ver + '\'' +
                ", natives=" + natives +
                ", title='" + title + '\'' +
                ", data='" + data + '\'' +
                ", data2='" + data2 + '\'' +
                ", icon=" + icon +
                ", logo=" + logo +
                ", image=" + image +
                ", graphics=" + graphics +
                ", cacheNum='" + cacheNum + '\'' +
                '}';
    }

    /** Url and size of one native image; the four kinds below share it. */
    public static class Img {
        /**
         * url starts null and w and h start 0, so an image whose size was never set reports 0 by
         * 0.
         */
        private String url;
        private int w;
        private int h;

        /**
         * Returns the url exactly as set; nothing checks that it is non-empty or well formed.
         */
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Width and height are plain ints with no range check, so zero or negative values are
         * kept.
         */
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
    }

    /**
     * The four subclasses add no members. Because they are distinct types, the icon, logo, image
     * and graphics fields cannot take each other's objects; for example, an Icon cannot be stored
     * through setImage. Since Img does not override toString, they print in AdItem.toString as
     * class name and hash code, without their url or size.
     */
    public static class Icon extends Img {
    }

    public static class Logo extends Img {
    }

    public static class Image extends Img {
    }

    public static class Graphics extends Img {
    }
}
