package com.obmevel.android.p1.ad.common;

import com.google.gson.Gson;

public class GSONUtils {

    private static final Gson GSON = new Gson();

    /** Gson's JSON for obj; falls back to String.valueOf(obj) instead of throwing. */
    public static String toJsonSafe(Object obj) {
        try {
            return GSON.toJson(obj);
        } catch (Throwable e) {
            return String.valueOf(obj);
        }
    }
}
