/*
 * Carries the app part of the ad request as write-only fields: id, name, bundle and a nested Ext.
 * The Ext fields keep the snake-case names sdk_version and sdk_type so they match the JSON keys
 * the request sends.
 */
package com.zero.tan.data.remote.bean.request;

/**
 * App part of the ad request.
 */
public class AppBean {

    private String id;
    private String name;
    private String bundle;
    private Ext ext;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public static class Ext {

        private String sdk_version;
        private String sdk_type;

        public void setSdk_version(String sdk_version) {
            this.sdk_version = sdk_version;
        }

        public void setSdk_type(String sdk_type) {
            this.sdk_type = sdk_type;
        }
    }
}
