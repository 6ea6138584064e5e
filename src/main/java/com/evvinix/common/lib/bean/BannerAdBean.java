package com.evvinix.common.lib.bean;

/**
 * The ad link of a banner or icon: a title and a page address.
 */
public class BannerAdBean {
    public String title;
    public String dplnk;

    public String getTitle() {
        return title;
    }

    public String getDplnk() {
        return dplnk;
    }
}
