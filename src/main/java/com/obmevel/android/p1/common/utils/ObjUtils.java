package com.obmevel.android.p1.common.utils;

import java.util.List;

public class ObjUtils {

    /** True for a null or empty list. */
    public static boolean empty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
