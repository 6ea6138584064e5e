package com.evvinix.common.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences. init runs once in the Application; getInstance is null before it.
 * putString writes each value at once, since its callers follow it with no apply or commit.
 */
public class SPUtil {
    public static SPUtil instance;
    public static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("sp_util", Context.MODE_PRIVATE);
        instance = new SPUtil();
    }

    public static SPUtil getInstance() {
        return instance;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
