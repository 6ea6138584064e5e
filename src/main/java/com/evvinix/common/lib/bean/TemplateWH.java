/*
 * Mutable pair of a template image's width and height, each with a getter and setter. Both start
 * at 0.
 */
package com.evvinix.common.lib.bean;

/**
 * The cached size of a template image.
 */
public class TemplateWH {
    public int imageWidth;
    public int imageHeight;

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
