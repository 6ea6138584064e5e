/*
 * Response holder for the home page: a code plus a Data block with four lists.
 */
package com.evvinix.common.lib.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page answer of the API: banners, icons, cameras (features) and wallpapers.
 */
public class MainDataBean {
    public int code;
    public Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The lists are initialized empty, so a Data built with new has no null lists. A
         * deserializer may still set them to null from its input.
         */
        public List<BannerBean> banners = new ArrayList<>();
        public List<IconsBean> icons = new ArrayList<>();
        public List<FaceBean> cameras = new ArrayList<>();
        public List<WallPaperBean> wallpapers = new ArrayList<>();

        public List<BannerBean> getBanners() {
            return banners;
        }

        public List<IconsBean> getIcons() {
            return icons;
        }

        public List<FaceBean> getCameras() {
            return cameras;
        }

        public List<WallPaperBean> getWallpapers() {
            return wallpapers;
        }
    }
}
