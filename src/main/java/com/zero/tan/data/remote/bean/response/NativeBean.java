/*
 * Models a native ad response: a click link with its trackers, a version string, a JS tracker
 * string, a list of assets and a list of impression trackers, all as plain mutable fields.
 * AssetsBean also records which kind of content each asset holds: its img, title and data setters
 * each set assetType when given a non-null value, so the kind follows the last non-null content
 * setter called. The toString methods nest, printing the link and every asset through their own
 * toString.
 */
package com.zero.tan.data.remote.bean.response;

import com.transsion.json.annotations.TserializedName;
import com.zero.tan.constants.Assets;

import java.io.Serializable;
import java.util.List;

public class NativeBean {

    private LinkBean link;

    private String ver;

    private String jstracker;

    /**
     * Keyed as "assets"; the getter returns the stored list itself, which is null until set.
     */
    @TserializedName(name = "assets")
    private List<AssetsBean> assets;

    @TserializedName(name = "imptrackers")
    private List<ImptrackersBean> imptrackers;

    public String getJstracker() {
        return jstracker;
    }

    public void setJstracker(String jstracker) {
        this.jstracker = jstracker;
    }

    public LinkBean getLink() {
        return link;
    }

    public void setLink(LinkBean link) {
        this.link = link;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public List<AssetsBean> getAssets() {
        return assets;
    }

    public void setAssets(List<AssetsBean> assets) {
        this.assets = assets;
    }

    public List<ImptrackersBean> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(List<ImptrackersBean> imptrackers) {
        this.imptrackers = imptrackers;
    }

    /**
     * Holds the click target URL together with its click tracker list, both plain fields with no
     * checks.
     */
    public static class LinkBean {

        private String url;
        private List<ClickUrlBean> clicktrackers;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<ClickUrlBean> getClicktrackers() {
            return clicktrackers;
        }

        public void setClicktrackers(List<ClickUrlBean> clicktrackers) {
            this.clicktrackers = clicktrackers;
        }

        @Override
        public String toString() {
            return "LinkBean{" +
                    "url='" + url + '\'' +
                    ", clicktrackers=" + clicktrackers +
                    '}';
        }
    }


    /**
     * Implements Serializable, unlike NativeBean and LinkBean.
     */
    public static class AssetsBean implements Serializable {

        private ImgBean img;
        private int id;
        private TitleBean title;
        private DataBean data;
        private int required;


        /**
         * Not filled as content itself; it changes only through setImg, setTitle, setData or
         * setAssetType. Example: setImg(x) then setTitle(y) leaves TEXT, and a later setData(null)
         * keeps TEXT.
         */
        private Assets assetType;

        public ImgBean getImg() {
            return img;
        }

        public void setImg(ImgBean img) {
            this.img = img;
            // A null image leaves assetType as it was, so clearing img does not clear the type.
            if (this.img != null) {
                assetType = Assets.IMG;
            }
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public TitleBean getTitle() {
            return title;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
            if (this.title != null) {
                assetType = Assets.TEXT;
            }
        }

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
            if (this.data != null) {
                assetType = Assets.DATA;
            }
        }

        public int getRequired() {
            return required;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public Assets getAssetType() {
            return assetType;
        }

        /**
         * Overrides whatever the content setters chose, and a later non-null setImg, setTitle or
         * setData overwrites it again.
         */
        public void setAssetType(Assets assetType) {
            this.assetType = assetType;
        }

        @Override
        public String toString() {
            return "AssetsBean{" +
                    "img=" + img +
                    ", id=" + id +
                    ", title=" + title +
                    ", data=" + data +
                    ", required=" + required +
                    ", assetType=" + assetType +
                    '}';
        }
    }


    @Override
    public String toString() {
        return "NativeBean{" +
                "link=" + link +
                ", ver='" + ver + '\'' +
                ", jstracker='" + jstracker + '\'' +
                ", assets=" + assets +
                ", imptrackers=" + imptrackers +
                '}';
    }
}
