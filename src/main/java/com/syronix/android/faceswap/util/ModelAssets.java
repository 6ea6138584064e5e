package com.syronix.android.faceswap.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The face detector (mode 3) and AW3D models of the video face swap: copied once from the app's
 * assets folder "faceswap" into filesDir/faceswap, whose path the detector is given.
 */
public class ModelAssets {
    public static final String TAG = "ModelAssets";
    public static final String ASSET_DIR = "faceswap";

    public static String getModelPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + ASSET_DIR;
    }

    /**
     * Ready once copy() has finished (it writes a marker file last).
     */
    public static boolean isReady(Context context) {
        return new File(getModelPath(context), ".copied").exists();
    }

    public void copy(Context context) {
        File dir = new File(getModelPath(context));
        dir.mkdirs();
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(ASSET_DIR);
            if (names != null) {
                for (String name : names) {
                    try (InputStream in = assets.open(ASSET_DIR + "/" + name);
                         OutputStream out = new FileOutputStream(new File(dir, name))) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            }
            new File(dir, ".copied").createNewFile();
        } catch (Exception e) {
            Log.e(TAG, "copy models failed: " + e);
        }
    }
}
