// Stand-in for the native YUV converter of the face swap SDK (libyuv-based JNI, not available
// here). Does the one conversion the app calls, RGBA to NV21, in plain Java.
package com.syronix.yuvUtil;

import android.graphics.ImageFormat;

public class YuvEncodeJni {
    private static YuvEncodeJni instance;

    public static synchronized YuvEncodeJni getInstance() {
        if (instance == null) {
            instance = new YuvEncodeJni();
        }
        return instance;
    }

    /**
     * rgba: R,G,B,A bytes per pixel, rows of stride bytes. format: ImageFormat.NV21 (17), the only
     * one supported. Returns width*height*3/2 bytes (BT.601 full range), or null.
     */
    public byte[] Argb2Yuv(byte[] rgba, int width, int height, int stride, int format) {
        if (rgba == null || format != ImageFormat.NV21) {
            return null;
        }
        byte[] nv21 = new byte[width * height * 3 / 2];
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = j * stride + i * 4;
                int r = rgba[p] & 0xff;
                int g = rgba[p + 1] & 0xff;
                int b = rgba[p + 2] & 0xff;
                nv21[j * width + i] = (byte) clamp((int) (0.299f * r + 0.587f * g + 0.114f * b));
                if ((j & 1) == 0 && (i & 1) == 0) {
                    int u = (int) (-0.169f * r - 0.331f * g + 0.5f * b) + 128;
                    int v = (int) (0.5f * r - 0.419f * g - 0.081f * b) + 128;
                    int o = uv + (j >> 1) * width + i;
                    nv21[o] = (byte) clamp(v);
                    nv21[o + 1] = (byte) clamp(u);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
