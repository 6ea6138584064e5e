package com.evvinix.scamera.render;

import com.evvinix.camera.magic.ui.camerabase.beauty.SoftenBeautyActivity;

/** Shared setup of the camera renderers. */
public class RenderDrawerGroups {
    /** Prefs keys (file "soft_file") of the beauty levels, by level index: the beauty camera's keys. */
    public static final String[] BEAUTY_KEYS = SoftenBeautyActivity.beautyKeys;
}
