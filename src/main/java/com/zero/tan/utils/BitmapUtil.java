package com.zero.tan.utils;

import android.graphics.Bitmap;

public class BitmapUtil {
    // returns the bitmap sized width / factor by height / factor
    public static Bitmap scale(Bitmap src, float factor) {
        return Bitmap.createScaledBitmap(src, Math.round(src.getWidth() / factor), Math.round(src.getHeight() / factor), true);
    }
}
