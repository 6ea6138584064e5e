/*
 * Mutable model of one template. Every field has a getter. Setters exist only for id, title and
 * the client-side fields, so the other server fields change only through direct field writes.
 */
package com.evvinix.common.lib.bean;

/**
 * A template: url is its picture or zip, effectUrl/effectThumbnail its effect. drawableId,
 * imageWidth/imageHeight, localPath, localExist and dwlProgress are set on the client.
 */
public class TemplateBean {
    public String id;
    public String faceId;
    public String category;
    public String title;
    public String url;
    public String effectUrl;
    public String effectThumbnail;
    public int costType;
    /**
     * Stays 0 until setImageWidth or setImageHeight is called.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * 0 means no drawable id has been set.
     */
    public int drawableId;
    public String localPath;
    public boolean localExist;
    /**
     * Starts at 0. The meaning of the value is left to whoever calls setDwlProgress.
     */
    public int dwlProgress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFaceId() {
        return faceId;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getEffectUrl() {
        return effectUrl;
    }

    public String getEffectThumbnail() {
        return effectThumbnail;
    }

    public int getCostType() {
        return costType;
    }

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

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean getLocalExist() {
        return localExist;
    }

    public void setLocalExist(boolean localExist) {
        this.localExist = localExist;
    }

    public int getDwlProgress() {
        return dwlProgress;
    }

    public void setDwlProgress(int dwlProgress) {
        this.dwlProgress = dwlProgress;
    }
}
