/*
 * Builds the splash native-ad view from a TaNativeInfo. inflate stores the container and inflates
 * the layout without attaching it. bind fills in the title, description and button text, and loads
 * the icon and main image. It then adds the view full-size to the stored container and hands the
 * view and its clickable children to the NativeViewRegistry. inflate must run first with a
 * non-null container, because bind adds the view to it.
 */
package com.zero.tan.widget.splash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zero.iad.core.R;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.tan.adapter.base.NativeViewRegistry;
import com.zero.tan.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.List;

public class NativeAdRenderer {
    private NativeViewRegistry viewRegistry;
    private ViewGroup container;

    public NativeAdRenderer(NativeViewRegistry viewRegistry) {
        this.viewRegistry = viewRegistry;
    }

    public View inflate(@NonNull Context context,@Nullable ViewGroup container) {
        this.container = container;
        // Passing false lets the container shape the layout params without adding the view yet.
        // bind adds it later, so the view is only added once.
        return LayoutInflater.from(context).inflate(R.layout.splash_native_ad, container, false);
    }

    public void bind(@NonNull View view, @NonNull TaNativeInfo taNativeInfo) {
        TextView titleView = view.findViewById(R.id.ad_title);
        TextView descView = view.findViewById(R.id.ad_des);
        ImageView iconView = view.findViewById(R.id.ad_icon);
        ImageView imageView = view.findViewById(R.id.ad_image);
        Button action = view.findViewById(R.id.ad_action);

        titleView.setText(taNativeInfo.getTitle());
        descView.setText(taNativeInfo.getDescription());
        ImageCacheUtil.loadImage(taNativeInfo.getIconImage().getImgUrl(),iconView);
        ImageCacheUtil.loadImage(taNativeInfo.getImage().getImgUrl(), imageView);
        action.setText(taNativeInfo.getAdCallToAction());

        // All five filled views are given as clickable, so a tap on the text, images or button
        // reaches the registry.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(action);
        clickViews.add(titleView);
        clickViews.add(descView);
        clickViews.add(iconView);
        clickViews.add(imageView);

        ViewGroup.LayoutParams layoutParams = new
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(view,layoutParams);
        viewRegistry.registerView(view,clickViews, taNativeInfo);
    }
}
