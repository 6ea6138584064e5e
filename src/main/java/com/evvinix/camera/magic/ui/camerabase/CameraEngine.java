package com.evvinix.camera.magic.ui.camerabase;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.ex.camera2.portability.CameraAgent;
import com.android.ex.camera2.portability.Size;
import com.evvinix.common.lib.utils.CameraUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Opens the camera through the camera2 portability layer, starts the NV21 preview into a
 * SurfaceTexture and handles switching and tap-to-focus. Calls come from the main thread.
 */
public class CameraEngine {
    private static final String TAG = "CameraEngine";
    /** The preview size is the largest supported one not wider than this. */
    public static final int MAX_PREVIEW_WIDTH = 1280;

    public interface OpenCameraCallback {
        void onCameraOpened(CameraAgent.CameraProxy camera);
    }

    public OpenCameraCallback openCameraCallback;
    public CameraAgent cameraAgent = new CameraAgent();
    public CameraAgent.CameraProxy cameraProxy;
    public CameraAgent.CameraPreviewDataCallback previewCallback;
    public Handler handler = new Handler(Looper.getMainLooper());
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /** The info of cameraId, read when it is opened rather than on every frame. */
    public Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    public int maxTextureSize = 4096;
    public int previewWidth;
    public int previewHeight;
    public boolean opening;
    public boolean previewing;

    public CameraEngine(Context context) {
    }

    /** Opens the camera; onCameraOpened follows once it is open. */
    public void openCamera() {
        if (cameraProxy != null || opening) {
            return;
        }
        opening = true;
        Camera.getCameraInfo(cameraId, cameraInfo);
        cameraAgent.openCamera(handler, cameraId, new CameraAgent.CameraOpenCallback() {
            @Override
            public void onCameraOpened(CameraAgent.CameraProxy camera) {
                opening = false;
                cameraProxy = camera;
                if (openCameraCallback != null) {
                    openCameraCallback.onCameraOpened(camera);
                }
            }

            @Override
            public void onCameraDisabled(int id) {
                opening = false;
                Log.e(TAG, "camera " + id + " could not be opened");
            }
        });
    }

    public void releaseCamera() {
        if (cameraProxy != null) {
            cameraProxy.setPreviewDataCallback(null, null);
            cameraProxy.stopPreview();
            cameraProxy.release();
            cameraProxy = null;
        }
        previewing = false;
    }

    /**
     * Starts the preview into the texture with frames going to previewCallback. Without a camera
     * or a texture yet it only keeps the callback; the later call (camera opened or texture made)
     * starts it.
     */
    public void startPreview(SurfaceTexture surfaceTexture, int deviceOrientation, CameraAgent.CameraPreviewDataCallback callback) {
        if (callback != null) {
            previewCallback = callback;
        }
        if (cameraProxy == null || surfaceTexture == null) {
            return;
        }
        Camera.Parameters parameters = cameraProxy.getParameters();
        Size size = choosePreviewSize(Size.buildListFromCameraSizes(parameters.getSupportedPreviewSizes()));
        if (size != null) {
            parameters.setPreviewSize(size.width(), size.height());
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
        cameraProxy.applySettings(parameters);
        Camera.Size applied = cameraProxy.getParameters().getPreviewSize();
        previewWidth = applied.width;
        previewHeight = applied.height;
        if (previewing) {
            cameraProxy.stopPreview();
        }
        cameraProxy.setDisplayOrientation(getDisplayOrientation());
        cameraProxy.setPreviewTexture(surfaceTexture);
        cameraProxy.setPreviewDataCallback(null, previewCallback);
        cameraProxy.startPreview();
        previewing = true;
    }

    public Size choosePreviewSize(List<Size> sizes) {
        List<Size> sorted = new ArrayList<>(sizes);
        Collections.sort(sorted, CameraUtil.sizeComparator);
        for (Size size : sorted) {
            if (size.width() <= MAX_PREVIEW_WIDTH && size.width() <= maxTextureSize && size.height() <= maxTextureSize) {
                return size;
            }
        }
        return sorted.isEmpty() ? null : sorted.get(sorted.size() - 1);
    }

    /** Reopens with the other facing and restarts the preview with the last frame callback. */
    public void switchCamera(SurfaceTexture surfaceTexture, int deviceOrientation) {
        releaseCamera();
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        OpenCameraCallback callback = openCameraCallback;
        openCameraCallback = camera -> {
            openCameraCallback = callback;
            startPreview(surfaceTexture, deviceOrientation, previewCallback);
        };
        openCamera();
    }

    /** Focuses on a tap at (x, y) in a view of viewWidth x viewHeight. */
    public void focusAt(float x, float y, int viewWidth, int viewHeight) {
        if (cameraProxy == null || !previewing || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        Rect rect = new Rect();
        CameraUtil.calculateTapArea(1.0f, (int) x, (int) y, viewWidth, viewHeight, rect);
        Camera.Parameters parameters = cameraProxy.getParameters();
        if (parameters.getMaxNumFocusAreas() <= 0) {
            return;
        }
        List<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(rect, 1000));
        parameters.setFocusAreas(areas);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        cameraProxy.cancelAutoFocus();
        cameraProxy.applySettings(parameters);
        cameraProxy.autoFocus((success, camera) -> Log.d(TAG, "focus " + success));
    }

    /** The display orientation of a portrait screen (Camera.setDisplayOrientation's recipe). */
    public int getDisplayOrientation() {
        Camera.CameraInfo info = cameraInfo;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - info.orientation % 360) % 360;
        }
        return info.orientation;
    }

    /** The clockwise angle of the preview frames for a device turned by deviceOrientation degrees. */
    public int getPreviewOrientation(int deviceOrientation) {
        Camera.CameraInfo info = cameraInfo;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + deviceOrientation) % 360;
        }
        return (info.orientation - deviceOrientation + 360) % 360;
    }
}
