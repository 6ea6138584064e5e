package com.evvinix.scamera.render;

/** Shared setup of the camera renderers. */
public class RenderDrawerGroups {
    /**
     * Prefs keys (file "soft_file") of the beauty levels by level index; the same keys as
     * SoftenBeautyActivity.beautyKeys, which stores them.
     */
    public static final String[] BEAUTY_KEYS = {"small_face", "bright_white", "smooth_face", "big_eye", "beauty_all"};
}
