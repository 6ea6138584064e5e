/*
 * Keeps the face model under the app's internal files folder. An instance starts the download and
 * serves as its own listener, which only logs the outcome, so readiness shows only by checking
 * isModelReady again.
 */
package com.evvinix.common.lib.utils;

import android.content.Context;
import android.util.Log;

import com.evvinix.common.lib.download.DownloadManager;

import java.io.File;

/**
 * The face-detection model file: where it lives, whether it is there, and its download from the
 * server.
 */
public class PlusFaceModelUtil implements DownloadManager.OnDownloadListener {
    public static final String MODEL_NAME = "face_model.bin";

    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "SyroNixModels/" + MODEL_NAME).getPath();
    }

    public static boolean isModelReady(Context context) {
        // True only for an existing regular file; a directory at that path does not count.
        return new File(getModelPath(context)).isFile();
    }

    public void downloadModel(Context context) {
        File model = new File(getModelPath(context));
        // The folder is created first because the download writes straight to this path.
        model.getParentFile().mkdirs();
        String url = CommonUtils.serverAddress("http://api.service.example") + "/files/models/" + MODEL_NAME;
        DownloadManager.getInstance().download(url, model.getPath(), this, true);
    }

    @Override
    public void onDownloadFailed(String msg) {
        Log.e("PlusFaceModelUtil", "model download failed: " + msg);
    }

    @Override
    public void onDownloadProgress(int progress, String key) {
    }

    @Override
    public void onDownloadSuccess(String path, String url) {
        Log.i("PlusFaceModelUtil", "model ready: " + path);
    }
}
