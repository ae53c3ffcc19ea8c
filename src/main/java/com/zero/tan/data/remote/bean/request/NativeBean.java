/*
 * Describes the native object of a request impression: a version string and the list of assets the
 * request asks for. Each asset has an id, a required flag and one of an image, title or data part.
 * Only the asset list, the asset id and the image type can be read back, so code can find an asset
 * by id or image type after the list is built.
 */
package com.zero.tan.data.remote.bean.request;

import java.util.List;

/**
 * Native object of a request impression: version and the asked-for assets.
 */
public class NativeBean {

    private String ver;
    /**
     * Null until setAssets is called; the list is kept as given, not copied.
     */
    private List<AssetsBean> assets;

    public void setVer(String ver) {
        this.ver = ver;
    }

    public List<AssetsBean> getAssets() {
        return assets;
    }

    public void setAssets(List<AssetsBean> assets) {
        this.assets = assets;
    }

    public static class AssetsBean {

        private int id;
        private int required;
        private ImgBean img;
        private TitleBean title;
        private DataBean data;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public ImgBean getImg() {
            return img;
        }

        public void setImg(ImgBean img) {
            this.img = img;
        }

        public void setTitle(TitleBean title) {
            this.title = title;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public static class ImgBean {

            private int type;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        /**
         * TitleBean has no fields, so a title asset carries an empty title object.
         */
        public static class TitleBean {

        }

        public static class DataBean {

            private int type;

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
