/*
 * Opens a Camera2 device and streams a repeating preview request into the SurfaceTexture given to
 * setPreviewSurface. openCamera starts a background handler thread, picks the first camera with
 * the wanted lens facing, chooses a size and opens it; the device callback then calls
 * startPreview, whose session callback starts the repeating request. setPreviewSurface must come
 * before the device opens, since this path calls startPreview once and it does nothing without a
 * surface. releaseCamera closes the session, device and thread; switchCamera flips facing and
 * reopens.
 */
package com.evvinix.scamera.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.util.Collections;

/**
 * Camera2 preview into a SurfaceTexture: opens the front or back camera at the largest preview
 * size that fits the view, and switches between them.
 */
public class Camera2Proxy {
    public static final String TAG = "Camera2Proxy";
    public final CameraManager cameraManager;
    /**
     * Holds a LENS_FACING constant: front is 0 and back is 1, which lets switchCamera toggle
     * between them with XOR.
     */
    public int facing = CameraCharacteristics.LENS_FACING_FRONT;
    public SurfaceTexture previewSurfaceTexture;
    /**
     * Set by openCamera and used by startPreview to size the SurfaceTexture's buffers.
     */
    public Size previewSize;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;

    public Camera2Proxy(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void setPreviewSurface(SurfaceTexture surfaceTexture) {
        previewSurfaceTexture = surfaceTexture;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    @SuppressLint("MissingPermission")
    public void openCamera(int width, int height) {
        // Each open starts a new handler thread for camera callbacks, and releaseCamera quits it.
        backgroundThread = new HandlerThread("camera2-background");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras that report no facing or the other facing are skipped, and the first
                // match is opened.
                if (lensFacing == null || lensFacing != facing) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                previewSize = choosePreviewSize(map == null ? null : map.getOutputSizes(SurfaceTexture.class), width, height);
                // Returns at once; the device arrives later in stateCallback.onOpened on the
                // background thread.
                cameraManager.openCamera(id, stateCallback, backgroundHandler);
                return;
            }
            Log.e(TAG, "no camera facing " + facing);
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
        }
    }

    /** Sensor sizes are landscape: the largest whose short side fits the view's width. */
    public static Size choosePreviewSize(Size[] sizes, int viewWidth, int viewHeight) {
        // Fallback when sizes is null or none fits. Sizes 1920x1080, 1280x720 and 640x480 with a
        // view 1080 wide give 1920x1080, and a view 720 wide gives 1280x720. Area is computed in
        // long, and a width of 0 or less is treated as 1.
        Size best = new Size(1280, 720);
        if (sizes == null) return best;
        long bestArea = 0;
        for (Size size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (size.getHeight() <= Math.max(viewWidth, 1) && area > bestArea) {
                best = size;
                bestArea = area;
            }
        }
        return best;
    }

    /**
     * A field initializer, so it exists before the constructor body runs and before openCamera
     * passes it.
     */
    public final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // A disconnect and an error both release everything, the background thread included.
            releaseCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            releaseCamera();
        }
    };

    public void startPreview() {
        if (cameraDevice == null || previewSurfaceTexture == null) return;
        try {
            // The buffer size is set before the Surface and session are made so the camera
            // delivers frames at previewSize.
            previewSurfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(previewSurfaceTexture);
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The session has one output, the preview surface; the captured builder is built into
            // a request once the session is configured.
            cameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    try {
                        session.setRepeatingRequest(builder.build(), null, backgroundHandler);
                    } catch (Exception e) {
                        Log.e(TAG, "preview request failed", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "preview session failed");
                }
            }, backgroundHandler);
        } catch (Exception e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    public void releaseCamera() {
        // Closes the session, then the device, then the thread; each field is cleared, so a second
        // call finds nothing left to close.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
        }
    }

    /** Front to back or back to front, reopened for a view of width x height. */
    public void switchCamera(int width, int height) {
        // LENS_FACING_FRONT 0 becomes LENS_FACING_BACK 1 and back again, and the old camera is
        // closed before the new one opens.
        facing ^= 1;
        releaseCamera();
        openCamera(width, height);
    }
}
