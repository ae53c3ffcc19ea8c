// Stand-in for the outside library class com.zero.ta.common.bean.InterceptInfo: the package and target of an intercepted predownload click.
package com.zero.ta.common.bean;

public class InterceptInfo {
    private final String pkgName;
    private final String pkgVer;
    private final String pkgMd5;
    private final String target;

    public InterceptInfo(String pkgName, String pkgVer, String pkgMd5, String target) {
        this.pkgName = pkgName;
        this.pkgVer = pkgVer;
        this.pkgMd5 = pkgMd5;
        this.target = target;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPkgVer() {
        return pkgVer;
    }

    public String getPkgMd5() {
        return pkgMd5;
    }

    public String getTarget() {
        return target;
    }
}
