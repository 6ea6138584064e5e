package com.syronix.android.faceswap.video;

import android.graphics.Bitmap;

import com.syronix.android.faceswap.FaceSwapper;
import com.syronix.android.faceswap.SwapCallback;
import com.syronix.android.faceswap.util.TaskExecutor;
import com.syronix.android.faceswap.util.VideoExtractor;
import com.syronix.android.util.FaceInfo;

/**
 * Swaps the user's face (the target set by setTarget) onto video frames through FaceSwapper, one
 * task per frame on the shared executor. Every swapFace call ends in exactly one callback.
 */
public class FaceSwapEngine {
    private static FaceSwapEngine instance;
    private FaceInfo targetFace;
    private VideoExtractor extractor;

    public static synchronized FaceSwapEngine getInstance() {
        if (instance == null) {
            instance = new FaceSwapEngine();
        }
        return instance;
    }

    /**
     * The face found in the user's photo and the photo itself.
     */
    public void setTarget(FaceInfo face, Bitmap people) {
        targetFace = face;
        synchronized (FaceSwapper.class) {
            FaceSwapper.getInstance().setFaceInfo(face, people);
        }
    }

    /**
     * Fits the swapper to the user's face again (after frames without a face, and at the end).
     */
    public void resetFace(Bitmap people) {
        if (targetFace != null && people != null && !people.isRecycled()) {
            synchronized (FaceSwapper.class) {
                FaceSwapper.getInstance().setFaceInfo(targetFace, people);
            }
        }
    }

    /**
     * Of the faces in a frame, the one nearest to where the face sits in the user's photo.
     */
    public int selectFace(FaceInfo[] faces) {
        if (extractor == null || extractor.width == 0 || extractor.height == 0) {
            return 0;
        }
        FaceSwapper swapper = FaceSwapper.getInstance();
        return swapper.findClosestFaceIndex(faces, extractor.width, extractor.height,
                new float[]{swapper.centerXRatio, swapper.centerYRatio});
    }

    public void setExtractor(VideoExtractor extractor) {
        this.extractor = extractor;
    }

    /**
     * Ends a compose; the user's face stays set for the next one.
     */
    public void release() {
        extractor = null;
    }

    public void swapFace(final int index, final byte[] nv21, final int width, final int height, final Bitmap people,
                         final float[] framePoints, final SwapCallback callback, boolean isLast) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = nv21ToBitmap(nv21, width, height);
                final boolean[] called = {false};
                SwapCallback once = new SwapCallback() {
                    @Override
                    public void onResult(Bitmap result) {
                        called[0] = true;
                        callback.onSwapped(result);
                    }

                    @Override
                    public void onError(int code) {
                        called[0] = true;
                        callback.onSwapFailed(code);
                    }
                };
                try {
                    synchronized (FaceSwapper.class) {
                        FaceSwapper swapper = FaceSwapper.getInstance();
                        swapper.swapFaces(frame, people, framePoints, swapper.smoothness, once);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // FaceSwapper returns without a callback when an input is missing.
                if (!called[0]) {
                    callback.onSwapFailed(FaceSwapper.ERROR_INPUT_NULL);
                }
            }
        });
    }

    /**
     * NV21 to an ARGB bitmap (BT.601, full range).
     */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = (0xff & nv21[j * width + i]);
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
