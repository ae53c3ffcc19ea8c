// Stand-in for the outside library interface com.zero.ta.common.callback.Intercept: app hook for predownload landing clicks.
package com.zero.ta.common.callback;

import com.zero.ta.common.bean.InterceptInfo;

public interface Intercept {
    void onClickIntercept(InterceptInfo info);
}
