/*
 * Holds the media config answer as plain fields that a JSON reader fills through the setters and
 * getters: a top-level suc and ad_flag, plus a Data object with the AdConfig ints and a list of
 * per-brand keyword strings. Nothing here parses or checks values. Each field keeps its Java
 * default (0 or null) when the JSON lacks its key, so callers must null-check data, ad_config and
 * msg before going deeper.
 */
package com.zero.tan.data.remote.bean;

import com.transsion.json.annotations.TserializedName;

import java.util.List;

/**
 * Media config answer: {suc, ad_flag, data:{ad_config:{fan,admob,self}, msg:[{itel,infinix,tecno,other}]}}.
 */
public class MediaConfig {

    private int suc;

    /**
     * The annotation binds this camel-case field to the JSON key "ad_flag"; the other fields,
     * including ad_config, map by their own names.
     */
    @TserializedName(name = "ad_flag")
    private int adFlag;

    private Data data;

    public int getSuc() {
        return suc;
    }

    public void setSuc(int suc) {
        this.suc = suc;
    }

    public int getAdFlag() {
        return adFlag;
    }

    public void setAdFlag(int adFlag) {
        this.adFlag = adFlag;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MediaConfig{" +
                "suc=" + suc +
                ", adFlag=" + adFlag +
                ", data=" + data +
                '}';
    }

    /**
     * Holds the "data" object; its field names must equal the JSON keys because they carry no
     * annotation.
     */
    public static class Data {

        private AdConfig ad_config;
        private List<AdMsg> msg;

        public AdConfig getAd_config() {
            return ad_config;
        }

        public void setAd_config(AdConfig ad_config) {
            this.ad_config = ad_config;
        }

        /**
         * Returns null when the answer has no msg array; each element holds one keyword string per
         * brand.
         */
        public List<AdMsg> getMsg() {
            return msg;
        }

        public void setMsg(List<AdMsg> msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "ad_config=" + ad_config +
                    ", msg=" + msg +
                    '}';
        }
    }

    /**
     * Three int flags read from ad_config; a missing key reads as 0.
     */
    public static class AdConfig {

        private int fan;
        private int admob;
        private int self;

        public int getFan() {
            return fan;
        }

        public void setFan(int fan) {
            this.fan = fan;
        }

        public int getAdmob() {
            return admob;
        }

        public void setAdmob(int admob) {
            this.admob = admob;
        }

        public int getSelf() {
            return self;
        }

        public void setSelf(int self) {
            this.self = self;
        }

        @Override
        public String toString() {
            return "AdConfig{" +
                    "fan=" + fan +
                    ", admob=" + admob +
                    ", self=" + self +
                    '}';
        }
    }

    /**
     * Comma-separated sensitive keywords per brand.
     */
    public static class AdMsg {

        /**
         * Each value is one comma-separated string, so a reader must split it itself; it is null
         * when the key is absent.
         */
        private String itel;
        private String infinix;
        private String tecno;
        private String other;

        public String getItel() {
            return itel;
        }

        public void setItel(String itel) {
            this.itel = itel;
        }

        public String getInfinix() {
            return infinix;
        }

        public void setInfinix(String infinix) {
            this.infinix = infinix;
        }

        public String getTecno() {
            return tecno;
        }

        public void setTecno(String tecno) {
            this.tecno = tecno;
        }

        public String getOther() {
            return other;
        }

        public void setOther(String other) {
            this.other = other;
        }

        @Override
        public String toString() {
            return "AdMsg{" +
                    "itel='" + itel + '\'' +
                    ", infinix='" + infinix + '\'' +
                    ", tecno='" + tecno + '\'' +
                    ", other='" + other + '\'' +
                    '}';
        }
    }
}
