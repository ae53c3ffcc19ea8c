/*
 * Assembles an ad request for one placement: a SHA-1 id, app and device descriptions, a single
 * impression and regulation flags. The two convenience builders narrow down to buildRequest,
 * filling missing values with one ad and zero size. buildRequest fills a fresh Request on each
 * call and keeps it in the request field. Impression and banner ids come from static counters
 * shared by all instances. Native asset ids come from a per-instance counter that keeps rising
 * across calls.
 */
package com.zero.tan.data.remote;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.AppUtil;
import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.ScreenUtil;
import com.zero.ta.common.util.DeviceUtil;
import com.zero.ta.common.util.UserAgentUtil;
import com.zero.tan.config.TanManager;
import com.zero.tan.constants.Type;
import com.zero.tan.data.remote.bean.request.AppBean;
import com.zero.tan.data.remote.bean.request.DeviceBean;
import com.zero.tan.data.remote.bean.request.ExtBean;
import com.zero.tan.data.remote.bean.request.GPSTracker;
import com.zero.tan.data.remote.bean.request.ImpBean;
import com.zero.tan.data.remote.bean.request.NativeBean;
import com.zero.tan.data.remote.bean.request.RegsBean;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.utils.AdNetStatus;
import com.zero.tan.utils.SdkUtil;

import java.util.ArrayList;
import java.util.List;

public class RequestBuilder {

    /**
     * Holds the last built request; it is replaced on every buildRequest call.
     */
    private Request request;

    /**
     * These static counters are shared by every builder, incremented before use and never reset,
     * so ids run "1", "2" and so on for the life of the process.
     */
    private static int impIndex = 0;
    private static int bannerIndex = 0;

    /**
     * This counter is per instance and never reset. A second native request from the same builder
     * therefore numbers its six assets 7 to 12.
     */
    private int assetIndex = 0;


    /**
     * Asks for one ad with width and height both 0.
     */
    public Request buildRequestForType(String placementId, int adType) {
        return buildRequestForAds(placementId, adType, 1);
    }

    public Request buildRequestForAds(String placementId, int adType, int ads) {
        return buildRequest(placementId, adType, ads, 0, 0);
    }

    public Request buildRequest(String placementId, int adType, int ads, int width, int height) {

        String gaid = DeviceInfo.getGAId();
        String androidId = DeviceInfo.getAndroidID();
        long now = System.currentTimeMillis();
        // The source string joins the Android id, GAID, placement and current milliseconds before
        // SHA-1 hashing. Two requests for the same placement on the same device within the same
        // millisecond get the same id.
        String source = androidId + gaid + placementId + now;

        request = new Request();
        request.setId(EncoderUtil.EncoderByAlgorithm(source, "SHA-1"));
        request.setApp(buildAppBean());
        request.setDevice(buildDeviceBean());
        request.setImp(buildImpList(placementId, adType, ads, width, height));
        request.setRegs(buildRegsBean());
        request.setTest(0);
        request.setExt(new ExtBean());

        return request;
    }

    private AppBean buildAppBean() {
        AppBean appBean = new AppBean();
        appBean.setId(TanManager.getAppid());
        appBean.setName(AppUtil.getAppName());
        appBean.setBundle(AppUtil.getPkgName());

        AppBean.Ext appExt = new AppBean.Ext();

        appExt.setSdk_version(SdkUtil.getSdkVersion());
        appExt.setSdk_type("");

        appBean.setExt(appExt);
        return appBean;
    }

    private DeviceBean buildDeviceBean() {
        DeviceBean deviceBean = new DeviceBean();

        // Prefers the IMSI and falls back to the SIM operator when the IMSI is null or empty.
        if (!TextUtils.isEmpty(DeviceInfo.getIMSI())) {
            deviceBean.setCccode(DeviceInfo.getIMSI());
        } else {
            deviceBean.setCccode(DeviceInfo.getSimOperator());
        }
        deviceBean.setDidmd5(DeviceUtil.getUniqueID());
        // Device type is 2 for pads and 1 for everything else.
        deviceBean.setDevicetype(DeviceInfo.isPad() ? 2 : 1);
        deviceBean.setMake(Build.MANUFACTURER);
        deviceBean.setModel(Build.MODEL);
        deviceBean.setIfa(DeviceInfo.getIMEI());
        deviceBean.setW(ScreenUtil.getWinWidth());
        deviceBean.setH(ScreenUtil.getWinHeight());
        deviceBean.setLanguage(DeviceUtil.getLocale());
        deviceBean.setOs("Android");
        deviceBean.setOsv(Build.VERSION.RELEASE);
        deviceBean.setPpi(ScreenUtil.getDensityDpi());
        // Divides by DENSITY_MEDIUM (160), so a 480 dpi screen gives a ratio of 3.
        deviceBean.setPxratio(ScreenUtil.getDensityDpi() / DisplayMetrics.DENSITY_MEDIUM);
        deviceBean.setUa(UserAgentUtil.getUserAgent());
        deviceBean.setConnectiontype(AdNetStatus.getNetworkCode());

        DeviceBean.Geo geo = new DeviceBean.Geo();
        // A new GPSTracker is made for each request, and its coordinates are cast to float.
        GPSTracker tracker = new GPSTracker();
        geo.setLat((float) tracker.getLatitude());
        geo.setLon((float) tracker.getLongitude());
        geo.setCity(tracker.getLocality());
        geo.setCountry(tracker.getCountryCode());
        geo.setRegion(tracker.getAdminArea());
        geo.setAccuracy(tracker.getAccu());
        geo.setType(tracker.getType());
        deviceBean.setGeo(geo);

        DeviceBean.Ext deviceExt = new DeviceBean.Ext();

        deviceExt.setBundle(Build.BRAND);
        deviceExt.setBrand(Build.BRAND);
        deviceExt.setAndroid_id(DeviceInfo.getAndroidID());
        deviceExt.setGaid(DeviceInfo.getGAId());
        deviceExt.setOrientation(ScreenUtil.getScreenOrientation());
        deviceExt.setLocale(DeviceUtil.getLocaleString());
        deviceBean.setExt(deviceExt);
        return deviceBean;
    }

    private List<ImpBean> buildImpList(String placementId, int adType, int ads, int width, int height) {
        // The list always holds exactly one impression.
        List<ImpBean> impList = new ArrayList();

        ImpBean impBean = new ImpBean();

        impBean.setId(String.valueOf(++impIndex));

        // For any type other than the four handled cases, the impression has neither banner nor
        // native object, only the ext below.
        switch (adType) {
            case Type.AdType.BANNER:
            case Type.AdType.INTERSTITIAL: {
                ImpBean.Banner banner = new ImpBean.Banner();
                banner.setId(String.valueOf(++bannerIndex));
                impBean.setBanner(banner);
                break;
            }
            case Type.AdType.NATIVE:
            case Type.AdType.SPLASH_NATIVE: {
                NativeBean nativeBean = new NativeBean();
                nativeBean.setVer("1.1");
                nativeBean.setAssets(buildAssetList(adType));
                impBean.setNative(nativeBean);
                break;
            }
        }

        // Size is 0 by 0 when the request came through buildRequestForType or buildRequestForAds.
        ImpBean.Ext impExt = new ImpBean.Ext();
        impExt.setSlot_id(placementId);
        impExt.setAds(ads);
        impExt.setAd_type(adType);
        impExt.setAdw(width);
        impExt.setAdh(height);

        impBean.setExt(impExt);

        impList.add(impBean);

        return impList;
    }


    private List<NativeBean.AssetsBean> buildAssetList(int adType) {
        List<NativeBean.AssetsBean> assetsList = new ArrayList<>();

        switch (adType) {
            case Type.AdType.NATIVE:
            case Type.AdType.SPLASH_NATIVE:
                // Asset order is fixed: ICON, MAIN and GRAPHICS images, then a title, then DESC1
                // and DESC2 data. On a builder's first call these get ids 1 to 6.
                assetsList.add(buildImgAsset(Type.ImgType.ICON));
                assetsList.add(buildImgAsset(Type.ImgType.MAIN));
                assetsList.add(buildImgAsset(Type.ImgType.GRAPHICS));
                assetsList.add(buildTitleAsset());
                assetsList.add(buildDataAsset(Type.DataType.DESC1));
                assetsList.add(buildDataAsset(Type.DataType.DESC2));
                break;
            // This default is not reached from buildImpList, which calls this method only for the
            // native types.
            default:
        }

        return assetsList;
    }

    private NativeBean.AssetsBean buildImgAsset(int type) {
        NativeBean.AssetsBean bean = new NativeBean.AssetsBean();
        // Every asset is marked required, and its id is the next value of the per-instance
        // counter.
        bean.setId(++assetIndex);
        bean.setRequired(1);
        NativeBean.AssetsBean.ImgBean imgBean = new NativeBean.AssetsBean.ImgBean();
        imgBean.setType(type);
        bean.setImg(imgBean);
        return bean;
    }

    private NativeBean.AssetsBean buildTitleAsset() {
        NativeBean.AssetsBean bean = new NativeBean.AssetsBean();
        bean.setId(++assetIndex);
        bean.setRequired(1);
        NativeBean.AssetsBean.TitleBean titleBean = new NativeBean.AssetsBean.TitleBean();
        bean.setTitle(titleBean);
        return bean;
    }

    private NativeBean.AssetsBean buildDataAsset(int type) {
        NativeBean.AssetsBean bean = new NativeBean.AssetsBean();
        bean.setId(++assetIndex);
        bean.setRequired(1);
        NativeBean.AssetsBean.DataBean dataBean = new NativeBean.AssetsBean.DataBean();
        dataBean.setType(type);
        bean.setData(dataBean);
        return bean;
    }

    private RegsBean buildRegsBean() {
        RegsBean regsBean = new RegsBean();
        // COPPA is set to 1 on every request.
        regsBean.setCoppa(1);
        return regsBean;
    }

}
