/*
 * Holds one banner's data in public fields with matching getters. There are no setters, so values
 * come from direct field writes or from deserialization. face and ad are nested beans.
 */
package com.evvinix.common.lib.bean;

/**
 * A home banner: type 1 opens a face, 3 a content page, 4 an ad link.
 */
public class BannerBean {
    public String id;
    public int type;
    public String title;
    public String imgUrl;
    public String contentUrl;
    public FaceBean face;
    public BannerAdBean ad;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public FaceBean getFace() {
        return face;
    }

    public BannerAdBean getAd() {
        return ad;
    }
}
