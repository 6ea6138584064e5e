// Stand-in for AOSP's camera2 portability layer (com.android.ex.camera2.portability, part of the
// platform's Camera app, not served by any registry). Only what CameraEngine uses: opening a camera,
// the CameraProxy handle and preview-frame callbacks, over android.hardware.Camera.
package com.android.ex.camera2.portability;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;

import java.io.IOException;
import java.util.List;

/**
 * AOSP's CameraAgent and its CameraProxy are abstract, and a working instance comes from
 * CameraAgentFactory. This stub is concrete instead: it opens android.hardware.Camera itself on
 * the given handler's thread and wraps the camera in a CameraProxy built directly.
 */
public class CameraAgent {

    public interface CameraOpenCallback {
        void onCameraOpened(CameraProxy camera);

        void onCameraDisabled(int cameraId);
    }

    public interface CameraPreviewDataCallback {
        void onPreviewFrame(byte[] data, CameraProxy camera);
    }

    /** Opens the camera on the handler's thread and reports there. */
    public void openCamera(Handler handler, int cameraId, CameraOpenCallback callback) {
        handler.post(() -> {
            Camera camera;
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                callback.onCameraDisabled(cameraId);
            } else {
                callback.onCameraOpened(new CameraProxy(camera, cameraId));
            }
        });
    }

    public static class CameraProxy {
        private final Camera camera;
        private final int cameraId;

        public CameraProxy(Camera camera, int cameraId) {
            this.camera = camera;
            this.cameraId = cameraId;
        }

        public Camera getCamera() {
            return camera;
        }

        public int getCameraId() {
            return cameraId;
        }

        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }

        public void applySettings(Camera.Parameters parameters) {
            camera.setParameters(parameters);
        }

        public List<Size> getSupportedPreviewSizes() {
            return Size.buildListFromCameraSizes(camera.getParameters().getSupportedPreviewSizes());
        }

        public void setDisplayOrientation(int degrees) {
            camera.setDisplayOrientation(degrees);
        }

        public void setPreviewTexture(SurfaceTexture surfaceTexture) {
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        /** Frames are handed on through the handler, or on the camera's thread when it is null. */
        public void setPreviewDataCallback(Handler handler, CameraPreviewDataCallback cb) {
            if (cb == null) {
                camera.setPreviewCallback(null);
                return;
            }
            camera.setPreviewCallback((data, cam) -> {
                if (handler == null) {
                    cb.onPreviewFrame(data, this);
                } else {
                    handler.post(() -> cb.onPreviewFrame(data, this));
                }
            });
        }

        public void startPreview() {
            camera.startPreview();
        }

        public void stopPreview() {
            camera.stopPreview();
        }

        public void autoFocus(Camera.AutoFocusCallback callback) {
            camera.autoFocus(callback);
        }

        public void cancelAutoFocus() {
            camera.cancelAutoFocus();
        }

        public void release() {
            camera.setPreviewCallback(null);
            camera.release();
        }
    }
}
