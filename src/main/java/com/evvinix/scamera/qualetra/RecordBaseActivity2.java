/*
 * Second base for the camera screens, built on Camera2GLSurfaceView. It loads templates for the
 * intent's faceId and title into a list, requests storage and camera permissions, and toggles the
 * camera with the switch button. After a recording, messageHandler steps progressBar by ten every
 * 300 ms. At 100 it hides the loading view and loops localPath in the video player beside a save
 * button. The save button shows the path in a toast and finishes the screen.
 */
package com.evvinix.scamera.qualetra;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.scamera.R;
import com.evvinix.scamera.camera.Camera2Proxy;
import com.evvinix.scamera.glsurfaceview.Camera2GLSurfaceView;
import com.evvinix.scamera.qualetra.adapter.TempImageAdapter;
import com.evvinix.scamera.qualetra.animal.AniFaceActivity;
import com.evvinix.scamera.view.CaptureLayout;

import shared.text.format.helper.AnalyticsParams;

import java.util.ArrayList;
import java.util.List;

public abstract  class RecordBaseActivity2 extends BaseActivity {


    public static String TAG = AniFaceActivity.class.getSimpleName();
    public CommonViewModel viewModel;
    public RecyclerView recyclerView;
    public TempImageAdapter tempImageAdapter;
    public String faceId;
    public String title;
    public CaptureLayout captureLayout;
    public String localPath;
    public View coverView;
    public ImageView cameraSwitchButton;
    public LinearLayout saveLayout;
    public View resultView;
    public JzvdStd videoPlayer;
    public ProgressBar progressBar;
    public LinearLayout loadingLayout;
    public TextView tipTextView;
    /**
     * Static and flipped between 1 and 0 by the switch button, so every instance shares the
     * facing.
     */
    public static int cameraFacing = 1;
    public Camera2Proxy cameraProxy;
    public Camera2GLSurfaceView cameraSurfaceView;
    /**
     * Created in initData. Recording listeners post resetCapture to it.
     */
    public Handler handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base2;
    }


    @Override
    public void initViews() {
        title = getIntent().getStringExtra("title");
        faceId = getIntent().getStringExtra("faceId");
        viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
        // Loading starts before observing; LiveData hands the latest list to updateTemplates once
        // the observer is active.
        viewModel.loadTemplates(faceId, null, title);
        viewModel.templates.observe(this, this::updateTemplates);
    }

    @Override
    public void initData() {
        recyclerView = findViewById(R.id.recycler_view);
        tempImageAdapter = new TempImageAdapter(null, null);
        recyclerView.setAdapter(tempImageAdapter);

        videoPlayer = findViewById(R.id.local_path);
        saveLayout = findViewById(R.id.save_layout);
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            Toast.makeText(getApplicationContext(), AnalyticsParams.text("保存成功：").append(localPath).toString(), Toast.LENGTH_LONG).show();
            finish();
        });

        handler = new Handler();
        cameraSurfaceView = findViewById(R.id.surfaceView);
        cameraProxy = cameraSurfaceView.getCameraProxy();
        cameraSwitchButton = findViewById(R.id.btn_camera_switch);
        cameraSwitchButton.setOnClickListener(v -> {
            // XOR with 1 turns 1 into 0 and 0 into 1. The proxy then switches using the current
            // preview size.
            cameraFacing ^= 1;
            cameraProxy.switchCamera(cameraSurfaceView.getWidth(), cameraSurfaceView.getHeight());
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> checkPermissions = new ArrayList<>(2);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            checkPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            checkPermissions.add(Manifest.permission.CAMERA);
        }
        // Audio is not requested here, and this class does not handle the result.
        if (checkPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this, checkPermissions.toArray(new String[0]),1);
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    public abstract void resetCapture();




    // 1: advance the progress bar, 2: show the recorded result
    public Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // This check also stops the self-scheduling progress loop once the screen closes.
            if (isFinishing() || isDestroyed()) {
                return false;
            }
            switch (msg.what) {
                case 1:
                    // Starting from 0, ten messages reach exactly 100 after nine 300 ms delays,
                    // about 2.7 s, and message 2 follows at once. progressBar, loadingLayout,
                    // resultView and captureLayout must be set before the first message.
                    progressBar.setProgress(progressBar.getProgress() + 10);
                    if (progressBar.getProgress() == 100) {
                        messageHandler.sendEmptyMessage(2);
                    } else {
                        messageHandler.sendEmptyMessageDelayed(1, 300);
                    }
                    break;
                case 2:
                    loadingLayout.setVisibility(View.GONE);
                    resultView.setVisibility(View.VISIBLE);
                    videoPlayer.setVisibility(View.VISIBLE);

                    // Plays the recorded file at localPath, looping until the result is confirmed
                    // or cancelled.
                    JZDataSource jzDataSource = new JZDataSource(localPath, title);
                    jzDataSource.looping = true;
                    videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
                    videoPlayer.startVideo();

                    // Camera controls and the template list stay hidden while the result shows.
                    cameraSwitchButton.setVisibility(View.GONE);
                    saveLayout.setVisibility(View.VISIBLE);
                    captureLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);

                    break;

                default:
                    break;
            }
            return false;
        }
    });


    public void updateTemplates(List<TemplateBean> templates) {

        // Replaces the list without selecting any template.
        tempImageAdapter.data = templates;
        tempImageAdapter.setNewData(templates);
        tempImageAdapter.notifyDataSetChanged();
    }





    public void hideResultView(View view) {

        // Hides only the result container; the player and save layout keep their visibility.
        resultView.setVisibility(View.GONE);

    }
}
