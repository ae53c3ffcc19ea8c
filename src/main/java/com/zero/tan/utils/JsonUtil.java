/*
 * Turns a parsed ad response (AdBean) into the SDK's Response model and offers a light check of
 * whether a string looks like JSON. convertToResponse copies the top-level ids, then walks every
 * seatbid and bid, building one AdItem per bid from its ext and native parts. fillNativeImage
 * sorts native image assets into icon, logo, main image or graphics. The image type comes from the
 * asset's own ext, or, when a request is given, from the request asset whose id matches. isJson
 * only inspects the first and last characters after trimming and does no parsing.
 */
package com.zero.tan.utils;

import android.text.TextUtils;

import com.zero.tan.constants.AdSource;
import com.zero.tan.constants.Assets;
import com.zero.tan.constants.Type;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.request.ImpBean;
import com.zero.tan.data.remote.bean.request.Request;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.BidBean;
import com.zero.tan.data.remote.bean.response.ExtBean;
import com.zero.tan.data.remote.bean.response.NativeBean;
import com.zero.tan.data.remote.bean.response.Response;
import com.zero.tan.data.remote.bean.response.SeatbidBean;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    /**
     * adBean must be non-null. request may be null, in which case native image types come from
     * the response assets themselves.
     */
    public static Response convertToResponse(AdBean adBean, Request request) {

        // One list collects the items of all seatbids, in seatbid order and then bid order.
        List<AdItem> adItems = new ArrayList<>();
        adItems.clear();

        Response response = new Response();
        // The response id comes from the bean's id, and a few lines below the request id comes
        // from bidid.
        response.setResponse_id(adBean.getId());
        response.setNbr(adBean.getNbr());
        response.setCustomdata(adBean.getCustomdata());
        response.setRequest_id(adBean.getBidid());

        // With no seatbid, the response still returns with an empty, non-null item list.
        if (null != adBean.getSeatbid() && !adBean.getSeatbid().isEmpty()) {
            List<SeatbidBean> seatbidBeans = adBean.getSeatbid();
            if (seatbidBeans.size() <= 0) {
                return response;
            }

            for (SeatbidBean seatbidBean : seatbidBeans) {
                // Null seatbids are skipped, and a seatbid with a null or empty bid list adds no
                // items.
                if (seatbidBean == null) {
                    continue;
                }
                if (null != seatbidBean.getBid() && !seatbidBean.getBid().isEmpty()) {
                    List<BidBean> bidBeans = seatbidBean.getBid();
                    for (BidBean bidBean : bidBeans) {
                        AdItem adItem = new AdItem();
                        adItem.setAdId(bidBean.getId());
                        adItem.setcId(bidBean.getCid());
                        // Every bid starts as ad type 1; a native part further down overrides this
                        // with NATIVE.
                        adItem.setAdType(1);
                        adItem.setIurl(bidBean.getIurl());
                        adItem.setW(bidBean.getW());
                        adItem.setH(bidBean.getH());
                        adItem.setPrice(bidBean.getPrice());
                        adItem.setAdm(bidBean.getAdm());

                        // Without an ext, the item keeps only the basic bid fields copied above.
                        if (null != bidBean.getExt()) {
                            //广告来源判断
                            ExtBean extBean = bidBean.getExt();
                            // Every source value, 1 and 4 included, ends up as AD_SELF.
                            switch (extBean.getSource()) {
                                case 1:
                                    adItem.setAdSource(AdSource.AD_SELF);
                                    break;
                                case 4:
                                    adItem.setAdSource(AdSource.AD_SELF);
                                default:
                                    adItem.setAdSource(AdSource.AD_SELF);
                                    break;
                            }

                            //设置素材类型
                            int mat_type = extBean.getMat_type();
                            // Only the four listed material types are kept; any other value is
                            // stored as MAT_UNKNOW.
                            switch (mat_type) {
                                case Type.MatType.MAT_IMAGE:
                                case Type.MatType.MAT_TEXT:
                                case Type.MatType.MAT_IMAGE_TEXT:
                                case Type.MatType.MAT_HTML:
                                    adItem.setMatType(mat_type);
                                    break;
                                default:
                                    adItem.setMatType(Type.MatType.MAT_UNKNOW);
                                    break;
                            }
                            adItem.setAdw(extBean.getAdw());
                            adItem.setAdh(extBean.getAdh());
                            adItem.setFill_url(extBean.getFill_url());
                            // The item's pu_url is filled from pb_url, and a few lines below its
                            // click list and call-to-action come from clicktrackers and button.
                            adItem.setPu_url(extBean.getPb_url());
                            adItem.setOffline_time(extBean.getOffline_time());
                            adItem.setImg_fill_type(extBean.getImg_fill_type());
                            adItem.setPlacementId(extBean.getPlacement_id());
                            adItem.setWaitTime(extBean.getWait_time());
                            adItem.setLanding_url(extBean.getLanding_url());
                            adItem.setThird_cache_url(extBean.getThird_cache_url());
                            adItem.setDeeplink(extBean.getDeeplink());
                            adItem.setDownloads(extBean.getDownloads());
                            adItem.setSponsored(extBean.getSponsored());
                            adItem.setRating(extBean.getRating());
                            adItem.setLikes(extBean.getLikes());
                            adItem.setWebview(extBean.getWebview());
                            adItem.setHtml_flag(extBean.getHtml_flag());
                            adItem.setAdmob_type(extBean.getAdmob_type());
                            // Trackers, click urls and the landing url set here can be replaced
                            // below when the bid also has a native part.
                            adItem.setImptrackers(extBean.getImptrackers());
                            adItem.setClkUrlsList(extBean.getClicktrackers());
                            adItem.setCallToAction(extBean.getButton());
                            adItem.setPkgs(extBean.getPkgs());
                            adItem.setPkgname(extBean.getPkgname());
                            adItem.setPkgver(extBean.getPkgver());
                            adItem.setPkgmd5(extBean.getPkgmd5());
                            adItem.setSkipUrl(extBean.getSkipUrl());
                            adItem.setStartTime(extBean.getStartTime());
                            adItem.setStartStatus(extBean.getStartStatus());
                        }
                        // The native part is read after ext, so its non-null imptrackers,
                        // non-empty link url and non-null link clicktrackers take the place of the
                        // ext values.
                        if (null != bidBean.getNativeBean()) {
                            adItem.setAdType(Type.AdType.NATIVE);//Native
                            NativeBean nativeBean = bidBean.getNativeBean();
                            adItem.setVer(nativeBean.getVer());
                            if (null != nativeBean.getImptrackers()) {
                                adItem.setImptrackers(nativeBean.getImptrackers());
                            }

                            if (null != nativeBean.getAssets()) {
                                adItem.setNatives(nativeBean.getAssets());
                            }
                            if (null != nativeBean.getLink()) {
                                // An empty link url leaves the ext landing url in place.
                                if (!TextUtils.isEmpty(nativeBean.getLink().getUrl())) {
                                    adItem.setLanding_url(nativeBean.getLink().getUrl());
                                }
                                if (null != nativeBean.getLink().getClicktrackers()) {
                                    adItem.setClkUrlsList(nativeBean.getLink().getClicktrackers());
                                }
                            }
                            // The assets are walked again here, after the whole list has already
                            // been stored on the item through setNatives.
                            if (null != nativeBean.getAssets() && !nativeBean.getAssets().isEmpty()) {
                                List<NativeBean.AssetsBean> assets = nativeBean.getAssets();
                                // Each asset is checked on its own for title, data and image, and
                                // a later asset of the same kind overwrites an earlier one.
                                for (NativeBean.AssetsBean assetsBean : assets) {
                                    // TEXT assets supply the title only when their title object is
                                    // non-null.
                                    if (null != assetsBean && assetsBean.getAssetType() == Assets.TEXT) {//设置文字
                                        if (null != assetsBean.getTitle()) {
                                            adItem.setTitle(assetsBean.getTitle().getText());
                                        }
                                    }
                                    if (null != assetsBean && assetsBean.getAssetType() == Assets.DATA) {
                                        if (null != assetsBean.getData()) {
                                            // Data whose ext type is DESC1 goes to data; any other
                                            // data, including data with no ext, goes to data2.
                                            if (assetsBean.getData().getExt() != null && assetsBean.getData().getExt().getType() == Type.DataType.DESC1) {
                                                adItem.setData(assetsBean.getData().getValue());
                                            } else {
                                                adItem.setData2(assetsBean.getData().getValue());
                                            }
                                        }
                                    }
                                    // Without a request, the image type is read from the response
                                    // asset's img ext, and assets lacking it are ignored for
                                    // images.
                                    if (null == request) {
                                        if (null != assetsBean && assetsBean.getImg() != null && assetsBean.getImg().getExt() != null) {
                                            int imageType = assetsBean.getImg().getExt().getType();
                                            fillNativeImage(imageType, adItem, assetsBean);
                                        }
                                    } else {
                                        if (null != request.getImp() && !request.getImp().isEmpty()) {
                                            // Every imp's native assets are searched, and each
                                            // request asset with an img and the same id as this
                                            // response asset applies its img type. For example, a
                                            // response asset with id 2, matched by request asset
                                            // id 2 whose img type is ICON, becomes the item's
                                            // icon.
                                            for (int i = 0; i < request.getImp().size(); i++) {
                                                ImpBean impBean = request.getImp().get(i);
                                                if (null != impBean) {
                                                    if (null != impBean.getNative()) {

                                                        if (null != impBean.getNative().getAssets() && !impBean.getNative().getAssets().isEmpty()) {

                                                            for (int j = 0; j < impBean.getNative().getAssets().size(); j++) {
                                                                com.zero.tan.data.remote.bean.request.NativeBean.AssetsBean requestAsset = impBean.getNative().getAssets().get(j);
                                                                if (null != requestAsset && null != requestAsset.getImg() && null != assetsBean) {
                                                                    if (requestAsset.getId() == assetsBean.getId()) {
                                                                        int imageType = requestAsset.getImg().getType();
                                                                        fillNativeImage(imageType, adItem, assetsBean);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The item is added whether or not ext or native data were present.
                        adItems.add(adItem);
                    }
                }
            }

        }
        // The list is set even when empty, so callers get an empty list rather than null.
        response.setAdItems(adItems);
        return response;
    }

    /**
     * Builds a new icon, logo, main image or graphics object from the asset's img url, width and
     * height, then sets it on the item; an unmatched type or a null img leaves the item unchanged.
     */
    private static void fillNativeImage(int imageType, AdItem adItem, NativeBean.AssetsBean assetsBean) {
        if (null != assetsBean.getImg()) {
            switch (imageType) {
                case Type.ImgType.ICON:
                    AdItem.Icon icon = new AdItem.Icon();
                    icon.setUrl(assetsBean.getImg().getUrl());
                    icon.setW(assetsBean.getImg().getW());
                    icon.setH(assetsBean.getImg().getH());
                    adItem.setIcon(icon);
                    break;
                case Type.ImgType.LOGO:
                    AdItem.Logo logo = new AdItem.Logo();
                    logo.setUrl(assetsBean.getImg().getUrl());
                    logo.setW(assetsBean.getImg().getW());
                    logo.setH(assetsBean.getImg().getH());
                    adItem.setLogo(logo);
                    break;
                case Type.ImgType.MAIN:
                    AdItem.Image image = new AdItem.Image();
                    image.setUrl(assetsBean.getImg().getUrl());
                    image.setW(assetsBean.getImg().getW());
                    image.setH(assetsBean.getImg().getH());
                    adItem.setImage(image);
                    break;
                case Type.ImgType.GRAPHICS:
                    AdItem.Graphics graphics = new AdItem.Graphics();
                    graphics.setUrl(assetsBean.getImg().getUrl());
                    graphics.setW(assetsBean.getImg().getW());
                    graphics.setH(assetsBean.getImg().getH());
                    adItem.setGraphics(graphics);
                    break;
            }
        }
    }

    /**
     * Result of the shape check in getJsonType.
     */
    public enum JSON_TYPE {
        JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
    }

    /**
     * 获取Json类型
     */
    private static JSON_TYPE getJsonType(String str) {
        // Null or empty input counts as an error.
        if (TextUtils.isEmpty(str)) {
            return JSON_TYPE.JSON_TYPE_ERROR;
        }
        // Trimming first lets surrounding whitespace pass, so "  {}" still counts as an object.
        String trimmed = str.trim();
        // Only the outer characters are checked, so "{ not json }" counts as an object and "[1,2]"
        // as an array.
        if (trimmed.startsWith("{") && trimmed.endsWith("}")) {
            return JSON_TYPE.JSON_TYPE_OBJECT;
        }
        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
            return JSON_TYPE.JSON_TYPE_ARRAY;
        }
        return JSON_TYPE.JSON_TYPE_ERROR;
    }

    /**
     * 判断字符串是否是json格式
     */
    public static boolean isJson(String result) {
        // Returns true for both object and array shapes, and false for everything else.
        JSON_TYPE jsonType = getJsonType(result);
        switch (jsonType) {
            case JSON_TYPE_OBJECT:
                return true;
            case JSON_TYPE_ARRAY:
                return true;
            default:
                return false;
        }
    }
}
