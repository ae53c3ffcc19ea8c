/*
 * Plain holder for a COPPA flag and an extension object, with getters, setters and a toString that
 * prints both fields.
 */
package com.zero.tan.data.remote.bean.request;

public class RegsBean {
    /**
     * COPPA compliance flag
     * Default is 0
     */
    private int coppa = 0;

    /**
     * Stays null until setExt is called, so toString prints "ext=null" by default.
     */
    private Ext ext = null;

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public int getCoppa() {
        return coppa;
    }

    public void setCoppa(int coppa) {
        this.coppa = coppa;
    }

    @Override
    public String toString() {
        return "RegsBean{" +
                "coppa=" + coppa +
                ", ext=" + ext +
                '}';
    }

    public static class Ext {

    }
}
