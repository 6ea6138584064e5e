/*
 * Shared base for the template camera screens: a grid of effect templates sits over a GL camera
 * preview, the chosen one is kept in currentTemplate, and subclasses supply camera start, capture
 * reset, photo capture and template loading through four abstract methods. Templates arrive from
 * CommonViewModel in onTemplatesLoaded, and a click either loads the template's local file or
 * shows the lock layout. The unlock button plays an ad, and the unlock message in onMessage then
 * starts a DownloadManager download. Its callbacks post to handler, so row refreshes, loadTemplate
 * and error toasts run on the handler's thread. Permissions are requested in onCreate and checked
 * again in onResume before startCamera.
 */
package com.evvinix.scamera.qualetra;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcw.library.imagepicker.utils.PermissionUtil;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.TemplateBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.listener.CaptureListener;
import com.evvinix.scamera.listener.TypeListener;
import com.evvinix.scamera.qualetra.adapter.TempImageAdapter;
import com.evvinix.scamera.qualetra.animal.AniFaceActivity;
import com.evvinix.scamera.view.CaptureLayout;

import shared.text.format.helper.AnalyticsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract  class RecordBaseActivity extends BaseActivity implements DownloadManager.OnDownloadListener {
    public static String TAG = AniFaceActivity.class.getSimpleName();
    /**
     * Static, so every instance of this class shares the same value.
     */
    public static int cameraFacing = 1;
    /**
     * Set only in onCreate when some permission was missing, and onResume then starts the camera
     * once all are granted. When nothing was missing it stays false, and onResume never calls
     * startCamera.
     */
    public boolean permissionRequested = false;
    public RecyclerView recyclerView;
    public TempImageAdapter tempImageAdapter;
    public GridLayoutManager gridLayoutManager;
    public RelativeLayout.LayoutParams recyclerLayoutParams;
    public GLSurfaceView surfaceView;
    public TemplateBean currentTemplate;
    public String faceId;
    public String title;
    /**
     * Set true by a photo tap and false when a recording starts or on each onResume.
     * startResultPreview passes it on as takePicturing.
     */
    public boolean takingPicture;
    public CaptureLayout captureLayout;
    public String currentVideoPath;
    public ImageView moreTempButton;
    public ImageView cameraSwitchButton;
    public FrameLayout lockLayout;
    public TextView lockTextView;
    /**
     * Set by the lock button before the ad plays, and cleared when the unlock message is handled.
     */
    public boolean unlockRequested;

    public CommonViewModel viewModel;

    /**
     * Maps a template URL to its adapter row, because the download callbacks only receive the URL.
     * It is filled in onMessage and cleared in onDestroy, and a second download of the same URL
     * overwrites the row.
     */
    public Map<String, Integer> urlPositionMap = new HashMap<>();

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that constructs the
     * activity, the main thread. Returning false leaves each message unclaimed by this callback.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Messages arriving once the activity is finishing or destroyed are dropped, so no
            // toast or template load starts after the screen closes.
            if (isFinishing() || isDestroyed()) {
                return false;
            }
            // 3: download progress, 4: download finished, 5: error message
            switch (msg.what) {
                case 3: {
                    TemplateBean templateBean = (TemplateBean) msg.obj;
                    // The row is found again by the bean's URL rather than carried in the message.
                    // A URL with no mapping refreshes nothing.
                    Integer position = urlPositionMap.get(templateBean.getUrl());
                    if (position != null) {
                        tempImageAdapter.notifyItemChanged(position);
                    }
                    break;
                }
                case 4:
                    TemplateBean templateBean = (TemplateBean) msg.obj;
                    // updateItemMode true marks a load that follows a download, with the bean
                    // passed as extraInfo. Loads from a click pass null and false.
                    loadTemplate(templateBean.getLocalPath(), templateBean, true);
                    break;
                case 5:
                    String errString = (String) msg.obj;
                    Toast.makeText(RecordBaseActivity.this, errString, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Opens ResultPreViewActivity for a captured file. tempId is added only while a template is
     * selected.
     */
    public void startResultPreview(String url) {
        Intent intent = new Intent(this, ResultPreViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("takePicturing", takingPicture);
        intent.putExtra("faceId", faceId);
        if (currentTemplate != null) {
            intent.putExtra("tempId", currentTemplate.getId());
        }

        startActivity(intent);
    }

    public void markTakingPicture() {
        takingPicture = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_base;
    }


    @Override
    public void initViews() {
        // faceId comes from the launching intent and may be null. It goes into every analytics
        // event and into the preview intent.
        faceId = getIntent().getStringExtra("faceId");

        HashMap<String, String> params = AnalyticsParams.create();
        params.put("faceID", faceId);
        params.put("title", title);
        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_enter_video_show", params);

        viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
        // Each new template list from the view model goes to onTemplatesLoaded, tied to this
        // activity's lifecycle.
        viewModel.templates.observe(this, this::onTemplatesLoaded);

    }

    @Override
    public void initData() {
        moreTempButton = findViewById(R.id.more_temp);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setBackgroundColor(getColor(R.color.haft_transparent));
        // With no item animator, the frequent notifyItemChanged calls from download progress
        // redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        title = getIntent().getStringExtra("title");
        tempImageAdapter = new TempImageAdapter(null, title);
        recyclerView.setAdapter(tempImageAdapter);
        tempImageAdapter.setOnItemClickListener(this::onTemplateClick);
        // Both casts rely on the layout XML: the list needs a GridLayoutManager and a
        // RelativeLayout parent.
        gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerLayoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Collapsed height is 100 dp, the same value the surface touch listener restores.
        recyclerLayoutParams.height = UIUtils.dpToPx(this, 100);

        if (gridLayoutManager != null) {
            // Five templates per row.
            gridLayoutManager.setSpanCount(5);
        }

        surfaceView = findViewById(R.id.surfaceView);
        // Requests an OpenGL ES 2.0 context.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setBackground(null);

        // Asks for 8-bit red, green and blue with no alpha, a 24-bit depth buffer and an 8-bit
        // stencil, which matches the opaque RGB_888 surface format below.
        surfaceView.setEGLConfigChooser(8, 8, 8, 0, 24, 8);
        surfaceView.getHolder().setFormat(PixelFormat.RGB_888);

        // Preview keeps a 720x1280 aspect ratio at full screen width
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        // Multiplying before dividing keeps integer precision. A 1080 px wide screen gives
        // 1080*1280/720 = 1920 px, and a 1000 px screen gives 1777 after truncation.
        int screenHeight = screenWidth * 1280 / 720;
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth,screenHeight);
        surfaceView.setLayoutParams(layoutParams);

        cameraSwitchButton = findViewById(R.id.btn_camera_switch);

        moreTempButton.setOnClickListener(v -> {
            recyclerLayoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            // Expands the list to a third of the screen height (in px). Touching the surface
            // collapses it again.
            recyclerLayoutParams.height = UIUtils.getScreenHeight(this) / 3;
            // setLayoutParams requests a new layout, so the changed height takes effect.
            recyclerView.setLayoutParams(recyclerLayoutParams);
            recyclerView.setBackgroundColor(getColor(R.color.haft_transparent));
        });


        surfaceView.setOnTouchListener(new View.OnTouchListener() {// 滑动surfaceview后收起模版recyclerview。
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recyclerLayoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                recyclerLayoutParams.height = UIUtils.dpToPx(RecordBaseActivity.this, 100);
                recyclerView.setLayoutParams(recyclerLayoutParams);
                recyclerView.setBackgroundColor(getColor(R.color.haft_transparent));
                // Returns false so the touch is not consumed. Every event, including the first
                // down, collapses the list.
                return false;
            }
        });

        lockLayout = findViewById(R.id.lock_layout);
        lockTextView = findViewById(R.id.tv_lock);
        lockTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                HashMap<String, String> params = AnalyticsParams.create();
                params.put("faceID", faceId);
                params.put("title", title);
                // Category and template id are added only when a template is selected.
                if(currentTemplate != null){
                    params.put("categoryID", currentTemplate.getCategory());
                    params.put("templateId", currentTemplate.getId());
                }
                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_enter_video_show_t_unlock", params);

                // Unlocking only shows the ad. The template download starts when message 200
                // reaches onMessage while this unlock is pending.
                unlockRequested = true;
                loadFullScreenVideoAd("camera_result_unlock_fsv");
            }
        });

        findViewById(R.id.iv_actionBar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDownloadSuccess(String filePath, String url) {
        // Only updates the bean and posts message 4. View work waits for handler, and a URL with
        // no mapping is ignored.
        Integer position = urlPositionMap.get(url);
        if (position != null) {
            // The bean is read by position, so the row must still hold the same template when the
            // callback arrives.
            TemplateBean templateBean = (TemplateBean) tempImageAdapter.getItem(position);
            if (templateBean != null) {
                templateBean.setLocalPath(filePath);
                Message message = handler.obtainMessage();
                message.what = 4;
                message.obj = templateBean;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onDownloadProgress(int progress, String url) {
        Integer position = urlPositionMap.get(url);
        if (position != null) {
            TemplateBean templateBean = (TemplateBean) tempImageAdapter.getItem(position);
            if (templateBean != null) {
                // Progress is stored on the bean itself, and message 3 then refreshes its row.
                templateBean.setDwlProgress(progress);
                Message message = handler.obtainMessage();
                message.what = 3;
                message.obj = templateBean;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onDownloadFailed(String reason) {
        // A failure carries no URL, so no row changes. Message 5 only shows the reason as a toast.
        Message message = handler.obtainMessage();
        message.what = 5;
        message.obj = reason;
        handler.sendMessage(message);
    }

    @Override
    public void onMessage(Message msg) {
        // 200: template unlocked, start downloading it (only for this screen's own unlock, not
        // for one of the result preview on top of it)
        if (msg.what == 200 && unlockRequested) {
            unlockRequested = false;
            // The lock is hidden at once, before the download finishes.
            lockLayout.setVisibility(View.GONE);

            // selectedPosition defaults to 0, which matches the first template that
            // onTemplatesLoaded selects. Each click updates it.
            if (currentTemplate!=null && selectedPosition >=0 ){
                // This mapping is how later progress and success callbacks find the row to update,
                // so it is made before the download, which can report at once or from another thread.
                urlPositionMap.put(currentTemplate.getUrl(), selectedPosition);
                DownloadManager.getInstance().download(currentTemplate.getUrl(), currentTemplate.getTitle(), this, false);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Storage, camera and audio are requested together under request code 1.
        List<String> permissionArray = getMissingPermissions();
        if (permissionArray.size() > 0) {
            this.permissionRequested = true;
            ActivityCompat.requestPermissions(this,
                    permissionArray.toArray(new String[]{}),
                    1);
        }
        // Registers for onMessage, and onDestroy unregisters.
        HandlerManager.getInstance().addCallBack(this);

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, late download callbacks find no row and post nothing.
        urlPositionMap.clear();
        HandlerManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Rechecks the live permission state instead of reading grantResults, so the result covers
        // all three permissions, including any granted earlier.
        List<String> lackedPermission = getMissingPermissions();
        if (lackedPermission.size() > 0) {
            Toast.makeText(this,
                    "Camera permission is needed to run this application", Toast.LENGTH_LONG).show();
            PermissionUtil.requestPermission(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        List<String> lackedPermission = getMissingPermissions();
        // The same check repeats on every resume, so startCamera can be called more than once
        // after a request.
        if (lackedPermission.size() == 0 && permissionRequested) {
            startCamera();
        }
        // captureLayout stays null until initCaptureLayout runs.
        if (captureLayout != null) {
            captureLayout.reset();
        }
        // Cleared so the next capture counts as a recording unless takePictures marks it again.
        takingPicture = false;
    }

    /**
     * Lists the missing permissions in the order storage, camera, audio. An empty list means all
     * three are granted.
     */
    public final List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.RECORD_AUDIO);
        }
        return missing;
    }

    /**
     * Must run after the layout is inflated. Until then onResume skips the reset.
     */
    public void initCaptureLayout() {
        captureLayout = findViewById(R.id.capture_layout);

        // Maximum recording duration is 15 000 ms and the minimum is 1000 ms.
        captureLayout.setDuration(15 * 1000);
        captureLayout.setMinDuration(1000);
        captureLayout.setTip("长按拍摄视频");
        captureLayout.setCaptureLisenter(new CaptureListener() {

            @Override
            public void recordStart() {
                // Starting a recording clears the photo flag left by an earlier tap.
                takingPicture = false;

                HashMap<String, String> params = AnalyticsParams.create();
                params.put("faceID", faceId);
                params.put("title", title);
                // operaType "2" marks a recording. takePictures sends "1" for a photo.
                params.put("operaType","2");
                if(currentTemplate != null){
                    params.put("categoryID", currentTemplate.getCategory());
                    params.put("templateId", currentTemplate.getId());
                }


                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_video_show_photo_or_record", params);

                // The subclass performs the actual capture.
                RecordBaseActivity.this.onTakePhoto();
            }



            @Override
            public boolean takePictures() {
                // runOnUiThread runs the block at once when already on the UI thread, otherwise
                // later. true is returned either way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markTakingPicture();

                        // Unlike recordStart, the map is built directly, and EventTrackUtils adds
                        // the common params.
                        HashMap<String, String> params = new HashMap<>();
                        EventTrackUtils.putCommonParams(params);
                        params.put("faceID", faceId);
                        params.put("title", title);
                        params.put("operaType","1");
                        if (currentTemplate!=null) {
                            params.put("categoryID", currentTemplate.getCategory());
                            params.put("templateId",currentTemplate.getId());
                        }
                        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_video_show_photo_or_record", params);
                    }
                });

                return true;
            }

            @Override
            public void recordError() {
            }


            @Override
            public void recordEnd(long time) {
                // The end of a recording queues a resetCapture on the handler.
                handler.post(() -> resetCapture());
            }

            @Override
            public void recordZoom(float zoom) {
                Log.i(TAG, "recordZoom");
            }

            @Override
            public void recordShort(long time) {
                // A too-short recording shows a tip and resets at once, without the handler post
                // that recordEnd uses.
                captureLayout.setTextWithAnimation(getResources().getString(R.string.record_time_too_short));
                resetCapture();
            }
        });

        captureLayout.setTypeLisenter(new TypeListener() {
            @Override
            public void cancel() {
                // Confirm and cancel both restore the camera switch button and drop the recorded
                // path.
                cameraSwitchButton.setVisibility(View.VISIBLE);
                currentVideoPath = null;
            }

            @Override
            public void confirm() {
                cameraSwitchButton.setVisibility(View.VISIBLE);
                currentVideoPath = null;
            }
        });
    }

    /**
     * An empty list keeps the previous selection and template and only replaces the adapter data.
     */
    public void onTemplatesLoaded(List<TemplateBean> templates) {
        if (templates.size() > 0) {
            tempImageAdapter.selectedPosition = 0;
            tempImageAdapter.notifyDataSetChanged();
            currentTemplate = templates.get(0);
            if (currentTemplate != null) {
                if (currentTemplate.getLocalExist()) {
                    loadTemplate(currentTemplate.getLocalPath(), null, false);
                } else {
                    // A template with no local file shows the lock until it is unlocked and
                    // downloaded.
                    lockLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // The list is assigned to data and also passed to setNewData.
        tempImageAdapter.data = templates;
        tempImageAdapter.setNewData(templates);
        tempImageAdapter.notifyDataSetChanged();


    }

    public int selectedPosition;//记录当前选中的行数
    /**
     * Marks the row in the adapter, makes it currentTemplate, and either loads its local file or
     * shows the lock. A later unlock downloads into the row saved in selectedPosition.
     */
    public void onTemplateClick(BaseQuickAdapter adapter, View view, int position) {
        selectedPosition = position;
        tempImageAdapter.selectedPosition = position;
        tempImageAdapter.notifyDataSetChanged();

        // position must lie within the adapter's current list.
        currentTemplate = (TemplateBean) tempImageAdapter.getData().get(position);
        if (currentTemplate != null) {
            if (currentTemplate.getLocalExist()) {
                loadTemplate(currentTemplate.getLocalPath(), null, false);
                lockLayout.setVisibility(View.GONE);
            } else {
                lockLayout.setVisibility(View.VISIBLE);
            }


            // For the magic_effects category a different tip shows for 2000 ms, then the default
            // recording tip returns.
            if ("magic_effects".equals(currentTemplate.getCategory())) {
                captureLayout.setTip("张嘴有惊喜");
                handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                captureLayout.setTip("长按拍摄视频");
                            }
                        }, 2000
                );

            }else{
                captureLayout.setTip("长按拍摄视频");
            }



        }
    }


    /**
     * Called from onResume once a permission request was made and every permission is granted.
     */
    public abstract void startCamera();

    /**
     * Called after a recording ends or is too short.
     */
    public abstract void resetCapture();

    /**
     * Called when a recording starts.
     */
    public abstract void onTakePhoto();

    /**
     * path is the local file. After a download extraInfo is the bean and updateItemMode is true;
     * after a click they are null and false.
     */
    public abstract void loadTemplate(final String path, TemplateBean extraInfo, boolean updateItemMode);

}
