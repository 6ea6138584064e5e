package com.obmevel.android.p1.common.utils;

import android.content.Context;

import com.evvinix.common.lib.utils.CommonUtils;

public class AMetaUtils {

    /** The manifest meta-data string for key, or def when it is missing. */
    public static String getMetaAsString(Context context, String key, String def) {
        String value = CommonUtils.getMetaDataString(context, key);
        return value == null ? def : value;
    }
}
