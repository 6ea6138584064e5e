package com.evvinix.common.lib.bean;

/**
 * A home icon: type 1 opens a face, 2 a tab (tabIndex), 3 the mind tab, 4 an ad link.
 */
public class IconsBean {
    public String id;
    public int type;
    public String title;
    public String imgUrl;
    public int tabIndex;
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

    public int getTabIndex() {
        return tabIndex;
    }

    public FaceBean getFace() {
        return face;
    }

    public BannerAdBean getAd() {
        return ad;
    }
}
