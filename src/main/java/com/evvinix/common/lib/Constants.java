/*
 * Resolves a folder for codec files: Codec on shared external storage, created if absent, else the
 * app's external files directory when mkdirs fails.
 */
package com.evvinix.common.lib;

import android.os.Environment;

import com.evvinix.common.lib.utils.CommonUtils;

import java.io.File;

public class Constants {
    public static String getCodecPath() {
        String path = Environment.getExternalStorageDirectory() + "/Codec/";
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            if (!pathFile.mkdirs()) {
                path = CommonUtils.getApplication().getExternalFilesDir(null).getAbsolutePath()+"/";
            }
        }
        return path;
    }
}
