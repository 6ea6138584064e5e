/*
 * Runs on RecordBaseActivity2. initData installs an AniFaceRenderer and wires up the switch
 * button, template taps and the capture layout, while the lifecycle methods open and release the
 * renderer's camera and free its GL objects. A template tap starts a download through the shared
 * DownloadManager with this activity as the listener. When the download succeeds, the zip is
 * unpacked on a new thread and the effect directory goes to the renderer; when it fails, a toast
 * is posted. resetCapture stops recording and brings up the loading and result views.
 */
package com.evvinix.scamera.qualetra.sticker;

import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.qualetra.RecordBaseActivity2;
import com.evvinix.scamera.qualetra.RecordBaseActivity2$2;
import com.evvinix.scamera.qualetra.RecordBaseActivity2$3;
import com.evvinix.scamera.qualetra.animal.AniFaceActivity;
import com.evvinix.scamera.qualetra.animal.AniFaceRenderer;

/**
 * The sticker camera (face type 8): the preview's frames go through an AniFaceRenderer, with a
 * template strip whose effect zips are downloaded and unzipped as on the animal-face camera.
 */
public class StickerActivity extends RecordBaseActivity2 implements DownloadManager.OnDownloadListener {

    public AniFaceRenderer renderer;

    @Override
    public void initData() {
        super.initData();
        renderer = new AniFaceRenderer(this, cameraFacing);
        // The renderer opens its own camera, so it also switches it.
        cameraSurfaceView.renderer = renderer;
        // Continuous redraw keeps frames flowing to the recorder and to frame capture.
        cameraSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        cameraSwitchButton.setOnClickListener(v -> {
            // Toggles the activity's facing in step with the renderer's own XOR toggle.
            cameraFacing ^= 1;
            renderer.switchCamera();
        });
        // Taps on the template strip go to onTemplateClick, which starts the effect download.
        tempImageAdapter.setOnItemClickListener(this::onTemplateClick);
        // Only stores the saved file's path, on the handler's thread; no preview starts from here.
        renderer.callback = (file) -> {
            handler.post(() -> {
                localPath= file.getAbsolutePath();
            });
        };
        captureLayout = findViewById(R.id.capture_layout);
        // Recording is limited to at most 15,000 ms and needs at least 1,000 ms; the tip text
        // prompts a long press to record.
        captureLayout.setDuration(15000);
        captureLayout.setMinDuration(1000);
        captureLayout.setTip("长按拍摄视频");
        captureLayout.setCaptureLisenter(new RecordBaseActivity2$2(this));
        captureLayout.setTypeLisenter(new RecordBaseActivity2$3(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release is queued to the GL thread, which owns the framebuffer and textures it deletes.
        cameraSurfaceView.queueEvent(() -> {
            if (renderer != null) {
                renderer.release();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens only after onStop has released the camera.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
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
    public void resetCapture() {
        // Stops recording first; the file then reaches the callback, which stores localPath.
        renderer.finishRecording();
        // Each stub is inflated only once; later calls reuse the views kept in coverView and
        // resultView.
        if (coverView == null) {
            ViewStub loadingViewStub = findViewById(R.id.loading_view_stub);
            coverView = loadingViewStub.inflate();
        }
        if (resultView==null) {
            ViewStub resultViewStub = findViewById(R.id.vs_look_result);
            resultView = resultViewStub.inflate();
        }
        loadingLayout = coverView.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar = coverView.findViewById(R.id.pb_loading);
        progressBar.setProgress(0);
        // The loading bar restarts at zero, and message 1 reaches messageHandler after 400 ms.
        messageHandler.sendEmptyMessageDelayed(1,400);
        resultView.setVisibility(View.GONE);
        tipTextView = resultView.findViewById(R.id.tv_unlock);
        // During the protect period the unlock label gets new text; either way, tapping it hides
        // the result view.
        if (CommonUtils.isInProtectPeriod()) {
            tipTextView.setText("解锁");
        }
        tipTextView.setOnClickListener(this::hideResultView);
    }


    public void onTemplateClick(BaseQuickAdapter adapter, View view, int position) {
        // A null entry is ignored; the effect is downloaded from the bean's effect URL.
        TemplateBean item = (TemplateBean) tempImageAdapter.getData().get(position);
        if (item!=null) {
            DownloadManager.getInstance().download(item.getEffectUrl(), item.getTitle(), this, false);
        }
    }

    @Override
    public void onDownloadSuccess(String path, String url) {
        new Thread(() -> {
            // Unzips into the folder named by title. A zip without pts0.txt gives null and leaves
            // the current effect unchanged.
            String effectPath = AniFaceActivity.unzipEffect(path, title);
            if (effectPath != null) {
                renderer.setEffectPath(effectPath);
            }
        }).start();
    }

    @Override
    public void onDownloadProgress(int progress, String key) {
    }

    @Override
    public void onDownloadFailed(String msg) {
        // Posted to the handler so the toast shows from the handler's thread, whichever thread
        // reports the failure.
        handler.post(() -> Toast.makeText(this, msg, Toast.LENGTH_LONG).show());
    }
}
