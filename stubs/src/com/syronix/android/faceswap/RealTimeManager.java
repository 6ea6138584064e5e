// Stand-in for the real-time face swap engine of the Syronix SDK (native JNI, not available
// here). Keeps the mask model it is given and passes each frame's texture through unchanged.
package com.syronix.android.faceswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.syronix.android.util.FaceInfo;

public class RealTimeManager {
    public interface RealTimeListener {
        void initOver();
    }

    public static boolean accelerometerEnabled = true;

    private final RealTimeListener listener;
    private Bitmap maskModel;
    private int cameraId;

    public RealTimeManager(Context context, int mode, RealTimeListener listener) {
        this.listener = listener;
    }

    public static void switchAccerlarometer(boolean enabled) {
        accelerometerEnabled = enabled;
    }

    public void initSDK(Context context) {
        if (listener != null) {
            listener.initOver();
        }
    }

    public void setCameraInfo(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setMaskModel(Bitmap bitmap) {
        maskModel = bitmap;
    }

    public Bitmap getMaskModel() {
        return maskModel;
    }

    /**
     * One face spanning the mask picture, or none without a mask.
     */
    public FaceInfo[] getModelFaces() {
        if (maskModel == null) {
            return new FaceInfo[0];
        }
        FaceInfo face = new FaceInfo();
        face.faceRect = new Rect(0, 0, maskModel.getWidth(), maskModel.getHeight());
        return new FaceInfo[]{face};
    }

    public void onInit(int width, int height) {
    }

    public int onDrawFrame(int textureId) {
        return textureId;
    }

    public void release() {
        maskModel = null;
    }
}
