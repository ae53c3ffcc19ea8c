/*
 * Shows an ImageAd's view full-size in a container. createView stores the container and returns
 * the ad's view, and attachView adds a view to that container, so createView must run first.
 */
package com.zero.tan.widget.splash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zero.tan.ad2.ImageAd;
import com.zero.tan.data.remote.bean.AdItem;

public class AdViewAdapter {
    private ImageAd viewProvider;
    private ViewGroup container;

    /**
     * @param viewProvider  广告的视图
     */
    public AdViewAdapter(@NonNull ImageAd viewProvider) {
        this.viewProvider = viewProvider;
    }

    public View createView(@NonNull Context context, @NonNull ViewGroup container) {
        this.container = container;
        // The context is not used; the view comes from the ImageAd.
        return viewProvider.getView();

    }

    /**
     * adItem is not read; the view only fills the container through match-parent FrameLayout
     * params.
     */
    public void attachView(@NonNull View splashView, @NonNull AdItem adItem) {
        FrameLayout.LayoutParams layoutParams = new
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        container.addView(splashView, layoutParams);

    }
}
