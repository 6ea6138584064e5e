/*
 * Debug logging switch: a static flag is read once, when the class loads, from the
 * debug.magic.log.enabled system property through reflection. logDebug writes to the debug log
 * under a "live_"-prefixed tag only while that flag is set.
 */
package com.evvinix.camera.magic.keep.utils;

import android.text.TextUtils;

public class Log {
    public static final boolean enabled;

    static {
        // 开关控制, 从 SystemProperties 读取, 默认为 false
        String v = "0";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            v = (String) clazz.getMethod("get", String.class, String.class)
                    .invoke(clazz, "debug.magic.log.enabled", "0");
        } catch (Exception e) {
            String msg = "getProperty exception: " + e;
            if (Log.enabled) {
                android.util.Log.e("live_Log", msg);
            }
        }
        // Only the exact string "1" turns logging on. A missing property, any other value or a
        // failed reflective call leaves it false for the life of the process.
        enabled = TextUtils.equals("1", v);
    }

    /**
     * debugMessage
     *
     * @param tag
     * @param text
     */
    public static void logDebug(String tag,String text) {
        if (enabled){
            android.util.Log.d("live_" + tag, text);
        }
    }
}
