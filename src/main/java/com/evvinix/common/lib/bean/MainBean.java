/*
 * One row of the home list. The four lists start empty rather than null, so readers can iterate
 * any of them without a null check. The getters return the live lists, so adding through a getter
 * changes the bean itself.
 */
package com.evvinix.common.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the home list, built by CommonViewModel.buildMainList; itemType picks the row layout.
 */
public class MainBean {
    public int itemType;
    public String title;
    public ArrayList<BannerBean> bannerBeans = new ArrayList<>();
    public ArrayList<IconsBean> iconsBeans = new ArrayList<>();
    public ArrayList<FaceBean> faceBeans = new ArrayList<>();
    public ArrayList<WallPaperBean> wallPaperBeans = new ArrayList<>();

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BannerBean> getBannerBeans() {
        return bannerBeans;
    }

    public List<IconsBean> getIconsBeans() {
        return iconsBeans;
    }

    public List<FaceBean> getFaceBeans() {
        return faceBeans;
    }

    public List<WallPaperBean> getWallPaperBeans() {
        return wallPaperBeans;
    }
}
