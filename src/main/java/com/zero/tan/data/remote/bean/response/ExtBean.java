/*
 * Carries the extra per-ad fields of a server response as a plain mutable bean: ids, URLs, tracker
 * lists, display flags, package details and start settings. Every getter and setter only reads or
 * assigns its field with no checks, so any value, including null strings and lists, passes through
 * unchanged. Most fields keep underscore wire names as field names. The annotated fields name
 * their JSON key explicitly, which lets startTime, startStatus and skipUrl use camel case while
 * the keys stay lowercase. toString joins every field into one line for logging.
 */
package com.zero.tan.data.remote.bean.response;

import com.transsion.json.annotations.TserializedName;

import java.util.List;

public class ExtBean {

    /**
     * Int fields left unset keep Java's default of 0, so a value of 0 cannot be told apart from a
     * value that was never assigned; this holds for every int field here.
     */
    private int source;
    /**
     * String fields default to null, and no getter substitutes an empty value, so callers must
     * check for null before use.
     */
    private String fill_url;
    private String pb_url;
    private int img_fill_type;
    private String placement_id;
    /**
     * Explicitly starts at 0, the same value an unset int would get, so a bean whose wait_time was
     * never set reads as zero.
     */
    private int wait_time = 0;


    /**
     * The annotation names the JSON key "imptrackers"; the list is null until it is set, and the
     * getter hands out the stored reference itself, so changes made through it show in this bean.
     */
    @TserializedName(name = "imptrackers")
    private List<ImptrackersBean> imptrackers;

    /**
     * Keyed as "clicktrackers"; it holds ClickUrlBean entries, the same element type
     * NativeBean.LinkBean uses for its own click trackers.
     */
    @TserializedName(name = "clicktrackers")
    private List<ClickUrlBean> clicktrackers;

    private String third_cache_url;
    private String landing_url;
    private String deeplink;
    private String special_param;

    private int offline_time;
    private String sponsored;
    private String rating;
    private String likes;
    private String downloads;
    private int admob_type;
    private int mat_type;
    private int webview;
    private int html_flag;
    private String button;
    private int adw;
    private int adh;
    /**
     * pkgs, pkgname, pkgver and pkgmd5 are kept as raw strings; nothing in this class parses,
     * compares or validates them.
     */
    private String pkgs;
    private String pkgname;
    private String pkgver;
    private String pkgmd5;

    /**
     * The JSON key "starttime" maps onto the camel-case field startTime, so the field can be
     * renamed only while the annotation keeps the wire key.
     */
    @TserializedName(name = "starttime")
    private int startTime;

    /**
     * startStatus is read from the key "startstatus" in the same way.
     */
    @TserializedName(name = "startstatus")
    private int startStatus;

    /**
     * skipUrl is read from the key "skipurl".
     */
    @TserializedName(name = "skipurl")
    private String skipUrl;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartStatus() {
        return startStatus;
    }

    public void setStartStatus(int startStatus) {
        this.startStatus = startStatus;
    }

    public String getSkipUrl() {
        return skipUrl;
    }

    public void setSkipUrl(String skipUrl) {
        this.skipUrl = skipUrl;
    }


    public int getWait_time() {
        return wait_time;
    }

    public void setWait_time(int wait_time) {
        this.wait_time = wait_time;
    }

    public int getAdmob_type() {
        return admob_type;
    }

    public void setAdmob_type(int admob_type) {
        this.admob_type = admob_type;
    }

    public int getMat_type() {
        return mat_type;
    }

    public void setMat_type(int mat_type) {
        this.mat_type = mat_type;
    }

    public int getOffline_time() {
        return offline_time;
    }

    public void setOffline_time(int offline_time) {
        this.offline_time = offline_time;
    }

    public String getThird_cache_url() {
        return third_cache_url;
    }

    public void setThird_cache_url(String third_cache_url) {
        this.third_cache_url = third_cache_url;
    }

    public String getSpecial_param() {
        return special_param;
    }

    public void setSpecial_param(String special_param) {
        this.special_param = special_param;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public String getLanding_url() {
        return landing_url;
    }

    public void setLanding_url(String landing_url) {
        this.landing_url = landing_url;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getFill_url() {
        return fill_url;
    }

    public void setFill_url(String fill_url) {
        this.fill_url = fill_url;
    }

    public int getImg_fill_type() {
        return img_fill_type;
    }

    public void setImg_fill_type(int img_fill_type) {
        this.img_fill_type = img_fill_type;
    }

    public String getPlacement_id() {
        return placement_id;
    }

    public void setPlacement_id(String placement_id) {
        this.placement_id = placement_id;
    }

    /**
     * Returns the live list, not a copy; it is null until it is set.
     */
    public List<ImptrackersBean> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(List<ImptrackersBean> imptrackers) {
        this.imptrackers = imptrackers;
    }

    /**
     * Same rule as the impression trackers: the stored list itself is returned, or null if none
     * was set.
     */
    public List<ClickUrlBean> getClicktrackers() {
        return clicktrackers;
    }

    public void setClicktrackers(List<ClickUrlBean> clicktrackers) {
        this.clicktrackers = clicktrackers;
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

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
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

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public int getAdw() {
        return adw;
    }

    public void setAdw(int adw) {
        this.adw = adw;
    }

    public int getAdh() {
        return adh;
    }

    public void setAdh(int adh) {
        this.adh = adh;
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

    public String getPb_url() {
        return pb_url;
    }

    public void setPb_url(String pb_url) {
        this.pb_url = pb_url;
    }

    /**
     * Built by direct concatenation, so null references print as the text "null", tracker lists
     * print through their own toString, and string values appear wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "ExtBean{" +
                "source=" + source +
                ", fill_url='" + fill_url + '\'' +
                ", pb_url='" + pb_url + '\'' +
                ", img_fill_type=" + img_fill_type +
                ", placement_id='" + placement_id + '\'' +
                ", wait_time=" + wait_time +
                ", imptrackers=" + imptrackers +
                ", clicktrackers=" + clicktrackers +
                ", third_cache_url='" + third_cache_url + '\'' +
                ", landing_url='" + landing_url + '\'' +
                ", deeplink='" + deeplink + '\'' +
                ", special_param='" + special_param + '\'' +
                ", offline_time=" + offline_time +
                ", sponsored='" + sponsored + '\'' +
                ", rating='" + rating + '\'' +
                ", likes='" + likes + '\'' +
                ", downloads='" + downloads + '\'' +
                ", admob_type=" + admob_type +
                ", mat_type=" + mat_type +
                ", webview=" + webview +
                ", html_flag=" + html_flag +
                ", button='" + button + '\'' +
                ", adw=" + adw +
                ", adh=" + adh +
                ", pkgs='" + pkgs + '\'' +
                ", pkgname='" + pkgname + '\'' +
                ", pkgver='" + pkgver + '\'' +
                ", pkgmd5='" + pkgmd5 + '\'' +
                ", startTime='" + startTime + '\'' +
                ", startStatus='" + startStatus + '\'' +
                ", skipUrl='" + skipUrl + '\'' +
                '}';
    }
}
