package com.evvinix.scamera.qualetra.sticker;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.qualetra.RecordBaseActivity2;
import com.evvinix.scamera.qualetra.RecordBaseActivity2$2;
import com.evvinix.scamera.qualetra.RecordBaseActivity2$3;
import com.evvinix.scamera.qualetra.animal.AniFaceRenderer;

/**
 * The sticker camera (face type 8): a Camera2 preview with a template strip and capture.
 */
public class StickerActivity extends RecordBaseActivity2 {

    public AniFaceRenderer renderer;

    @Override
    public void initData() {
        super.initData();
        // cameraFacing becomes the renderer's starting camera id.
        renderer = new AniFaceRenderer(this, cameraFacing);
        tempImageAdapter.setOnItemClickListener(this::onTemplateClick);
        renderer.callback = (file) -> {
            handler.post(() -> {
                // Only the path is stored; nothing is started here.
                localPath= file.getAbsolutePath();
            });
        };
        captureLayout = findViewById(R.id.capture_layout);
        captureLayout.setDuration(15000);
        captureLayout.setMinDuration(1000);
        captureLayout.setTip("长按拍摄视频");
        captureLayout.setCaptureLisenter(new RecordBaseActivity2$2(this));
        captureLayout.setTypeLisenter(new RecordBaseActivity2$3(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // GL objects must be deleted on the GL thread, so release is queued there.
        cameraSurfaceView.queueEvent(() -> {
            if (renderer != null) {
                renderer.release();
            }
        });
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
        renderer.finishRecording();
        // A ViewStub can be inflated once only; the inflated views are kept in fields and reused
        // on later captures.
        if (coverView == null) {
            ViewStub loadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
            coverView = loadingViewStub.inflate();
        }
        if (resultView==null) {
            ViewStub resultViewStub = (ViewStub) findViewById(R.id.vs_look_result);
            resultView = resultViewStub.inflate();
        }
        loadingLayout = coverView.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar = coverView.findViewById(R.id.pb_loading);
        progressBar.setProgress(0);
        messageHandler.sendEmptyMessageDelayed(1,400);
        resultView.setVisibility(View.GONE);
        tipTextView = resultView.findViewById(R.id.tv_unlock);
        if (CommonUtils.isInProtectPeriod()) {
            tipTextView.setText("解锁");
        }
        tipTextView.setOnClickListener(this::hideResultView);
    }


    public void onTemplateClick(BaseQuickAdapter adapter, View view, int position) {
        // A null entry is ignored; the effect is loaded from the bean's effect URL.
        TemplateBean item = (TemplateBean) tempImageAdapter.getData().get(position);
        if (item!=null) {
            renderer.setEffectPath(item.getEffectUrl());
        }
    }
}
