/*
 * Runs a camera screen that shows a beautified live preview, detects faces in preview frames, and
 * lets the user take a photo or hold to record a short video, then save the result or pass it to
 * another screen. The GLSurfaceView's renderer supplies a SurfaceTexture; MainHandler message 0 or
 * openCameraCallback starts the CameraEngine preview on it, and each frame-available event
 * requests one render. Preview bytes go to a background HandlerThread, where detectAndUpdateFaces
 * writes the first face's points into the renderer's beautyFrame, rotated and mirrored into
 * preview coordinates. Slider values are kept in the "soft_file" preferences under beautyKeys,
 * indexed by beautyLevel, and pushed to the renderer. onResume opens the camera and sensor;
 * onPause releases them and frees GL objects on the GL thread.
 */
package com.evvinix.camera.magic.ui.camerabase.beauty;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.syronix.android.AwSoftenBeautyApi;
import com.syronix.android.FaceDetectApi;
import com.syronix.android.util.FaceInfo;
import com.android.ex.camera2.portability.CameraAgent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.library.imagepicker.utils.PermissionUtil;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.ui.camerabase.CameraEngine;
import com.evvinix.scamera.qualetra.sticker.acceler.Accelerometer;
import com.evvinix.scamera.qualetra.sticker.acceler.IDirectionListener;
import com.evvinix.camera.magic.ui.combine.AgeGuessActivity;
import com.evvinix.camera.magic.ui.combine.IDPhotoActivity;
import com.evvinix.camera.magic.ui.combine.SwapFaceActivity;
import com.evvinix.camera.magic.ui.combine.TemplateMainActivity;
import com.evvinix.common.lib.adapter.SelectBaseQuickAdapter;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.FaceBean;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FaceOrientationUtil;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImageUtils;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.PlusFaceModelUtil;
import com.evvinix.scamera.awsoften.SoftenBeautyFrame;
import com.evvinix.scamera.grafika.my.HWRecorderWrapper;
import com.evvinix.scamera.listener.CaptureListener;
import com.evvinix.scamera.listener.ClickListener;
import com.evvinix.scamera.listener.TypeListener;
import com.evvinix.scamera.qualetra.videoswap.VideoSwapFaceActivity2;
import com.evvinix.scamera.view.AspectFrameLayout;
import com.evvinix.scamera.view.CaptureLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the SurfaceTexture's frame listener in MainHandler case 0, so each camera frame
 * reaches onFrameAvailable.
 */
public class SoftenBeautyActivity extends BaseActivity implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Preference keys indexed by beautyLevel; entry 4 holds the combined value that
     * seekBarListener also copies into entries 0 to 3.
     */
    public static final String[] beautyKeys = new String[]
            {
                    "small_face",
                    "bright_white",
                    "smooth_face",
                    "big_eye",
                    "beauty_all"
            };
    public SoftenRenderer renderer;
    public CameraEngine cameraEngine;

    /**
     * Started in onResume and unregistered in onPause, each guarded by its started flag;
     * directionListener copies its reading into orientation.
     */
    public Accelerometer accelerometer;
    /**
     * Degrees from directionListener, passed to startPreview, switchCamera and
     * getPreviewOrientation.
     */
    public int orientation;
    /**
     * Set on the work thread from the camera engine whenever the preview buffer has to be
     * reallocated; saveImage also reports them to the media store.
     */
    public int previewWidth;
    public int previewHeight;
    /**
     * Private copy of the last frame; its length changing is what triggers detector
     * re-initialisation.
     */
    public byte[] previewBuffer;

    /**
     * Runs on the HandlerThread made in initData; onDestroy quits its looper.
     */
    public Handler workHandler;
    public MainHandler mainHandler;
    public GLSurfaceView glSurfaceView;
    public SurfaceView overlapSurfaceView;
    public SeekBar blurSeekBar;
    /**
     * True while a frame is being detected on the work thread; onPreviewFrame drops incoming
     * frames while it is set.
     */
    public boolean processing = false;
    /**
     * Index into beautyKeys; -1 until initData sets 4, and onResume indexes beautyKeys with it, so
     * it must be 0 to 4 by then.
     */
    public int beautyLevel = -1;
    /**
     * Flipped by toggleBeauty at record start, short record and record end and copied into
     * renderer.recording; onStop forces both false.
     */
    public boolean beautyOn = false;
    public View bottomBar;
    public ImageView saveImageView;
    public JzvdStd videoPlayer;
    /**
     * Path of the last captured photo or video; confirm uses its ".mp4" suffix to tell a video
     * from a photo.
     */
    public String savedPath;
    /**
     * Comes from the intent or from a list click; its type chooses the screen that confirm opens.
     */
    public FaceBean selectedFace;
    public CaptureLayout captureLayout;
    public ImageView switchCameraButton;
    public ArrayList<FaceBean> faceBeans;
    public RecyclerView recyclerView;
    /**
     * Created lazily by refreshFaceList; stays null until a capture finishes with a non-empty face
     * list.
     */
    public SelectFaceIdListView faceListView;
    public int pageType;
    public String galleryTitle;
    /**
     * Set when a bus message 201 to 203 arrives; onBackPressed then takes the default back path.
     */
    public boolean finishing;
    public String title;

    @Override
    public void initViews() {
        this.pageType = getIntent().getIntExtra("type",0);
        getIntent().getBooleanExtra("is_video", false);
        this.title = getIntent().getStringExtra("title");
        // May be null; fileCallback checks for that before calling refreshFaceList.
        this.faceBeans = getIntent().getParcelableArrayListExtra("faceBeanList");
        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle leaves selectedFace null, which confirm treats as save-only
        // mode.
        this.selectedFace = bundle != null ? (FaceBean) bundle.getParcelable("selectFaceBean") : null;
        Map<String, String> eventParams = new HashMap<>();

        if(selectedFace != null) {
            eventParams.put("faceID", selectedFace.getFaceId());
            eventParams.put("title", selectedFace.getTitle());
        }

        // The analytics event carries the face id and title only when a face was passed in.
        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_enter_camera", eventParams);

        // Types 2 to 5 get an empty capture hint; this uses captureLayout, which initData assigns.
        if (selectedFace !=null && (selectedFace.getType() == 2 || selectedFace.getType() == 3 || selectedFace.getType() == 4 || selectedFace.getType() == 5)) {
            captureLayout.setTip("");
        }
    }

    @Override
    public void initData() {
        getSharedPreferences("soft_file", MODE_PRIVATE);
        // 开启工作线程，并在里面跑Handler
        final HandlerThread handlerThread = new HandlerThread("handler-thread");
        handlerThread.start();

        Looper looper = handlerThread.getLooper();
        workHandler = new Handler(looper);
        mainHandler = new MainHandler(this);
        this.accelerometer = new Accelerometer(this);
        accelerometer.directionListener = directionListener;

        cameraEngine = new CameraEngine(this);
        cameraEngine.openCameraCallback = openCameraCallback;

        glSurfaceView = findViewById(R.id.cameraPreview_surfaceView);
        glSurfaceView.setEGLContextClientVersion(2);
        // The renderer is given mainHandler; MainHandler case 0 expects the SurfaceTexture as the
        // message object.
        renderer = new SoftenRenderer(this, mainHandler);
        glSurfaceView.setRenderer(renderer);
        // Draws only on requestRender, which onFrameAvailable calls once per camera frame.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Tap to focus: passes the touch point and view size to the engine and consumes every
        // touch event.
        glSurfaceView.setOnTouchListener((view, event) -> {
            if (cameraEngine != null) {
                cameraEngine.focusAt(event.getX(), event.getY(), glSurfaceView.getMeasuredWidth(), glSurfaceView.getHeight());
            }
            return true;
        });

        this.overlapSurfaceView = findViewById(R.id.surfaceViewOverlap);
        // Transparent overlay drawn above the GL view; detectAndUpdateFaces clears it on every
        // processed frame.
        overlapSurfaceView.setZOrderOnTop(true);
        overlapSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        beautyLevel = 4;

        blurSeekBar = findViewById(R.id.blur_amount); // 美肌强度
        blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
        RadioGroup levelGroup = findViewById(R.id.level_selector);
        levelGroup.setOnCheckedChangeListener(levelChangeListener);
        // Checking the radio fires levelChangeListener, which loads the stored value into the
        // slider; a changed progress then fires seekBarListener as well.
        levelGroup.check(R.id.beauty_all);
        bottomBar = findViewById(R.id.bottom_bar);
        switchCameraButton = findViewById(R.id.btn_camera_switch);
        switchCameraButton.setOnClickListener(this::onSwitchCameraClick);
        saveImageView = findViewById(R.id.save_img_view);
        //视频播放
        videoPlayer = findViewById(R.id.local_path);


        // Called with the saved file; all UI work is posted to the main thread, and takingPhoto
        // decides between photo and video handling.
        renderer.fileCallback = file -> {
            mainHandler.post(() -> {
                Map<String, String> eventParams = new HashMap<>();
                if (faceBeans != null && faceBeans.size() > 0) {
                    // Must run before takingPhoto is cleared below, because the list filter
                    // depends on whether this was a photo or a video.
                    refreshFaceList(takingPhoto);
                }
                if (takingPhoto) {
                    eventParams.put("operaType", "1");
                    showSavedImage(file.getPath());
                    takingPhoto = false;
                } else {
                    eventParams.put("operaType", "2");
                    // A video is played in a loop in the embedded player instead of being shown in
                    // saveImageView.
                    videoPlayer.setVisibility(View.VISIBLE);
                    savedPath = file.getAbsolutePath();
                    JZDataSource jzDataSource = new JZDataSource(savedPath, file.getName());
                    jzDataSource.looping = true;
                    videoPlayer.setUp(jzDataSource, 0);
                    videoPlayer.startVideo();
                }

                if(selectedFace != null) {
                    eventParams.put("faceID", selectedFace.getFaceId());
                    eventParams.put("title", selectedFace.getTitle());
                }

                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_photo_or_record", eventParams);

                if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
            });
        };

        // Sets the longest and shortest allowed recording for the hold-to-record button.
        captureLayout = findViewById(R.id.capture_layout);
        captureLayout.setDuration(15000);
        captureLayout.setMinDuration(1000);
        captureLayout.leftIconRes = R.mipmap.icon_l_photos;
        captureLayout.rightIconRes = R.mipmap.icon_l_beauty;
        captureLayout.leftButton.setImageResource(R.mipmap.icon_l_photos);
        captureLayout.leftButton.setVisibility(View.VISIBLE);
        if (captureLayout.rightIconRes != 0) {
            captureLayout.rightButton.setImageResource(R.mipmap.icon_l_beauty);
            captureLayout.rightButton.setVisibility(View.VISIBLE);
        } else {
            captureLayout.rightButton.setVisibility(View.GONE);
        }


        // Opens the gallery screen, forwarding the face list, the original extras, title and type,
        // and finishes this screen.
        captureLayout.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Map<String, String> eventParams = new HashMap<>();

                if(selectedFace != null) {
                    eventParams.put("faceID", selectedFace.getFaceId());
                    eventParams.put("title", selectedFace.getTitle());
                }

                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_enter_gallery", eventParams);

                Intent intent = new Intent(SoftenBeautyActivity.this, BeautyPictureActivity.class);
                intent.putParcelableArrayListExtra("faceBeanList", faceBeans);
                Bundle bundle = SoftenBeautyActivity.this.getIntent().getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                intent.putExtra("title", title);
                intent.putExtra("type", pageType);
                startActivity(intent);
                finish();
            }
        });

        // Toggles the beauty panel and slider together; the hint is cleared while the panel shows
        // and restored when it hides.
        captureLayout.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Map<String, String> eventParams = new HashMap<>();

                if(selectedFace != null) {
                    eventParams.put("faceID", selectedFace.getFaceId());
                    eventParams.put("title", selectedFace.getTitle());
                }

                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_enter_beauty", eventParams);

                if (bottomBar.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                    captureLayout.setTip("");
                    blurSeekBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.GONE);
                    captureLayout.setTip("长按拍摄视频");
                    blurSeekBar.setVisibility(View.GONE);
                }
            }
        });

        captureLayout.setTip("长按拍摄视频");

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getIntent().getStringExtra("title"));

        //实现拍照或录像或录像完成功能
        captureLayout.setCaptureLisenter(new CaptureListener() {

            @Override
            public void recordError() {

            }

            // Resets the renderer's snapshotDone and marks the next saved file as a photo;
            // returning true accepts the capture.
            @Override
            public boolean takePictures() {
                renderer.snapshotDone = false;
                takingPhoto = true;
                return true;
            }

            // Start, short and end each call toggleBeauty, so the start turns recording on and
            // either a short or a finished record turns it off again.
            @Override
            public void recordStart() {
                toggleBeauty(SoftenBeautyActivity.this);
            }

            @Override
            public void recordShort(long time) {
                captureLayout.setTextWithAnimation(getResources().getString(R.string.record_time_too_short));
                toggleBeauty(SoftenBeautyActivity.this);
            }

            @Override
            public void recordEnd(long time) {
                // Posted to the main handler rather than called directly like the other two
                // toggles.
                mainHandler.post(() -> toggleBeauty(SoftenBeautyActivity.this));
            }

            @Override
            public void recordZoom(float v) {
                Log.i("SoftenBeautyActivity", "recordZoom");
            }
        });

        captureLayout.setTypeLisenter(new TypeListener() {
            @Override
            public void confirm() {
                Log.d("SoftenBeautyActivity", "saveImgView=" + saveImageView.getVisibility());
                // Only acts when saveImageView is not gone, as showSavedImage leaves it after a
                // photo.
                if (saveImageView.getVisibility() != View.GONE) {
                    boolean clicked = false;
                    if(!TextUtils.isEmpty(savedPath)){
                        String capturePath = SoftenBeautyActivity.this.savedPath;
                        // With no face selected the capture is only saved, on a new thread because
                        // saveImage copies files.
                        if (selectedFace == null) {
                            new Thread(() -> saveImage(capturePath)).start();
                        } else {
                            // Type 1 requires a video and every other type requires a non-video
                            // file; a mismatch shows a toast and leaves clicked false, so the
                            // screen is reset below.
                            if(!capturePath.endsWith(".mp4") && selectedFace.getType() == 1){
                                Toast.makeText(SoftenBeautyActivity.this, "格式不正确，请使用视频", Toast.LENGTH_LONG).show();
                            }else if(capturePath.endsWith(".mp4") && selectedFace.getType() != 1){
                                Toast.makeText(SoftenBeautyActivity.this, "格式不正确，请使用图片", Toast.LENGTH_LONG).show();
                            }else{
                                Intent intent = null;
                                // For a type not listed here intent stays null, yet clicked is
                                // still set, so neither a new screen opens nor a reset happens.
                                switch (selectedFace.getType()) {
                                    case 1: // 视频换脸
                                    {
                                        intent = new Intent (SoftenBeautyActivity.this, VideoSwapFaceActivity2.class);
                                        intent.putExtra("fileType", 2);
                                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                                        break;
                                    }
                                    case 2:
                                    case 4:
                                    {
                                        intent = new Intent (SoftenBeautyActivity.this, SwapFaceActivity.class);
                                        break;
                                    }
                                    case 3:
                                        intent = new Intent (SoftenBeautyActivity.this, IDPhotoActivity.class);
                                        break;
                                    case 5:
                                        intent = new Intent (SoftenBeautyActivity.this, AgeGuessActivity.class);
                                        break;
                                    case 6:
                                        intent = new Intent (SoftenBeautyActivity.this, TemplateMainActivity.class);
                                        break;
                                }
                                // Marks that the capture was routed, so the reset below is
                                // skipped.
                                clicked = true;
                                if(intent != null){

                                    intent.putExtra("url", capturePath);
                                    intent.putExtra("title", selectedFace.getTitle());
                                    intent.putExtra("faceId", selectedFace.getFaceId());
                                    intent.putExtra("type", pageType);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    }

                    // Reached when nothing was launched: no path, a type mismatch, or a plain
                    // save; clears the selection, stops playback, hides the preview and resets the
                    // capture button.
                    if (!clicked) {
                        selectedFace = null;
                        videoPlayer.setVisibility(View.GONE);
                        JZUtils.clearSavedProgress(SoftenBeautyActivity.this, null);
                        Jzvd.releaseAllVideos();
                        savedPath = null;
                        saveImageView.setVisibility(View.GONE);
                        captureLayout.reset();
                        if (faceListView != null)
                            faceListView.recyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void cancel() {
                selectedFace = null;
                videoPlayer.setVisibility(View.GONE);
                JZUtils.clearSavedProgress(SoftenBeautyActivity.this, null);
                Jzvd.releaseAllVideos();
                savedPath = null;
                saveImageView.setVisibility(View.GONE);
                if (faceListView != null)
                    faceListView.recyclerView.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.iv_actionBar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the activity alive;
     * onDestroy clears the reference, after which messages are logged and ignored.
     */
    public static class MainHandler extends Handler {

        public WeakReference<SoftenBeautyActivity> activityRef;

        public MainHandler(SoftenBeautyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            SoftenBeautyActivity activity = activityRef.get();
            if (activity == null) {
                Log.w("", "CameraHandler.handleMessage: activity is null");
                return;
            }

            switch (what) {
                // The renderer's SurfaceTexture: registers the frame listener, copies a known max
                // texture size to the engine, starts preview, and sizes the view only once the
                // engine reports a positive preview size.
                case 0:
                    SurfaceTexture texture = (SurfaceTexture) inputMessage.obj;
                    if (texture == null) {
                        break;
                    }
                    texture.setOnFrameAvailableListener(activity);
                    int maxTextureSize = activity.renderer.maxTextureSize;
                    if (maxTextureSize > 0) {
                        activity.cameraEngine.maxTextureSize = maxTextureSize;
                    }
                    activity.cameraEngine.startPreview(texture, activity.orientation, activity.previewCallback);
                    if (activity.cameraEngine.previewWidth > 0 && activity.cameraEngine.previewHeight > 0) {
                        activity.updateAspectRatio();
                        activity.renderer.setPreviewSize(activity.cameraEngine.previewWidth, activity.cameraEngine.previewHeight);
                    }
                    break;
                // The message object is a file path, shown through showSavedImage.
                case 1:
                    String savedPath = (String) inputMessage.obj;
                    activity.showSavedImage(savedPath);
                    break;
                case 2:
                    break;
                // Any what other than 0, 1 or 2 throws, so new message codes must be added here.
                default:
                    throw new RuntimeException("unknown msg " + what);
            }
        }
    }

    public CameraAgent.CameraPreviewDataCallback previewCallback = new CameraAgent.CameraPreviewDataCallback() {
        @Override
        public void onPreviewFrame(byte[] data, CameraAgent.CameraProxy camera) {
            // Drops the frame while detection is still running, which keeps at most one frame in
            // work.
            if (processing) {
                return;
            }

            workHandler.post(()->{
                processPreviewFrame(data) ;
            });
        }

        public void processPreviewFrame(byte[] data) {
            // Removes everything still queued behind this frame, so a backlog is discarded and the
            // frame that runs first is the one processed.
            workHandler.removeCallbacksAndMessages(null);
            // Reallocates the copy and restarts the detector only when the frame length changes,
            // as after a camera switch to a different preview size.
            if (previewBuffer == null || previewBuffer.length != data.length) {
                previewWidth = cameraEngine.previewWidth;
                previewHeight = cameraEngine.previewHeight;
                Log.i("SoftenBeautyActivity", "data.length = " + data.length);
                Log.i("SoftenBeautyActivity", "mPreviewWidth = " + previewWidth + "  mPreviewHeight = " + previewHeight);
                previewBuffer = new byte[data.length];
                FaceDetectApi.faceDetectDestroy();
                FaceDetectApi.faceDetectInit(PlusFaceModelUtil.getModelPath(SoftenBeautyActivity.this), 5);
            }

            // 拷贝回调数据
            System.arraycopy(data, 0, previewBuffer, 0, data.length);
            processing = true;
            int preOrient = cameraEngine.getPreviewOrientation(orientation) ;
            // The rotation code is one of the values 0 to 3 that detectAndUpdateFaces switches on;
            // any other value leaves facePoints untouched.
            int rotateAngle = FaceOrientationUtil.getRotateAngle(preOrient);
            detectAndUpdateFaces(SoftenBeautyActivity.this, previewBuffer, previewWidth, previewHeight, rotateAngle);
            processing = false;
        }
    };

    public CameraEngine.OpenCameraCallback openCameraCallback = new CameraEngine.OpenCameraCallback() {
        @Override
        public void onCameraOpened(CameraAgent.CameraProxy camera ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int maxTextureSize = renderer.maxTextureSize;
                    if (maxTextureSize > 0) {
                        cameraEngine.maxTextureSize = maxTextureSize;
                    }
                    cameraEngine.startPreview(
                            renderer.surfaceTexture, orientation,  previewCallback) ;

                    if (cameraEngine.previewWidth > 0 && cameraEngine.previewHeight > 0) {
                        updateAspectRatio();
                        renderer.setPreviewSize(cameraEngine.previewWidth, cameraEngine.previewHeight);
                    }
                }

            });
        }
    };

    public IDirectionListener directionListener = new IDirectionListener() {
        @Override
        public void onDirectionChanged(int orientationDegree) {
            orientation = orientationDegree;
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Slider position as a fraction of its maximum, e.g. progress 60 with max 100 gives
            // 0.6.
            float percent = progress * 1.0f / seekBar.getMax();
            if (beautyLevel >= 0) {
                // Level 4 applies and stores the same value for parameters 0 to 3 and under its
                // own beauty_all key.
                if (beautyLevel == 4) {
                    getSharedPreferences("soft_file", MODE_PRIVATE).edit().putFloat(beautyKeys[4], percent).apply();
                    for (int i = 0; i < 4; i++) {
                        renderer.setBeautyParam(i, percent);
                        getSharedPreferences("soft_file", MODE_PRIVATE).edit().putFloat(beautyKeys[i], percent).apply();
                    }
                } else {
                    renderer.setBeautyParam(beautyLevel, percent);
                    // Levels 0 to 3 each store and apply only their own value.
                    getSharedPreferences("soft_file", MODE_PRIVATE).edit().putFloat(beautyKeys[beautyLevel], percent).apply();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    public RadioGroup.OnCheckedChangeListener levelChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            // Maps the checked radio to a beautyKeys index; an unknown id falls back to level 4.
            int id = group.getCheckedRadioButtonId();
            switch (id) {
                case R.id.small_face:
                    beautyLevel = 2;
                    break;
                case R.id.bright_white:
                    beautyLevel = 1;
                    break;
                case R.id.big_eye:
                    beautyLevel = 3;
                    break;
                case R.id.smooth_face:
                    beautyLevel = 0;
                    break;
                case R.id.beauty_all:
                default:
                    beautyLevel = 4;
                    break;
            }


            if (beautyLevel >= 0) {
                SharedPreferences sharedPreferences = getSharedPreferences("soft_file", MODE_PRIVATE);
                float defValue = 0.0f;
                float value = sharedPreferences.getFloat(beautyKeys[beautyLevel], defValue);
                // Restores that level's stored value, defaulting to 0, e.g. 0.6 with max 100 sets
                // progress 60; a changed progress triggers seekBarListener, which stores and
                // applies it again.
                blurSeekBar.setProgress((int) (value * blurSeekBar.getMax()));
            }
        }
    };
    public boolean takingPhoto = false;
    public FaceInfo[] faceInfos = null;

    /**
     * Flips beautyOn and copies it into the renderer's recording flag, so calls must stay paired
     * to end a recording.
     */
    public static void toggleBeauty(SoftenBeautyActivity activity) {
        activity.beautyOn = !activity.beautyOn;
        activity.renderer.recording = activity.beautyOn;
    }

    public static void detectAndUpdateFaces(SoftenBeautyActivity activity, byte[] data, int dataWidth, int dataHeight, int rotateAngle) {
        // With null data the previous faceInfos are reused.
        if (data != null) {
            activity.faceInfos = FaceDetectApi.faceDetectYUV(data, 1, dataWidth, dataHeight, rotateAngle);
        }

        // The front camera needs mirrored coordinates.
        boolean mirror = activity.cameraEngine.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;

        Surface overlapSurface = activity.overlapSurfaceView.getHolder().getSurface();
        // Clears the overlay to transparent on each frame; nothing is drawn on it afterwards here.
        if (overlapSurface != null && overlapSurface.isValid()) {
            Canvas canvas = activity.overlapSurfaceView.getHolder().lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                activity.overlapSurfaceView.getHolder().unlockCanvasAndPost(canvas);
            }
        }

        FaceInfo[] faceInfos = activity.faceInfos;
        SoftenBeautyFrame beautyFrame = activity.renderer.beautyFrame;
        // After onPause sets beautyFrame to null, detection results are simply discarded.
        if (beautyFrame == null) {
            return;
        }
        // No face clears hasFace and faceInfo so the renderer stops using stale points.
        if (faceInfos == null || faceInfos.length == 0) {
            beautyFrame.hasFace = false;
            beautyFrame.faceInfo = null;
            return;
        }
        beautyFrame.hasFace = true;
        // Only the first detected face is used.
        beautyFrame.faceInfo = faceInfos[0];
        float[] points = faceInfos[0].points;
        // Points are x,y pairs written in place into facePoints, so facePoints must be at least as
        // long as points.
        float[] facePoints = beautyFrame.facePoints;

        // 把检测到的人脸点按旋转角度（前置摄像头再加镜像）换算到预览坐标
        if (mirror) {
            switch (rotateAngle) {
                case 0:
                    for (int i = 0; i < points.length; i += 2) {
                        facePoints[i] = points[i + 1];
                        facePoints[i + 1] = points[i];
                    }
                    break;
                case 1:
                    for (int i = 0; i < points.length; i += 2) {
                        facePoints[i] = points[i];
                        facePoints[i + 1] = dataWidth - points[i + 1];
                    }
                    break;
                case 2:
                    for (int i = 0; i < points.length; i += 2) {
                        facePoints[i] = dataHeight - points[i + 1];
                        facePoints[i + 1] = dataWidth - points[i];
                    }
                    break;
                case 3:
                    for (int i = 0; i < points.length; i += 2) {
                        facePoints[i] = dataHeight - points[i];
                        facePoints[i + 1] = points[i + 1];
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (rotateAngle) {
                case 0:
                    for (int i = 0; i < points.length; i += 2) {
                        facePoints[i] = points[i + 1];
                        facePoints[i + 1] = dataWidth - points[i];
                    }
                    break;
                case 1:
                    for (int i = 0; i < points.length; i += 2) {
                        facePoints[i] = points[i];
                        facePoints[i + 1] = points[i + 1];
                    }
                    break;
                case 2:
                    for (int i = 0; i < points.length; i += 2) {
                        facePoints[i] = dataHeight - points[i + 1];
                        facePoints[i + 1] = points[i];
                    }
                    break;
                case 3:
                    for (int i = 0; i < points.length; i += 2) {
                        facePoints[i] = dataHeight - points[i];
                        facePoints[i + 1] = dataWidth - points[i + 1];
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Highlights the tapped item and makes it the selected face that confirm routes on.
     */
    public void onFaceItemClick(BaseQuickAdapter adapter, View view, int position) {
        ((SelectBaseQuickAdapter) adapter).selectedPosition = position;
        ((SelectBaseQuickAdapter) adapter).notifyDataSetChanged();
        selectedFace = (FaceBean) adapter.getItem(position);
    }

    /**
     * Runs on a background thread, so the toast goes through runOnUiThread. A photo goes to the
     * gallery as an image; a video is copied, and savedPath then points at the new file.
     */
    public void saveImage(String savedPath){
        // A video is also registered with the media store, with the preview size as its
        // dimensions.
        if (!savedPath.endsWith(".mp4")) {
            ImageUtils.saveImageToGallery(savedPath);
        } else {
            File file = FileUtil.createVideoFile();
            FileUtil.copyFile(savedPath, file.getPath());
            this.savedPath = file.getPath();
            FileUtil.insertVideoToMediaStore(CommonUtils.getApplication(), file, file.length(), previewWidth, previewHeight);
        }
        runOnUiThread(() ->{
            Toast.makeText(getApplicationContext(), "保存完成", Toast.LENGTH_LONG).show();
        });
    }

    /**
     * Used after a photo and for MainHandler message 1; storing the path is what lets confirm act
     * on it.
     */
    public void showSavedImage(String savedPath){
        this.savedPath = savedPath;
        Bitmap bitmap = ImgUtils.loadBitmap(savedPath);
        saveImageView.setImageBitmap(bitmap);
        saveImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Rotations 0 and 270 use height over width, e.g. a 1280x720 preview gives 0.5625; other
     * rotations use width over height, about 1.78.
     */
    public final void updateAspectRatio() {
        double frameWidth = cameraEngine.previewWidth;
        double frameHeight = cameraEngine.previewHeight;
        AspectFrameLayout afl = findViewById(R.id.cameraPreview_afl);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display.getRotation() == Surface.ROTATION_0) {
            afl.setAspectRatio(frameHeight / frameWidth);
        } else if(display.getRotation() == Surface.ROTATION_270) {
            afl.setAspectRatio(frameHeight / frameWidth);
        } else {
            afl.setAspectRatio(frameWidth / frameHeight);
        }
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_soften_beauty;
    }

    /**
     * Returns the ungranted ones among storage write, camera and audio; an empty list means all
     * are granted.
     */
    public final List<String> getMissingPermissions() {
        List<String> requiredPermissions = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissions.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissions.add(Manifest.permission.RECORD_AUDIO);
        }

        return requiredPermissions;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> permissions = getMissingPermissions();
        if (permissions.size() > 0) {
            // Request code 1; onRequestPermissionsResult re-checks the whole set regardless of
            // code.
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
        }

        // 给事件总线注册事件
        HandlerManager.getInstance().addCallBack(this);
    }

    public void onSwitchCameraClick(View view) {
        // Switches camera on the renderer's current texture with the current orientation.
        cameraEngine.switchCamera(renderer.surfaceTexture, orientation);

    }

    /**
     * Rebuilds the face list for the capture just made, from a copy of faceBeans.
     */
    public final void refreshFaceList(boolean isTakingPhoto) {
        if (recyclerView == null) recyclerView = findViewById(R.id.recycler_view);
        if (faceListView == null) faceListView = new SelectFaceIdListView(recyclerView, this::onFaceItemClick);
        List<FaceBean> list = new ArrayList<>(faceBeans);
        // 拍照时去掉视频类，录像时去掉图片类
        for (FaceBean bean : new ArrayList<>(list)) {
            if (bean.getType() == 7 || bean.getType() == 8 || bean.getType() == 9) {
                list.remove(bean);
            }
            if (isTakingPhoto && bean.getType() == 1) {
                list.remove(bean);
                continue;
            }
            if (!isTakingPhoto && (bean.getType() == 2 || bean.getType() == 3 || bean.getType() == 4 || bean.getType() == 5
                    || bean.getType() == 6)) {
                list.remove(bean);
            }
        }
        // Replaces the adapter data and reattaches the adapter on every refresh.
        faceListView.adapter.setNewInstance(new ArrayList<>(list));
        faceListView.recyclerView.setAdapter(faceListView.adapter);
        faceListView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Detaches the list adapter and drops its references.
        if (faceListView != null) {
            faceListView.recyclerView.setAdapter(null);
            faceListView.recyclerView = null;
            faceListView.adapter.setNewInstance(null);
            faceListView.adapter = null;
        }
        FaceDetectApi.faceDetectDestroy();
        // Clearing the reference makes any still-queued MainHandler messages return early.
        mainHandler.activityRef.clear();
        // Quits both work loopers; quitSafely lets already-due messages finish first.
        workHandler.getLooper().quitSafely();
        renderer.workHandler.getLooper().quitSafely();
        HWRecorderWrapper recorder = renderer.recorder;
        // Stops a recorder whose recordState is 1, sets it to 2 and clears the recording flag.
        if (recorder != null && renderer.recordState == 1) {
            recorder.stopRecord();
            renderer.recordState = 2;
            renderer.recording = false;
        }
        HandlerManager.getInstance().removeCallBack(this);
        super.onDestroy();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Needed because the view renders only on request.
        glSurfaceView.requestRender();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Order: camera and sensor stop first and queued frame work is dropped, then GL cleanup
        // runs on the GL thread through queueEvent, since the GL calls need that thread's context.
        cameraEngine.releaseCamera();
        if (accelerometer.started) {
            accelerometer.started = false;
            accelerometer.sensorManager.unregisterListener(accelerometer.sensorListener);
        }
        workHandler.removeCallbacksAndMessages(null);
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                SurfaceTexture surfaceTexture = renderer.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    renderer.surfaceTexture = null;
                }
                SoftenBeautyFrame beautyFrame = renderer.beautyFrame;
                if (beautyFrame != null) {
                    // Locking beautyFrame makes the handle release and buffer clearing one step
                    // against other code that locks the same object.
                    synchronized (beautyFrame) {
                        if (beautyFrame.handle >= 0) {
                            AwSoftenBeautyApi.release(beautyFrame.handle);
                        }
                        beautyFrame.handle = -1;
                        ((Buffer) beautyFrame.srcBuffer).clear();
                        beautyFrame.srcBuffer = null;
                        ((Buffer) beautyFrame.dstBuffer).clear();
                        beautyFrame.dstBuffer = null;
                        Log.d("BeautyFrame", "AwSoftenBeautyApi destroy success");
                    }
                    // A null beautyFrame makes detectAndUpdateFaces return early until the
                    // renderer sets a new one.
                    renderer.beautyFrame = null;
                }
                int oesTextureId = renderer.cameraTextureId;
                if (oesTextureId != -1) {
                    GLES20.glDeleteTextures(1, new int[]{oesTextureId}, 0);
                    renderer.cameraTextureId = -1;
                }
                GLES20.glDeleteFramebuffers(1, renderer.fboIds, 0);
                GLES20.glDeleteTextures(1, renderer.textureIds, 0);
                // Zeroes every entry of both id arrays after the delete calls.
                for (int i = 0; i < renderer.textureIds.length; i++) {
                    renderer.textureIds[i] = 0;
                    renderer.fboIds[i] = 0;
                }
                renderer.workHandler.removeCallbacksAndMessages(null);
                ByteBuffer pixelBuffer = renderer.pixelBuffer;
                if (pixelBuffer != null) {
                    ((Buffer) pixelBuffer).clear();
                    renderer.pixelBuffer = null;
                }
            }
        });
        glSurfaceView.onPause();
        JZUtils.clearSavedProgress(this, null);
        Jzvd.releaseAllVideos();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks all three permissions; if any is still missing it shows a toast and asks again
        // through PermissionUtil.
        List<String> missingPermissions = getMissingPermissions();
        if (missingPermissions.size() > 0) {
            Toast.makeText(this, "Camera permission is needed to run this application", Toast.LENGTH_LONG).show();
            PermissionUtil.requestPermission(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        glSurfaceView.onResume();
        // The camera opens only with camera permission, so a first launch waits until a later
        // resume.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            cameraEngine.openCamera();
        }
        if (!accelerometer.started) {
            accelerometer.started = true;
            // Registers the sensor once, resetting direction to 0 first.
            accelerometer.direction = 0;
            SensorManager sensorManager = accelerometer.sensorManager;
            sensorManager.registerListener(accelerometer.sensorListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("soft_file", MODE_PRIVATE);
        // The default here is 0.6, while levelChangeListener falls back to 0.0; e.g. with no
        // stored value and max 100 the slider shows 60.
        float defaultValue = 0.6f;
        float value = sharedPreferences.getFloat(beautyKeys[beautyLevel], defaultValue);
        blurSeekBar.setProgress((int) (value * blurSeekBar.getMax()));
        renderer.setBeautyParam(beautyLevel, value);

        // Level 4 also pushes the same value to parameters 0 to 3, as seekBarListener does.
        if (beautyLevel == 4) {
            for (int i = 0; i < 4; i++) {
                renderer.setBeautyParam(i, value);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen forces the recording flag off whatever state the toggles were in.
        beautyOn = false;
        renderer.recording = false;
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what){
            // Any of these three codes marks the screen as finishing and closes it.
            case 201:
            case 202:
            case 203:
                finishing = true;
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The video player consumes back first, e.g. to leave full screen.
        if (Jzvd.backPress()) {
            return;
        }

        // Unless finishing is set, back calls loadFullScreenVideoAd with a placement string
        // instead of the default back behaviour.
        if (!finishing) {
            loadFullScreenVideoAd("camera_hot_exit_fsv");
        } else {
            super.onBackPressed();
        }
    }
}
