/*
 * Plain holder of a category key and its title, with getters only.
 */
package com.evvinix.common.lib.bean;

/**
 * A wallpaper category.
 */
public class CategoryBean {
    public String category;
    public String title;

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }
}
