// Stand-in for the outside library class com.zero.ta.common.bean.TaNativeInfo: one native ad as handed to the app.
package com.zero.ta.common.bean;

import android.graphics.drawable.Drawable;

public class TaNativeInfo {
    private int sequenceId;
    private String cId;
    private String pkgs;
    private String adCallToAction;
    private String title;
    private String description;
    private String description2;
    private String likes;
    private String sponsor;
    private String downloads;
    private String rating;
    private Image image;
    private Image iconImage;

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public void setPkgs(String pkgs) {
        this.pkgs = pkgs;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public void setAdCallToAction(String adCallToAction) {
        this.adCallToAction = adCallToAction;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getIconImage() {
        return iconImage;
    }

    public void setIconImage(Image iconImage) {
        this.iconImage = iconImage;
    }

    public static class Image {
        private String imgUrl;
        private int w;
        private int h;
        private Drawable drawable;
        private boolean cached;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setW(int w) {
            this.w = w;
        }

        public void setH(int h) {
            this.h = h;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public void setCached(boolean cached) {
            this.cached = cached;
        }
    }
}
