/*
 * Holds one int flag, offline, that starts at 0, with plain accessors.
 */
package com.zero.tan.data.remote.bean.response;

public class Ext {

    public int offline = 0;

    public int getOffline() {
        return offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }


}
