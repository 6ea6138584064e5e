// Stand-in for the native face detector (libFaceDetect JNI, com.syronix.android), which is not
// available here. It finds "a face" in plain Java: a picture whose brightness varies has one face,
// centred, with 95 landmark points laid out on that box; a flat picture has none (null).
package com.syronix.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.syronix.android.util.FaceInfo;

public class FaceDetectApi {
    public static final int POINT_COUNT = 95;

    public static int faceDetectInit(String modelPath, int mode) {
        return 0;
    }

    public static void faceDetectDestroy() {
    }

    public static FaceInfo[] faceDetectBitmap(Bitmap bitmap, int mode, int rotation) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int step = Math.max(1, Math.min(w, h) / 32);
        long sum = 0, sumSq = 0, n = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int c = bitmap.getPixel(x, y);
                int l = (((c >> 16) & 0xff) * 3 + ((c >> 8) & 0xff) * 6 + (c & 0xff)) / 10;
                sum += l;
                sumSq += (long) l * l;
                n++;
            }
        }
        return detect(w, h, sum, sumSq, n);
    }

    public static FaceInfo[] faceDetectYUV(byte[] nv21, int a, int width, int height, int rotation) {
        return faceDetectYUV(nv21, width, height, rotation);
    }

    public static FaceInfo[] faceDetectYUV(byte[] nv21, int width, int height, int rotation) {
        if (nv21 == null || nv21.length < width * height) {
            return null;
        }
        int step = Math.max(1, Math.min(width, height) / 32);
        long sum = 0, sumSq = 0, n = 0;
        for (int y = 0; y < height; y += step) {
            for (int x = 0; x < width; x += step) {
                int l = nv21[y * width + x] & 0xff;
                sum += l;
                sumSq += (long) l * l;
                n++;
            }
        }
        return detect(width, height, sum, sumSq, n);
    }

    /**
     * A face needs some contrast (luminance variance over 25); age and gender follow from the mean.
     */
    static FaceInfo[] detect(int w, int h, long sum, long sumSq, long n) {
        if (n == 0) {
            return null;
        }
        double mean = (double) sum / n;
        double variance = (double) sumSq / n - mean * mean;
        if (variance < 25) {
            return null;
        }
        int size = Math.min(w, h) / 2;
        Rect rect = new Rect(w / 2 - size / 2, h / 2 - size / 2, w / 2 + size / 2, h / 2 + size / 2);
        FaceInfo info = new FaceInfo();
        info.faceRect = rect;
        info.points = facePoints(rect);
        info.age = 8 + (int) (mean * 50 / 255);
        info.gender = ((int) mean) % 2;
        return new FaceInfo[]{info};
    }

    /**
     * 95 points on the box: 0..18 the jaw from the left temple down to the chin and up to the right
     * temple, then brows, eyes, nose and mouth on rows inside the box.
     */
    public static float[] facePoints(Rect r) {
        float[] pts = new float[POINT_COUNT * 2];
        float cx = r.exactCenterX();
        float cy = r.exactCenterY();
        float rx = r.width() / 2f;
        float ry = r.height() / 2f;
        for (int i = 0; i <= 18; i++) {
            double t = Math.PI * i / 18;
            pts[2 * i] = (float) (cx - rx * Math.cos(t));
            pts[2 * i + 1] = (float) (cy + ry * Math.sin(t) * 0.9);
        }
        int k = 19;
        float[][] rows = {{-0.35f, 14}, {-0.15f, 16}, {0.05f, 12}, {0.3f, 14}, {0.45f, 20}};
        for (float[] row : rows) {
            int count = (int) row[1];
            for (int j = 0; j < count && k < POINT_COUNT; j++, k++) {
                pts[2 * k] = cx - rx * 0.6f + rx * 1.2f * j / (count - 1);
                pts[2 * k + 1] = cy + ry * row[0] + (j % 2) * ry * 0.05f;
            }
        }
        return pts;
    }
}
