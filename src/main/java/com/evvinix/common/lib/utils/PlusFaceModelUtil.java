package com.evvinix.common.lib.utils;

import android.content.Context;

import java.io.File;

/** Where the face detector's model lives (the detector's mode 5 reads it). */
public class PlusFaceModelUtil {

    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "plusface").getAbsolutePath();
    }
}
