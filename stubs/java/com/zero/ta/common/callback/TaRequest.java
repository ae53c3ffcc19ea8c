// Stand-in for the outside library class com.zero.ta.common.callback.TaRequest: the options a host sets for one load.
package com.zero.ta.common.callback;

public class TaRequest {
    private TaListener listener;
    private boolean checkPkg;
    /** Load timeout in milliseconds, handed to RunTimer.setScheduleTime. */
    private int scheduleTime = 10000;
    private Intercept intercept;
    private boolean showByApk;
    /** Native group flags: 0x01 cache images (NativeGroupAd's own default), 0x02 one by one. */
    private int mFlags = 0x01;

    public TaListener getListener() {
        return listener;
    }

    public TaRequest setListener(TaListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isCheckPkg() {
        return checkPkg;
    }

    public TaRequest setCheckPkg(boolean checkPkg) {
        this.checkPkg = checkPkg;
        return this;
    }

    public int getScheduleTime() {
        return scheduleTime;
    }

    public TaRequest setScheduleTime(int scheduleTime) {
        this.scheduleTime = scheduleTime;
        return this;
    }

    public Intercept getIntercept() {
        return intercept;
    }

    public TaRequest setIntercept(Intercept intercept) {
        this.intercept = intercept;
        return this;
    }

    public boolean isShowByApk() {
        return showByApk;
    }

    public TaRequest setShowByApk(boolean showByApk) {
        this.showByApk = showByApk;
        return this;
    }

    public int getmFlags() {
        return mFlags;
    }

    public TaRequest setmFlags(int mFlags) {
        this.mFlags = mFlags;
        return this;
    }
}
