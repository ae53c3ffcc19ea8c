// Stand-in for the outside library class com.transsion.core.utils.ToastUtil: a short Toast on CoreUtil's context.
package com.transsion.core.utils;

import android.widget.Toast;

import com.transsion.core.CoreUtil;

public class ToastUtil {

    public static void showToast(String text) {
        Toast.makeText(CoreUtil.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
