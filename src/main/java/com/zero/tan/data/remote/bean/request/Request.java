/*
 * Gathers the whole ad request into setter-filled fields for JSON: one app, one device, a list of
 * impressions, regs, a test int and an empty ext. Only imp can be read back, so the impressions
 * can be reached again after setImp.
 */
package com.zero.tan.data.remote.bean.request;

import java.util.List;

/**
 * The ad request, sent as JSON: {id, app, device, imp[], regs, test, ext}.
 */
public class Request {

    private String id;
    private AppBean app;
    private DeviceBean device;
    private List<ImpBean> imp;
    private RegsBean regs;
    private int test;
    private ExtBean ext;

    public void setId(String id) {
        this.id = id;
    }

    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public List<ImpBean> getImp() {
        return imp;
    }

    public void setImp(List<ImpBean> imp) {
        this.imp = imp;
    }

    public void setRegs(RegsBean regs) {
        this.regs = regs;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }
}
