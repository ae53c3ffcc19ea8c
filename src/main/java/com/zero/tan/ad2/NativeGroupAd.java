/*
 * Serves a group of ad items as native info objects and wires their views for impressions and
 * clicks. loadAd drops items whose title or data MediaControl marks as sensitive, then converts
 * the rest through AdHelper. It either hands the infos straight to the listener or first caches
 * their main and icon images, in one batch or ad by ad depending on the flags. registerView
 * matches an info back to its item by cId, reports impressions, binds click and touch listeners,
 * and records the views in viewsByInfo so unregisterView, unregisterAllViews and destroy can
 * unbind them. All clicks share one 2000 ms throttle and one recorded touch position.
 */
package com.zero.tan.ad2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.Intercept;
import com.zero.ta.common.callback.TaListener;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.adapter.base.NativeViewRegistry;
import com.zero.tan.config.MediaControl;
import com.zero.tan.config.TanManager;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.requests.TrackingReporter;
import com.zero.tan.utils.AdHelper;
import com.zero.tan.utils.ImageCacheUtil;
import com.zero.tan.utils.NetTypeUtil;
import com.zero.tan.utils.SdkUtil;
import com.zero.tan.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自有NativeGroup广告
 */
public class NativeGroupAd implements NativeViewRegistry
{

    /**
     * This is the caller's own list from setAdItems; filterSensitive removes entries from it and
     * destroy clears it, so the caller sees both changes.
     */
    private List<AdItem> adItems;
    private TaListener listener;
    /**
     * Keys are the info objects passed to registerView, each mapped to its clickable views; this
     * map is the only record used to unbind views later.
     */
    private Map<TaNativeInfo, List<View>> viewsByInfo = new HashMap<>();
    /**
     * Shared by every item's ClickListener, so a click on any ad blocks clicks on all ads in the
     * group for the next 2000 ms.
     */
    private long lastClickTime;
    // 记录down事件的位置
    private float downX = -1F, downY = -1F;
    private String placementId;
    /**
     * Stays null until setIntercept is called and is reset by destroy.
     */
    private Intercept intercept = null;

    public NativeGroupAd()
    {
        // The default flags value 0x01 caches images in one batch, because
        // FLAG_CACHE_IMAGE_ONE_BY_ONE is not set; setFlags replaces the whole value.
        setFlags(FLAG_CACHE_IMAGE);
    }

    /**
     * setAdItems and setListener must be called first; an empty list only logs and makes no
     * listener callback.
     */
    public void loadAd()
    {
        if (adItems == null || adItems.size() <= 0)
        {
            AdLogUtil.TAN.e("自有NativeGroup开始加载失败，adItems为空或者大小为0");
            return;
        }
        // 过滤标题或内容含敏感词的广告
        filterSensitive(adItems);
        AdLogUtil.TAN.d("自有NativeGroup开始加载失败，关键字屏蔽后条数：" + adItems.size());
        if (adItems.size() <= 0)
        {
            AdLogUtil.TAN.e("自有NativeGroup开始加载失败，所有都被关键字屏蔽");
            return;
        }
        // Conversion happens after filtering, so infos exist only for the items that remain.
        List<TaNativeInfo> taNativeInfoList = AdHelper.toNativeInfoList(adItems);
        if (hasFlag(FLAG_CACHE_IMAGE))
        {  // image cache
            AdLogUtil.TAN.d("自有NativeGroup设置为缓存图片");
            cacheImages(taNativeInfoList);
        } else
        {
            // 直接返回广告信息
            AdLogUtil.TAN.d("自有NativeGroup设置为不缓存图片，直接返回广告信息");
            listener.onAdLoaded(taNativeInfoList);
        }
    }

    /**
     * Flagged items are gathered first and removed in a second pass, because removing during the
     * for-each loop would throw ConcurrentModificationException. A match in either the title or
     * the data is enough to drop an item.
     */
    private void filterSensitive(List<AdItem> adItems)
    {
        if (adItems == null || adItems.size() <= 0)
        {
            return;
        }
        List<AdItem> sensitiveItems = new ArrayList<>();
        for (AdItem adItem : adItems)
        {
            if (MediaControl.isSensitive(adItem.getTitle())
                    || MediaControl.isSensitive(adItem.getData()))
            {
                sensitiveItems.add(adItem);
            }
        }

        if (sensitiveItems.size() > 0)
        {
            adItems.removeAll(sensitiveItems);
        }

        sensitiveItems.clear();
    }

    private void cacheImages(List<TaNativeInfo> taNativeInfoList)
    {
        if (taNativeInfoList == null || taNativeInfoList.size() <= 0)
        {
            AdLogUtil.TAN.e("自有 nativeGroup 无缓存图片对象");
            return;
        }

        // 逐个图片返回
        if (hasFlag(FLAG_CACHE_IMAGE_ONE_BY_ONE))
        {
            AdLogUtil.TAN.d("自有NativeGroup设置为逐个缓存图片");
            // Each ad gets its own cache request, so the listener may get one onAdLoaded(info) per
            // successful ad and one onError per failed ad, in whatever order the requests finish.
            for (final TaNativeInfo nativeInfo : taNativeInfoList)
            {
                // 7 is the same ad_type this class sends in its analytics events and landing
                // calls.
                ImageCacheUtil.cacheNativeImages(placementId, 7, collectImages(nativeInfo), new ImageCacheUtil.Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        AdLogUtil.TAN.d("自有 nativeGroup 图片逐个缓存完成，" + nativeInfo.getImage());
                        releaseImage(nativeInfo);
                        if (listener != null)
                        {
                            listener.onAdLoaded(nativeInfo);
                        }
                    }

                    @Override
                    public void onFailure(TaErrorCode errorCode)
                    {
                        AdLogUtil.TAN.d("自有 nativeGroup 图片缓存失败,errorCode:" + errorCode);
                        if (listener != null)
                        {
                            listener.onError(errorCode);
                        }
                    }
                });
            }
        } else
        {
            AdLogUtil.TAN.d("自有NativeGroup设置为全部缓存图片");
            // One request covers every image, so the listener gets either the whole list once or a
            // single onError.
            ImageCacheUtil.cacheNativeImages(placementId, 7, collectAllImages(taNativeInfoList), new ImageCacheUtil.Callback()
            {
                @Override
                public void onSuccess()
                {
                    AdLogUtil.TAN.d("自有 nativeGroup 图片缓存完成");
                    for (TaNativeInfo nativeInfo : taNativeInfoList)
                    {
                        releaseImage(nativeInfo);
                    }
                    if (listener != null)
                    {
                        listener.onAdLoaded(taNativeInfoList);
                    }
                }

                @Override
                public void onFailure(TaErrorCode errorCode)
                {
                    AdLogUtil.TAN.d("自有 nativeGroup 图片缓存失败,errorCode:" + errorCode);
                    if (listener != null)
                    {
                        listener.onError(errorCode);
                    }
                }

            });
        }
    }

    /**
     * Adds two entries per info, main image then icon, in list order; for example, three infos
     * give six entries. A null getter result is added as a null entry.
     */
    private List<TaNativeInfo.Image> collectAllImages(List<TaNativeInfo> nativeInfos)
    {
        List<TaNativeInfo.Image> images = new ArrayList<>();

        for (TaNativeInfo taNativeInfo : nativeInfos)
        {
            images.add(taNativeInfo.getImage());
            images.add(taNativeInfo.getIconImage());
        }

        return images;
    }

    /**
     * Same two-entry layout as collectAllImages, for one info.
     */
    private List<TaNativeInfo.Image> collectImages(TaNativeInfo nativeInfo)
    {
        List<TaNativeInfo.Image> images = new ArrayList<>();
        images.add(nativeInfo.getImage());
        images.add(nativeInfo.getIconImage());

        return images;
    }

    public void setAdItems(List<AdItem> adItems)
    {
        this.adItems = adItems;
    }

    public void setListener(TaListener listener)
    {
        this.listener = listener;
    }

    public void setPlacementId(String placementId)
    {
        this.placementId = placementId;
    }

    /**
     * The listener is cleared first so nothing is notified afterwards; once adItems is null,
     * findAdItem returns null, so later registerView calls bind nothing.
     */
    public void destroy()
    {
        // 释放广告监听器
        if (listener != null)
        {
            listener = null;
        }

        // 反注册操作
        unregisterAllViews();

        // 释放引用的广告对象
        if (adItems != null)
        {
            adItems.clear();
            adItems = null;
        }
        intercept = null;
        viewsByInfo.clear();

        AdLogUtil.TAN.d("自有NativeGroup destroy");
    }

    /**
     * Returns the first item whose cId equals the info's cId; it returns null when the info, the
     * item list or the cId is empty.
     */
    private AdItem findAdItem(TaNativeInfo info)
    {
        if (info == null)
            return null;
        String cId = info.getcId();
        if (adItems == null || adItems.isEmpty() || TextUtils.isEmpty(cId))
            return null;
        for (AdItem item : adItems)
        {
            if (item == null)
                continue;
            if (cId.equals(item.getcId()))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Every call reports the item's impression trackers and an analytics impression, even when
     * clickableViews is null. So the impression counts when the view is registered, and once per
     * registration.
     */
    @Override
    public void registerView(View view, List<View> clickableViews, TaNativeInfo info)
    {
        AdItem adItem = findAdItem(info);
        if (adItem == null)
        {
            if (listener != null)
            {
                listener.onError(TaErrorCode.REGISTER_VIEW_ERROR);
            }
            return;
        }

        if (adItem.getImptrackers() != null)
        {
            TrackingReporter.reportImpressions("", adItem.getImptrackers(), adItem.getCacheNum());
        }

        trackImpression(-1, adItem.getCacheNum());

        if (clickableViews == null)
            return;

        // 收集可点击view，并设置点击监听事件
        viewsByInfo.put(info, clickableViews);
        // Each view gets its own ClickListener bound to the matched item, while all TouchTrackers
        // write the shared downX/downY.
        for (View clickable : clickableViews)
        {
            // 绑定click事件
            clickable.setOnClickListener(new ClickListener(adItem));
            // 绑定touch事件，追踪事件
            clickable.setOnTouchListener(new TouchTracker());
        }
    }

    /**
     * Removes click and touch listeners from every registered view and empties the map; destroy
     * relies on this.
     */
    public void unregisterAllViews()
    {
        for (Map.Entry<TaNativeInfo, List<View>> entry : viewsByInfo.entrySet())
        {
            List<View> views = entry.getValue();
            if (views == null)
            {
                continue;
            }
            for (View view : views)
            {
                // 解除view的点击事件监听
                view.setOnClickListener(null);
                // 解除触摸监听
                view.setOnTouchListener(null);
            }
        }
        // 清除本地缓存数据
        viewsByInfo.clear();

        AdLogUtil.TAN.d("自有NativeGroup 反注册");
    }

    /**
     * Does nothing for an info that was never registered or was already unregistered.
     */
    @Override
    public void unregisterView(TaNativeInfo nativeInfo)
    {
        if (!viewsByInfo.containsKey(nativeInfo))
        {
            return;
        }
        List<View> clkViews = viewsByInfo.get(nativeInfo);
        if (clkViews != null && clkViews.size() > 0)
        {
            for (View view : clkViews)
            {
                view.setOnClickListener(null);
                view.setOnTouchListener(null);
            }
            // 清除本地缓存数据
            viewsByInfo.remove(nativeInfo);
            AdLogUtil.TAN.d("自有NativeGroup 反注册单个View");
        }

    }

    /**
     * The landing page opens before the click trackers, then the listener is told, then the
     * timestamp and analytics event are recorded. An exception is only logged and leaves
     * lastClickTime unchanged.
     */
    private class ClickListener implements View.OnClickListener
    {

        private AdItem adItem;

        ClickListener(AdItem adItem)
        {
            this.adItem = adItem;
        }

        @Override
        public void onClick(View v)
        {
            AdLogUtil.TAN.d("自有nativeGroup被点击");
            long now = System.currentTimeMillis();
            if (now - lastClickTime <= 2000)
            {
                return;
            }
            try
            {
                // 处理广告落地页
                openLanding(v.getContext(), adItem);

                // 上报广告点击
                if (adItem.getClkUrlsList() != null)
                {
                    TrackingReporter.reportClick("", adItem.getClkUrlsList(), adItem.getCacheNum(), downX, downY);
                }

                if (listener != null)
                {
                    listener.onAdClicked();
                }
                lastClickTime = now;
                trackClick();
            } catch (Exception e)
            {
                AdLogUtil.TAN.e(e.getMessage());
            }
        }
    }

    /**
     * Same role as in the single-image ad: it records the raw down position into the fields shared
     * by all items' clicks.
     */
    private class TouchTracker implements View.OnTouchListener
    {

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                default:
                    break;
            }
            // 防止click事件不被触发
            return false;
        }
    }

    public void setIntercept(@NonNull Intercept intercept)
    {
        this.intercept = intercept;
    }

    /**
     * A deeplink takes precedence and is given the landing URL as a second target; when both are
     * empty nothing opens.
     */
    private void openLanding(Context context, AdItem adItem)
    {
        if (adItem == null)
        {
            return;
        }
        if (context == null)
        {
            return;
        }
        if (!TextUtils.isEmpty(adItem.getDeeplink()))
        {
            AdHelper.openLandingUrl(context, placementId, adItem.getDeeplink(), adItem.getLanding_url(),
                    0, intercept, adItem.getWebview(), adItem, 7);
        } else if (!TextUtils.isEmpty(adItem.getLanding_url()))
        {
            AdHelper.handleLandingClick(context, placementId, adItem.getLanding_url(),
                    intercept, adItem.getWebview(), adItem, 7);
        }
    }

    /**
     * Joins the impression tracker URLs of every item in the group, not just the registered one,
     * with no separator; the result is an empty string when there are none.
     */
    private String impTrackUrls()
    {
        StringBuilder sb = new StringBuilder();
        if (adItems != null && adItems.size() > 0)
        {
            for (AdItem adItem : adItems)
            {
                if (adItem != null && adItem.getImptrackers() != null && adItem.getImptrackers().size() > 0)
                {
                    for (ImptrackersBean imptrackersBean : adItem.getImptrackers())
                    {
                        sb.append(imptrackersBean.getUrl());
                    }
                }
            }
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * Joins the click URLs of every item in the group with no separator, the same way impTrackUrls
     * does.
     */
    private String clickTrackUrls()
    {
        StringBuilder sb = new StringBuilder();
        if (adItems != null && adItems.size() > 0)
        {
            for (AdItem adItem : adItems)
            {
                if (adItem != null && adItem.getClkUrlsList() != null && adItem.getClkUrlsList().size() > 0)
                {
                    for (ClickUrlBean clickUrlBean : adItem.getClkUrlsList())
                    {
                        sb.append(clickUrlBean.getUrl());
                    }
                }
            }
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * registerView always passes -1 for render; cacheNum comes from the matched item.
     */
    private void trackImpression(int render, String cacheNum)
    {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_IMP)
                .track("imp", new TrackData()
                        .add("sdk_v", SdkUtil.getSdkVersion())
                        .add("pid", placementId)
                        .add("net_type", NetTypeUtil.getNetType())
                        .add("pkg", CoreUtil.getContext().getPackageName())
                        .add("ad_type", 7)
                        .add("render", render)
                        .add("cache_num", cacheNum)
                        .add("rid", "")
                        .add("track_url", impTrackUrls())
                        .add("rts", -1), Constants.ATHENA_TID_IMP);
    }

    private void trackClick()
    {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_CLICK)
                .track("click", new TrackData()
                        .add("sdk_v", SdkUtil.getSdkVersion())
                        .add("pid", placementId)
                        .add("net_type", NetTypeUtil.getNetType())
                        .add("pkg", CoreUtil.getContext().getPackageName())
                        .add("ad_type", 7)
                        .add("x", (int) downX)
                        .add("y", (int) downY)
                        .add("screen", (ScreenUtil.getWinWidth() + "*" + ScreenUtil.getWinHeight()))
                        .add("dpi", ScreenUtil.getDensityDpi() + "")
                        .add("rid", "")
                        .add("track_url", clickTrackUrls())
                        .add("rts", -1), Constants.ATHENA_TID_CLICK);
    }

    /**
     * Acts only when TanManager.isSsp() is true. It marks the main image as cached and drops its
     * drawable, clearing the drawable's callback first so it no longer refers to a view. The icon
     * image is left as is.
     */
    private void releaseImage(TaNativeInfo taNativeInfo)
    {
        if (!TanManager.isSsp())
        {
            return;
        }
        if (taNativeInfo == null)
        {
            return;
        }
        if (taNativeInfo.getImage() != null && taNativeInfo.getImage().getDrawable() != null)
        {
            taNativeInfo.getImage().setCached(true);
            taNativeInfo.getImage().getDrawable().setCallback(null);
            taNativeInfo.getImage().setDrawable(null);
        }
    }

    /**
     * 设置标志位
     */
    public void setFlags(int flags)
    {
        // Overwrites every bit; it must be called before loadAd, because the flags are read there.
        this.flags = flags;
    }

    private int flags;

    /**
     * 是否缓存图片
     */
    private static final int FLAG_CACHE_IMAGE = 0x01;
    /**
     * 是否逐个缓存图片，否则是全部缓存完成回调
     */
    private static final int FLAG_CACHE_IMAGE_ONE_BY_ONE = 0x02;

    private boolean hasFlag(int flag)
    {
        // True only when every bit of flag is set; for example, flags 0x03 gives true for 0x02,
        // while the default 0x01 gives false.
        return (this.flags & flag) == flag;
    }

}
