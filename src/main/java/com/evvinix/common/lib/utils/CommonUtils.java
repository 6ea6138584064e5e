/*
 * Static helpers for app-wide lookups: the Application object obtained through reflection and then
 * cached, string meta-data from the package manifest, stored settings read through SPUtil, and
 * float pairs parsed from text. isInProtectPeriod combines these, checking a stored first-init
 * time and the channel meta-data entry against the current clock.
 */
package com.evvinix.common.lib.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommonUtils {
    /**
     * Cached by getApplication.
     */
    public static Application application;
    /**
     * 90 seconds, expressed in milliseconds.
     */
    public static int defaultTimeoutMillis = 90 * 1000;

    /*
     通过反射调用 ActivityThread.currentApplication() 获取 Application
     */
    public static Application getApplication() {
        // If the reflective call fails, the trace is printed and application stays null, so the
        // next call tries the lookup again.
        if (application == null) {
            try {
                Class activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentApplication");
                application = (Application) method.invoke(null, (Object[]) null);
            } catch (IllegalAccessException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return application;
    }

    /**
     * Returns null for a null context or empty key, when the package is not found, or when there
     * is no meta-data bundle; Bundle.getString also gives null when the stored value is not a
     * string.
     */
    public static String getMetaDataString(Context cxt, String key) {
        if (cxt == null || TextUtils.isEmpty(key))
            return null;
        else {
            try {
                final PackageManager pm = cxt.getPackageManager();
                if (null != pm) {
                    final ApplicationInfo info = pm.getApplicationInfo(cxt.getPackageName(),
                            PackageManager.GET_META_DATA);
                    if (null != info.metaData) {
                        return info.metaData.getString(key);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Each line holds two numbers split by a tab, or by a space when the line has no tab. Example:
     * "1.5\t2\n3 4" gives [1.5, 2, 3, 4]. Null input returns null; a line with fewer than two
     * fields or a bad number throws.
     */
    public static float[] parseFloatPairs(String pairs) {
        float[] values = null;
        if (pairs == null) {
            return values;
        }
        String[] lines = pairs.split("\n");
        values = new float[lines.length * 2];
        for (int i = 0; i < lines.length; i++) {
            String[] elements = lines[i].split("\t");
            if (elements.length == 1) {
                elements = lines[i].split(" ");
            }
            values[2 * i] = Float.parseFloat(elements[0]);
            values[2 * i + 1] = Float.parseFloat(elements[1]);
        }
        return values;
    }

    /**
     * The address of the app's server: the "server_address" setting where one is stored, else the
     * address that the caller names.
     */
    public static String serverAddress(String address) {
        // A null or empty stored value falls back to the caller's address.
        String setting = SPUtil.getInstance() == null ? null : SPUtil.getInstance().getString("server_address");
        return TextUtils.isEmpty(setting) ? address : setting;
    }

    // 华为渠道在首次初始化后的 6 小时内处于保护期
    public static boolean isInProtectPeriod() {
        // SPUtil has to be initialised first; otherwise this throws instead of answering.
        if (SPUtil.getInstance() == null) {
            throw new NullPointerException();
        }
        // A missing init time reads as 0, so the elapsed time is huge and the result is false.
        long firstInitTime = SPUtil.preferences.getLong("first_init_time", 0L);
        long currentTime = System.currentTimeMillis();
        String channel = CommonUtils.getMetaDataString(getApplication(), "UMENG_CHANNEL");
        // The window is 6*60*60*1000 = 21,600,000 ms; with an init at T, a check at T plus 5 hours
        // is protected and one at T plus 7 hours is not. Any other channel value is never
        // protected.
        boolean isProtect = "huawei".equals(channel) && currentTime - firstInitTime < 6 * 60 * 60 * 1000;
        Log.d("CommonUtils", "channel = " + channel + ", init time = " + firstInitTime + ", currentTime = " + currentTime + ", isProtect = " + isProtect);
        return isProtect;
    }


}
