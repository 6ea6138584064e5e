/*
 * Camera screen built on RecordBaseActivity that places an AniFaceRenderer in the base class's GL
 * surface view and drives recording through the renderer's record drawer. The activity lifecycle
 * controls the renderer's camera: the camera opens on resume and is released on stop, and the GL
 * objects are freed on destroy. Templates arrive through loadTemplate. A zipped template is
 * unpacked on a worker thread before it is applied to the renderer. A finished file comes back
 * through the renderer callback, which starts the result preview on the handler's thread.
 */
package com.evvinix.scamera.qualetra.animal;

import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.scamera.qualetra.RecordBaseActivity;

import java.util.List;

public class AniFaceActivity extends RecordBaseActivity {

    public AniFaceRenderer renderer;

    @Override
    public void onTakePhoto() {
        // Taking a photo here starts video recording; resetCapture ends it through
        // finishRecording.
        renderer.recordDrawer.startRecording();
    }

    @Override
    public void resetCapture() {
        renderer.finishRecording();
    }

    @Override
    public void markTakingPicture() {
        // Clearing captureIdle arms the renderer so that the next drawn frame is read back once in
        // captureFrame.
        renderer.captureIdle = false;
        takingPicture = true;
    }

    @Override
    public void initViews() {
        super.initViews();
        viewModel.loadTemplateList(faceId, null, title);
    }

    @Override
    public void initData() {
        super.initData();
        // The renderer's constructor opens the camera using cameraFacing as the id; the preview
        // itself starts only when the GL surface reports its size.
        renderer = new AniFaceRenderer(this, cameraFacing);
        surfaceView.setRenderer(renderer);
        // Continuous mode draws every frame, and onDrawFrame relies on that to feed both the
        // recorder and frame capture.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        cameraSwitchButton.setOnClickListener(v -> {
            // XOR with 1 toggles between 0 and 1, which keeps the activity's facing in step with
            // the renderer's own toggle in switchCamera.
            cameraFacing ^= 1;
            renderer.switchCamera();
        });

        // The renderer can invoke this off the main thread (captureFrame calls it from its save
        // thread), so the path and preview are posted to the handler.
        renderer.callback = (file) -> {
            handler.post(() -> {
                currentVideoPath = file.getAbsolutePath();
                startResultPreview(currentVideoPath);
            });
        };

        initCaptureLayout();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release is queued to the GL thread because it deletes framebuffers and textures that
        // belong to that thread's context.
        surfaceView.queueEvent(() -> {
            if (renderer != null) {
                renderer.release();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A single denied permission under request code 1 closes the screen; other request
                // codes are ignored.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens only when onStop has released the camera. openCamera does not start the preview;
        // only the renderer's onSurfaceChanged and switchCamera do.
        if (renderer != null && renderer.camera == null) {
            renderer.openCamera();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (renderer != null) {
            renderer.releaseCamera();
        }
    }

    @Override
    public void loadTemplate(String path, TemplateBean bean, boolean isZip) {
        if (isZip) {
            // Unzipping runs off the main thread. On success, the renderer gets the effect, the
            // bean is marked as local, and message 3 carries the bean to the handler. On failure,
            // nothing happens.
            new Thread(() -> {
                String effectPath = unzipEffect(path, title);
                Log.d(TAG, "path====" + effectPath);
                if (effectPath != null) {
                    renderer.setEffectPath(effectPath);
                    bean.setLocalPath(effectPath);
                    bean.setLocalExist(true);
                    Message message = handler.obtainMessage();
                    message.what = 3;
                    message.obj = bean;
                    handler.sendMessage(message);
                }
            }).start();
        } else {
            // A non-zip path goes to the renderer directly as the effect directory.
            renderer.setEffectPath(path);
        }
    }

    /**
     * Unzips an effect zip into the folder named outputName and returns the effect directory, the
     * one holding pts0.txt; null when the zip holds none. Also used by the sticker camera.
     */
    public static String unzipEffect(String path, String outputName) {
        List<String> list = FileUtil.unzipFile(path, outputName);
        String effectPath = null;
        // the effect directory is the one holding pts0.txt
        for (String s : list) {
            if (s.endsWith("pts0.txt")) {
                // For example, a/b/fx/pts0.txt gives a/b/fx, because the -1 drops the separator
                // before the file name. An empty list, or one without pts0.txt, returns null.
                effectPath = s.substring(0, s.indexOf("pts0.txt") - 1);
                break;
            }
        }
        return effectPath;
    }

    @Override
    public void startCamera() {
        // switchCamera flips the facing; flipped here first, the facing stays as chosen.
        renderer.cameraId ^= 1;
        renderer.switchCamera();
    }
}
