/*
 * Plain holder of a template category key and its title, with getters only.
 */
package com.evvinix.common.lib.bean;

/**
 * A template category.
 */
public class TempCategoryBean {
    public String category;
    public String title;

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }
}
