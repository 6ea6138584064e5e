/*
 * Holds the title, text, small icon and tap Intent for a foreground notification. The getters turn
 * a null title or text into an empty string.
 */
package com.evvinix.camera.magic.keep.config;

import android.content.Intent;

import java.io.Serializable;

/**
 * 前台通知配置信息
 */
public class ForegroundNotification implements Serializable {

    /**
     * 通知标题
     */
    public String title;
    /**
     * 通知内容
     */
    public String text;
    /**
     * 通知图标
     */
    public int smallIcon;
    /**
     * 点击通知后跳转的 Activity
     */
    public Intent intent;

    public String getText() {
        if (text == null){
            return "";
        }
        return text;
    }

    public String getTitle() {
        if (title == null){
            return "";
        }
        return title;
    }

    public ForegroundNotification(String title, String text, int smallIcon, Intent intent) {
        this.title = title;
        this.text = text;
        this.smallIcon = smallIcon;
        this.intent = intent;
    }

    /**
     * Leaves title, text and intent null and smallIcon 0 until they are set.
     */
    public ForegroundNotification() {}
}
