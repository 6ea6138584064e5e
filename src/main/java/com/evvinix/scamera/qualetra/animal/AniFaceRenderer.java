/*
 * Runs the camera preview through a GL pipeline. The camera fills an external OES texture through
 * a SurfaceTexture. cameraDrawer renders that into an offscreen framebuffer texture, and
 * AniFaceManager applies its effect. screenDrawer then shows the result, recordDrawer encodes it,
 * and captureFrame can read it back into a saved bitmap. The constructor opens the camera, but the
 * preview starts only in onSurfaceChanged or switchCamera. glLock and the released flag keep
 * drawing away from GL objects that release has deleted.
 */
package com.evvinix.scamera.qualetra.animal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.syronix.android.aniface.util.AniFaceListener;
import com.syronix.android.aniface.util.AniFaceManager;
import com.syronix.android.faceswap.util.GlUtils;
import com.evvinix.common.lib.utils.CameraUtil;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImageUtils;
import com.evvinix.scamera.interfaces.FileCallback;
import com.evvinix.scamera.render.RecordRenderDrawer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL rendering of Camera preview, and apply aniface effect
 */
public class AniFaceRenderer implements GLSurfaceView.Renderer {

    public AniFaceManager faceManager;
    public AniFaceDrawer cameraDrawer;
    public AniFaceDrawer screenDrawer;
    public Camera camera;
    public Activity activity;
    /**
     * Stays -1 until onSurfaceCreated makes the OES texture that the camera writes into.
     */
    public int cameraTextureId = -1;
    /**
     * switchCamera toggles this between 0 and 1, and it is compared with the facing constants to
     * choose the focus mode and the drawers' front flag.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Given to AniFaceManager only at construction; later camera changes reach the manager through
     * setCameraInfo.
     */
    public int facingMode = Camera.CameraInfo.CAMERA_FACING_FRONT;
    public SurfaceTexture surfaceTexture;
    public boolean released = false;
    /**
     * Held by both onDrawFrame and release while they use the GL objects.
     */
    public Object glLock = new Object();
    /**
     * Holds a single framebuffer whose color attachment is outputTextureId, so any drawing while
     * it is bound lands in that texture.
     */
    public int[] framebufferIds;
    /**
     * Stays -1 until the first onSurfaceChanged; the check there makes later surface changes keep
     * the same framebuffer and texture.
     */
    public int outputTextureId = -1;
    public int width;
    public int height;
    /**
     * Volatile because the UI thread clears it while the GL thread reads and resets it; false
     * means one capture is pending.
     */
    public volatile boolean captureIdle = true;
    public ByteBuffer pixelBuffer;
    public FileCallback callback;
    /**
     * Posts to a dedicated thread that turns captured pixels into a saved bitmap, off the GL
     * thread.
     */
    public Handler saveHandler;
    public RecordRenderDrawer recordDrawer;

    /**
     * cameraId is used as a Camera id and compared with the facing constants, so 0 is taken as
     * back and 1 as front.
     */
    public AniFaceRenderer(Activity activity, int cameraId) {
        this.cameraId = cameraId;
        this.activity = activity;
        // facingMode still holds its front default here, whatever cameraId was passed in.
        faceManager = new AniFaceManager(activity, 3, facingMode);
        AniFaceListener listener = new AniFaceListener() {
            @Override
            public void onFaceExists(boolean exists) {
                Log.e("AniFace", "exists : " + exists);
            }
        };
        faceManager.setListener(listener);
        faceManager.setPlaySound(true);
        recordDrawer = new RecordRenderDrawer();
        // The camera is opened before any GL surface exists; the preview texture is attached to it
        // later in onSurfaceChanged.
        openCamera();
        HandlerThread thread = new HandlerThread("face-detect-thread");
        thread.start();
        Looper looper = thread.getLooper();
        saveHandler = new Handler(looper);

    }

    public final void captureFrame() {
        if (captureIdle) return;
        captureIdle = true;
        // Uses four bytes per RGBA pixel, so a 1080x1920 surface needs 8,294,400 bytes. A fresh
        // buffer for each capture keeps the save thread's copy apart from later captures.
        pixelBuffer = ByteBuffer.allocateDirect(4 * width * height).order(ByteOrder.nativeOrder());
        pixelBuffer.position(0);
        // Reads from whichever framebuffer is bound; onDrawFrame calls this after binding the
        // default one, so the capture is the on-screen image.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        // GL rows start at the bottom while bitmap rows start at the top, so the buffer is flipped
        // vertically to make the image upright.
        CameraUtil.flipBuffer(pixelBuffer, width, height);
        saveHandler.post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixelBuffer);
            // callback must be set before a capture is armed, and it runs on the save thread.
            callback.onFileSaved(ImageUtils.saveBitmap(bitmap));
        });
    }

    public void release() {
        faceManager.release();
        releaseCamera();
        // quitSafely lets saves that are already posted finish before the thread stops.
        saveHandler.getLooper().quitSafely();
        // Set before the deletions so that any later onDrawFrame returns before it touches them.
        released = true;
        synchronized (glLock) {
            GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
            GLES20.glDeleteTextures(1, new int[]{outputTextureId}, 0);
            outputTextureId = -1;
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{cameraTextureId}, 0);
            GlUtils.checkGlError("releaseGl done");
        }
    }

    public void openCamera() {
        if (camera != null)
            return;
        try {
            // Any failure is only logged and leaves camera null; the preview calls in switchCamera
            // and onSurfaceChanged then fail inside their own try blocks and are logged.
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            // Fixed 1280x720 preview, the same size given to faceManager in onSurfaceCreated. Only
            // the back camera is set to auto focus.
            params.setPreviewSize(1280, 720);
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            faceManager.setCameraInfo(cameraId);
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, and camera is nulled afterwards so that
            // openCamera and onResume can open a camera again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            Log.d("AniFace", "releaseCamera -- done");
        }
    }

    public void setEffectPath(String path) {
        if (faceManager != null) {
            int returnCode = faceManager.setAniFacePath(path);
            if (returnCode != 0) {
                Log.e("AniFace", "set aniface failed, error code : " + returnCode);
            }
        }
    }

    public void finishRecording() {
        // Stops the encoder first so the file is complete before its duration is read.
        recordDrawer.stopRecording();
        if (callback != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(recordDrawer.outputPath);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // A missing duration counts as 0 ms. The video is added to the media store with
                // the surface's width and height.
                long time = Long.parseLong(durationStr == null ? "0" : durationStr);
                FileUtil.insertVideoToMediaStore(CommonUtils.getApplication(), new File(recordDrawer.outputPath), time, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Errors from release are swallowed so that the callback below still runs.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
            // The callback fires even when reading the metadata or inserting into the media store
            // failed.
            callback.onFileSaved(new File(recordDrawer.outputPath));
        }
    }

    public void switchCamera() {
        // The old camera has to be released before the other id can be opened.
        releaseCamera();
        cameraId ^= 1;
        openCamera();
        try {
            // Reattaches the existing SurfaceTexture, so the OES texture keeps receiving frames
            // without any GL rebuild.
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            camera.autoFocus(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // draw camera frame
    @Override
    public void onDrawFrame(GL10 gl) {
        if (released) return;
        synchronized (glLock) {
            // Latches the newest camera frame into the OES texture; this must run on the GL thread
            // that owns the texture.
            surfaceTexture.updateTexImage();
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            float[] mtx = new float[16];
            // The SurfaceTexture's transform maps texture coordinates to the current camera frame.
            surfaceTexture.getTransformMatrix(mtx);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            GLES20.glViewport(0, 0, width, height);
            // Renders the camera frame into outputTextureId through the bound framebuffer; the
            // last flag is true only for the front camera.
            cameraDrawer.draw(mtx, -1, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);

            int result = outputTextureId;

            if (faceManager != null) {
                // The manager returns the texture id to show next; without a manager, the plain
                // camera texture is used.
                result = faceManager.drawAniFace(outputTextureId, 0, true, false);
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, width, height);
            screenDrawer.draw(null, result, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
            // The recorder encodes the same texture that went to the screen, stamped with the
            // camera frame's timestamp.
            recordDrawer.textureId = result;
            recordDrawer.draw(surfaceTexture.getTimestamp(),null);
            // Runs after the screen draw, so an armed capture reads the finished image.
            captureFrame();
            GlUtils.checkGlError("draw done");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        // Only the first surface change allocates; later calls keep the framebuffer and texture
        // made at the first width and height.
        if (outputTextureId==-1) {
            framebufferIds = new int[1];
            GLES20.glGenFramebuffers(1, framebufferIds, 0);
            outputTextureId = GlUtils.createTexture(GLES20.GL_TEXTURE_2D);
            GlUtils.uploadTexture(outputTextureId, GLES20.GL_TEXTURE_2D, this.width, this.height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    outputTextureId,
                    0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // The manager init and the viewport are redone on every surface change, unlike the
        // framebuffer.
        faceManager.onInit(this.width, this.height);
        GLES20.glViewport(0, 0, this.width, this.height);
        Log.d("AniFace", "starting camera preview");
        try {
            // camera comes from the constructor's openCamera; if this fails, it is logged and the
            // preview stays stopped.
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            camera.autoFocus(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The recorder takes the surface size and the offscreen texture, and onDrawFrame replaces
        // the texture with the effect result on each frame.
        recordDrawer.width=width;
        recordDrawer.height=height;
        recordDrawer.textureId = outputTextureId;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // Camera frames arrive through the external OES target, which is sampled here with linear
        // filtering and clamped edges.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        cameraTextureId = textures[0];
        // The SurfaceTexture wraps this texture id, and onSurfaceChanged gives it to the camera as
        // the preview target.
        surfaceTexture = new SurfaceTexture(cameraTextureId);

        // cameraDrawer is built around the OES texture id, while screenDrawer gets -1 and receives
        // its texture id in each draw call.
        cameraDrawer = new AniFaceDrawer(activity.getApplicationContext(), cameraTextureId, true);
        screenDrawer = new AniFaceDrawer(activity.getApplicationContext(), -1, false);
        faceManager.setPreviewSize(1280, 720);
        recordDrawer.init();
    }
}
