/*
 * Turns server ad items into the native-ad model, routes a landing click to the right destination,
 * and records landing and store-jump analytics. buildNativeInfo is the single conversion point;
 * the two list and object wrappers only delegate to it. handleLandingClick chooses the route from
 * the URL shape first and the web-view flag second. It hands off to the browser, the in-app
 * exposure activity, the system download queue, the store package, or a caller-supplied Intercept.
 * openLandingUrl prefers a deep link and can fall back into handleLandingClick, which in turn may
 * call openLandingUrl with a direct-open type. Each route except the non-store-package Chrome
 * fallback logs through trackLanding with its own open-type code.
 */
package com.zero.tan.utils;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.transsion.athena.data.TrackData;
import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ToastUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.iad.core.R;
import com.zero.ta.common.activity.TAdExposureActivity;
import com.zero.ta.common.bean.InterceptInfo;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.Intercept;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.callback.RedirectCallback;
import com.zero.tan.data.remote.requests.RedirectResolver;
import com.zero.tan.constants.Constants;
import com.zero.tan.constants.Type;

import java.util.ArrayList;
import java.util.List;

public class AdHelper {

    /**
     * Copies each present field of the item into a new native info, leaving fields that are empty
     * or null at the model's defaults.
     */
    public static TaNativeInfo buildNativeInfo(AdItem info) {
        TaNativeInfo nativeInfo = new TaNativeInfo();
        TaNativeInfo.Image image = new TaNativeInfo.Image();
        TaNativeInfo.Image iconImage = new TaNativeInfo.Image();
        // A non-numeric or null ad id fails the Integer parse and becomes -1 instead of aborting
        // the whole conversion.
        try {
            nativeInfo.setSequenceId(Integer.valueOf(info.getAdId()));
        } catch (Exception e) {
            e.printStackTrace();
            nativeInfo.setSequenceId(-1);
        }
        nativeInfo.setcId(info.getcId());
        nativeInfo.setPkgs(info.getPkgs());
        if (!TextUtils.isEmpty(info.getCallToAction())) {
            nativeInfo.setAdCallToAction(info.getCallToAction());
        }
        // The flat image URL is used only for ad type 1; any other type skips it here.
        if (!TextUtils.isEmpty(info.getIurl()) && info.getAdType() == 1) {
            image.setImgUrl(info.getIurl());
            image.setW(info.getW());
            image.setH(info.getH());
            nativeInfo.setImage(image);
        }
        if (!TextUtils.isEmpty(info.getTitle())) {
            nativeInfo.setTitle(info.getTitle());
        }
        // Reuses the same Image object as the flat-URL step, so when both are present the
        // structured image's URL and size overwrite the earlier values.
        if (info.getImage() != null) {
            image.setImgUrl(info.getImage().getUrl());
            image.setW(info.getImage().getW());
            image.setH(info.getImage().getH());
            nativeInfo.setImage(image);
        }
        // The icon gets its own Image object so it never shares state with the main image.
        if (info.getIcon() != null) {
            iconImage.setImgUrl(info.getIcon().getUrl());
            iconImage.setW(info.getIcon().getW());
            iconImage.setH(info.getIcon().getH());
            nativeInfo.setIconImage(iconImage);
        }
        if (!TextUtils.isEmpty(info.getData())) {
            nativeInfo.setDescription(info.getData());
        }
        if (!TextUtils.isEmpty(info.getData2())) {
            nativeInfo.setDescription2(info.getData2());
        }
        if (!TextUtils.isEmpty(info.getLikes())) {
            nativeInfo.setLikes(info.getLikes());
        }
        if (!TextUtils.isEmpty(info.getSponsored())) {
            nativeInfo.setSponsor(info.getSponsored());
        }
        if (!TextUtils.isEmpty(info.getDownloads())) {
            nativeInfo.setDownloads(info.getDownloads());
        }
        if (!TextUtils.isEmpty(info.getRating())) {
            nativeInfo.setRating(info.getRating());
        }

        return nativeInfo;
    }

    /**
     * Converts item by item in list order; an empty input yields an empty list.
     */
    public static List<TaNativeInfo> toNativeInfoList(List<AdItem> list) {
        List<TaNativeInfo> natives = new ArrayList<>();
        for (AdItem item : list) {
            natives.add(buildNativeInfo(item));
        }
        return natives;
    }

    /**
     * Returns null for null or for any object that is not an AdItem, so callers must check the
     * result.
     */
    public static TaNativeInfo toNativeInfo(Object adInfo) {
        if (adInfo != null && adInfo instanceof AdItem) {
            return buildNativeInfo((AdItem) adInfo);
        }
        return null;
    }

    /**
     * Flags 0 request only the basic package info; a missing package surfaces as
     * NameNotFoundException and maps to false.
     */
    public static boolean isChromeInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.android.chrome", 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * Routing order matters: a predownload prefix is checked before the scheme, and an .apk suffix
     * is checked before openType. Only http and https URLs reach the web-view flags; everything
     * else is logged and dropped.
     */
    public static void handleLandingClick(Context context, String placementId, String targetUrl, final Intercept intercept, final int openType, AdItem item, final int adType) {
        if (!TextUtils.isEmpty(targetUrl)) {
            AdLogUtil.TAN.d("landingUrl is:=" + targetUrl);

            if (isPredownloadUrl(targetUrl)) {
                // Both the intercept and the item are needed because the InterceptInfo is built
                // from the item's package fields plus the URL with its prefix stripped.
                if (intercept != null && item != null) {
                    trackLanding(placementId, adType, 6, targetUrl);
                    intercept.onClickIntercept(new InterceptInfo(item.getPkgname(), item.getPkgver(), item.getPkgmd5(), getPredownloadTarget(targetUrl)));
                } else {
                    AdLogUtil.TAN.d("intercept or is adItem null");
                }
            } else if (targetUrl.startsWith("http://") || targetUrl.startsWith("https://")) {
                // Any http(s) URL ending in .apk is downloaded directly, whatever the requested
                // openType.
                if (targetUrl.endsWith(".apk")) {
                    trackLanding(placementId, adType, 7, targetUrl);
                    AdLogUtil.TAN.d("targetUrl is apk file download with self downloadManager");
                    downloadApk(context, targetUrl);
                } else if (openType == Type.WebViewFlag.WEBVIEW_CHROME) {
                    if (isChromeInstalled(context)) {
                        trackLanding(placementId, adType, 1, targetUrl);
                        openInChrome(context, targetUrl);
                    } else {
                        // Passing open type 1 with an empty deep link makes openLandingUrl start a
                        // plain view intent right away, so this fallback cannot loop back here.
                        openLandingUrl(context, placementId, "", targetUrl, 1, intercept, openType, null, adType);
                    }
                } else if (openType == Type.WebViewFlag.WEBVIEW_SELF) {
                    // The exposure activity reads these extras. This branch and the deep-link
                    // branch dereference item, unlike the predownload branch, which checks it
                    // first.
                    trackLanding(placementId, adType, 3, targetUrl);
                    Intent i = new Intent(context, TAdExposureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", targetUrl);
                    bundle.putInt("webViewFlag", openType);
                    bundle.putString("cId", item.getcId());
                    bundle.putInt("adType", item.getAdType());
                    bundle.putString("placementId", placementId);
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else if (openType == Type.WebViewFlag.WEBVIEW_DEEPLINK) {
                    trackLanding(placementId, adType, 3, targetUrl);
                    Intent i = new Intent(context, TAdExposureActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", targetUrl);
                    bundle.putInt("webViewFlag", openType);
                    bundle.putString("cId", item.getcId());
                    bundle.putInt("adType", item.getAdType());
                    bundle.putString("placementId", placementId);
                    i.putExtras(bundle);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else if (openType == Type.WebViewFlag.OPEN_GOOGLE_PLAY) {
                    trackLanding(placementId, adType, 5, targetUrl);
                    // Launching the store app first is best effort: any failure, including one
                    // from launchPackage, is printed and the redirect resolution still runs.
                    try {
                        launchPackage(context, "com.android.vending");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // resolve the final url, then open it in Google Play
                    new RedirectResolver().resolveAsync(targetUrl, new RedirectCallback() {
                        // Runs once the redirect chain resolves. It opens the final URL pinned to
                        // the store package, then records the jump with that final URL rather than
                        // the original one.
                        @Override
                        public void onRedirectResolved(String url) {
                            AdLogUtil.TAN.d("直接打开Play最终Url:" + url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setPackage("com.android.vending");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            trackClickToGp(placementId, url, adType);
                        }
                    });
                } else {
                    // Any other flag value only logs, so nothing opens and nothing is tracked.
                    AdLogUtil.TAN.d("webView flag is not in {1,2,3}");
                }
            } else {
                // Reached for non-empty URLs that are neither predownload-prefixed nor http(s);
                // only a log entry is written.
                AdLogUtil.TAN.d(context.getResources().getString(R.string.valid_url));
            }
        } else {
            AdLogUtil.TAN.e("landingUrl is empty");
        }
    }

    /**
     * Enqueues the download with the system DownloadManager and returns without waiting. The
     * download is refused with a toast unless external storage reports the mounted state.
     */
    public static void downloadApk(Context context, String targetUrl) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (!TextUtils.isEmpty(targetUrl)) {
                String[] strings = targetUrl.split("/");
                if (strings.length > 0) {
                    String targetName = strings[strings.length - 1];
                    AdLogUtil.TAN.e("targetName is:=" + targetName);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(targetUrl));
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saves into the app-specific external Downloads directory, and the
                    // notification stays visible after the download completes.
                    request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, targetName);
                    request.setTitle(targetName);
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    manager.enqueue(request);
                } else {
                    AdLogUtil.TAN.e("targetUrl is illegal");
                }
            } else {
                AdLogUtil.TAN.e("targetUrl is null or empty");
            }
        } else {
            ToastUtil.showToast("external storage is needed");
        }
    }

    /**
     * The deep link wins over the landing URL when it is non-empty. Tracking always records
     * landingUrl, even when the deep link is what gets opened.
     */
    public static void openLandingUrl(Context ctx, String pid, String deepLink, String landingUrl, final int openType, final Intercept intercept, final int webViewOpenType, AdItem item, int adType) {
        String url = "";
        if (!TextUtils.isEmpty(deepLink)) {
            url = deepLink;
        } else {
            url = landingUrl;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Open type 0 first checks that some activity can handle the view intent. The intent must
        // both appear in the query results and resolve under MATCH_DEFAULT_ONLY.
        if (openType == 0) {
            PackageManager manager = ctx.getPackageManager();
            if (manager.queryIntentActivities(intent, 0).size() > 0 && manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                trackLanding(pid, adType, 1, landingUrl);
                ctx.startActivity(intent);
            } else {
                // An unresolvable link falls back to routing the landing URL by its web-view flag.
                // If landingUrl is empty, handleLandingClick only logs.
                handleLandingClick(ctx, pid, landingUrl, intercept, webViewOpenType, item, adType);
            }
        } else {
            // Any non-zero open type starts the intent without checking for a handler first.
            trackLanding(pid, adType, 1, landingUrl);
            ctx.startActivity(intent);
        }
    }

    /**
     * Pins the view intent to the browser package, so callers check isChromeInstalled before
     * calling this.
     */
    public static void openInChrome(Context context, String targetUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
        intent.setPackage("com.android.chrome");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the package's launcher activity through an explicit component. It returns quietly if
     * the package is not installed.
     */
    private static void launchPackage(Context context, String packageName) {
        PackageInfo pi;
        // get package's info or return if not exist
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            pi = null;
            e.printStackTrace();
        }
        if (pi == null) {
            return;
        }


        // search package's launch activity and start it
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pi.packageName);
        // The first matching launcher activity supplies the package and class for the explicit
        // start intent built below.
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo ri = apps.iterator().next();
        if (ri != null) {
            String resPackageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;

            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(resPackageName, className);

            startIntent.setComponent(cn);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        }
    }

    /**
     * Null or empty input is not treated as predownload.
     */
    public static boolean isPredownloadUrl(String landUrl) {
        if (!TextUtils.isEmpty(landUrl) && landUrl.startsWith("predownload-")) {
            return true;
        }
        return false;
    }

    public static String getPredownloadTarget(String landUrl) {
        String target = "";
        if (!TextUtils.isEmpty(landUrl)) {
            // Skips the 12-character "predownload-" prefix: for example, "predownload-abc" becomes
            // "abc".
            target = landUrl.substring(12);
        }
        return target;
    }

    /**
     * The default value is returned only for a null drawable. Otherwise the width comes from the
     * backing bitmap when one exists, or else from the intrinsic width.
     */
    public static int getDrawableWidth(Drawable resource, int defaultValue) {
        int resourceWidth;
        if (resource == null) {
            return defaultValue;
        } else if (resource instanceof BitmapDrawable && ((BitmapDrawable) resource).getBitmap() != null) {
            resourceWidth = ((BitmapDrawable) resource).getBitmap().getWidth();
            AdLogUtil.TAN.d("BitmapDrawable width:=" + resourceWidth);
            // Non-positive widths are clamped to 0, not to defaultValue.
            resourceWidth = resourceWidth > 0 ? resourceWidth : 0;
        } else {
            // Drawables without an intrinsic size report -1 here, which the clamp below turns into
            // 0.
            resourceWidth = resource.getIntrinsicWidth();
            AdLogUtil.TAN.d("GifDrawable width:=" + resourceWidth);
            resourceWidth = resourceWidth > 0 ? resourceWidth : 0;
        }
        return resourceWidth;
    }

    /**
     * Mirrors getDrawableWidth for height: null gives defaultValue, and any non-positive measured
     * height becomes 0.
     */
    public static int getDrawableHeight(Drawable resource, int defaultValue) {
        int resourceHeight;
        if (resource == null) {
            return defaultValue;
        } else if (resource instanceof BitmapDrawable && ((BitmapDrawable) resource).getBitmap() != null) {
            resourceHeight = ((BitmapDrawable) resource).getBitmap().getHeight();
            AdLogUtil.TAN.d("BitmapDrawable height:=" + resourceHeight);
            resourceHeight = resourceHeight > 0 ? resourceHeight : 0;
        } else {
            resourceHeight = resource.getIntrinsicHeight();
            AdLogUtil.TAN.d("GifDrawable height:=" + resourceHeight);
            resourceHeight = resourceHeight > 0 ? resourceHeight : 0;
        }
        return resourceHeight;
    }

    /**
     * True when the item is non-null and has either a deep link or a landing URL that is not
     * empty.
     */
    public static boolean hasLandingTarget(AdItem item) {
        if (item != null && (!TextUtils.isEmpty(item.getDeeplink()) || !TextUtils.isEmpty(item.getLanding_url()))) {
            return true;
        }
        return false;
    }

    /**
     * Sends one "landing" event. The rid and land_url fields are always empty and during is always
     * -1. The package name is read from CoreUtil's context on every call.
     */
    public static void trackLanding(String placementId, int adType, int openType, String url) {
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_LANDING).track("landing",
                new TrackData()
                        .add("sdk_v", SdkUtil.getSdkVersion())
                        .add("pid", placementId)
                        .add("net_type", NetTypeUtil.getNetType())
                        .add("rid", "")
                        .add("pkg", CoreUtil.getContext().getPackageName())
                        .add("ad_type", adType)
                        .add("url", url)
                        .add("during", -1)
                        .add("open_type", openType)
                        .add("land_url", ""), Constants.ATHENA_TID_LANDING);
    }

    /**
     * Sends the store-jump event with the resolved URL. It carries the same base fields as
     * trackLanding, minus during, open_type and land_url.
     */
    public static void trackClickToGp(String placementId, String url, int adType) {
        AdLogUtil.TAN.d("跳转gp埋点");
        AthenaAnalytics.getInstance(Constants.ATHENA_TID_TO_GP).track("click_to_gp",
                new TrackData()
                        .add("sdk_v", SdkUtil.getSdkVersion())
                        .add("pid", placementId)
                        .add("net_type", NetTypeUtil.getNetType())
                        .add("rid", "")
                        .add("pkg", CoreUtil.getContext().getPackageName())
                        .add("ad_type", adType)
                        .add("url", url), Constants.ATHENA_TID_TO_GP);
    }
}
