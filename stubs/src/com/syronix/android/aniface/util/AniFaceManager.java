// Stand-in for the AniFace native engine (syronix SDK: JNI face tracking + animal-face effects),
// which no registry serves. It keeps what it is given and draws no effect (the output texture is
// the input texture), so the animal-face camera runs; setAniFacePath accepts an effect folder that
// holds pts0.txt, as the engine's effects do.
package com.syronix.android.aniface.util;

import android.app.Activity;

import java.io.File;

public class AniFaceManager {
    public AniFaceListener listener;
    public boolean playSound;
    public int cameraId;
    public int facing;
    public String aniFacePath;
    public int previewWidth, previewHeight, width, height;
    public boolean released;

    public AniFaceManager(Activity activity, int mode, int facing) {
        this.facing = facing;
    }

    public void setListener(AniFaceListener listener) {
        this.listener = listener;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public void setCameraInfo(int cameraId) {
        this.cameraId = cameraId;
    }

    /** 0 when the folder holds an effect (pts0.txt), -1 otherwise. */
    public int setAniFacePath(String path) {
        if (path == null || !new File(path, "pts0.txt").exists()) {
            return -1;
        }
        aniFacePath = path;
        return 0;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void onInit(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int drawAniFace(int texture, int rotation, boolean mirror, boolean flip) {
        return texture;
    }

    public void release() {
        released = true;
    }
}
