/*
 * Collects the device part of the ad request into setter-only fields that are only read when the
 * object is serialized. Geo and Ext nest the location and the extra identifiers. Any int that is
 * never set holds 0 and any string holds null, so skipping a setter still leaves a value in the
 * object.
 */
package com.zero.tan.data.remote.bean.request;

/**
 * Device part of the ad request.
 */
public class DeviceBean {

    private String cccode;
    private String didmd5;
    private int devicetype;
    private String make;
    private String model;
    private String ifa;
    private int w;
    private int h;
    private String language;
    private String os;
    private String osv;
    private int ppi;
    /**
     * pxratio is an int, so the caller must round or cut a fractional density before setting it;
     * for example, 2.75 cast to int gives 2.
     */
    private int pxratio;
    private String ua;
    private int connectiontype;
    private Geo geo;
    private Ext ext;

    public void setCccode(String cccode) {
        this.cccode = cccode;
    }

    public void setDidmd5(String didmd5) {
        this.didmd5 = didmd5;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setIfa(String ifa) {
        this.ifa = ifa;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setPpi(int ppi) {
        this.ppi = ppi;
    }

    public void setPxratio(int pxratio) {
        this.pxratio = pxratio;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setConnectiontype(int connectiontype) {
        this.connectiontype = connectiontype;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    /**
     * Nested location object; geo stays null unless setGeo is called, and each Geo field holds 0
     * or null until its setter runs.
     */
    public static class Geo {

        /**
         * lat and lon are floats, so a double coordinate loses precision when set: a float keeps
         * about seven significant digits, and 12.3456789 becomes about 12.345679.
         */
        private float lat;
        private float lon;
        private String city;
        private String country;
        private String region;
        private int accuracy;
        private int type;

        public void setLat(float lat) {
            this.lat = lat;
        }

        public void setLon(float lon) {
            this.lon = lon;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Device Ext keeps the snake-case name android_id so the field matches its JSON key, since
     * nothing here renames it by annotation.
     */
    public static class Ext {

        private String bundle;
        private String brand;
        private String android_id;
        private String gaid;
        private int orientation;
        private String locale;

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setAndroid_id(String android_id) {
            this.android_id = android_id;
        }

        public void setGaid(String gaid) {
            this.gaid = gaid;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }
    }
}
