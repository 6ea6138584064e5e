// Stand-in for the real-time face swap engine of the Syronix SDK (native JNI, not available
// here). Keeps the mask model it is given, finds its faces through the FaceDetectApi stand-in, and
// passes each frame's texture through unchanged.
package com.syronix.android.faceswap;

import android.content.Context;
import android.graphics.Bitmap;

import com.syronix.android.FaceDetectApi;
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
     * The faces found on the mask picture; none without a mask or on a picture with no face.
     */
    public FaceInfo[] getModelFaces() {
        FaceInfo[] faces = maskModel == null ? null : FaceDetectApi.faceDetectBitmap(maskModel, 0, 0);
        return faces == null ? new FaceInfo[0] : faces;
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
