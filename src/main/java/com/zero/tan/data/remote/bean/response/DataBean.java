/*
 * Holds the data part of a native asset: a string value and an ext whose type picks which text it
 * is. It and its Ext implement Serializable, so the object travels whole through Java
 * serialization; any field added here must also be Serializable, or writing it fails.
 */
package com.zero.tan.data.remote.bean.response;

import java.io.Serializable;

/**
 * Data of a native asset; ext.type 2 is the description, anything else the second one.
 */
public class DataBean implements Serializable {

    private String value;
    private Ext ext;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "DataBean{" +
                "value='" + value + '\'' +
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
