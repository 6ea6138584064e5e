/*
 * Plays a template video, lets the user pick one face photo, and hands it to VideoSwapManager to
 * compose a face-swapped copy of the video. It then plays that result and offers saving it to the
 * gallery and sharing it. initData binds views and click handlers, and initViews then sets up the
 * swap manager and starts the template in videoPlayer, so initData has to run first. The manager
 * reports back through the IVideoComposeListener callbacks, which post their UI changes with
 * runOnUiThread. status and cacheVideoPath carry the result between those callbacks, the save
 * thread, the back key and the picker, and messages 200 and 201 from HandlerManager switch the
 * player to the composed file.
 */
package com.evvinix.scamera.qualetra.videoswap;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.syronix.android.faceswap.video.VideoSwapManager;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.AlertDialogUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImgUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.qualetra.ImagePicker;
import com.evvinix.camera.magic.utils.GlideLoader;

import java.io.File;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the compose listener so VideoSwapManager can report progress and outcome here, and
 * the size-change hook so the first decoded video size can shape the player.
 */
public class VideoSwapFaceActivity2 extends BaseActivity implements VideoSwapManager.IVideoComposeListener, JzvdStdSizeChange.VideoSizeChangeImpl {

    /**
     * Template location from the "url" extra. Its last path segment is sent as templateId in the
     * analytics events, so a/b/clip.mp4 gives clip.mp4, and a value without a slash is sent whole
     * because lastIndexOf returns -1 and -1 + 1 is 0.
     */
    public String videoUrl;
    public Uri videoUri;
    public static final String TAG = VideoSwapFaceActivity2.class.getSimpleName();
    public TextView unlockButton;
    /**
     * Created in initViews; onDestroy cancels any running compose before destroying it.
     */
    public VideoSwapManager swapManager;
    /**
     * First picked photo, decoded in onActivityResult and recycled in onDestroy.
     */
    public Bitmap faceBitmap;
    public ImageView backButton;

    public TextView selectImageView;
    public FrameLayout bannerAdContainer;
    public LinearLayout doingLayout;
    public ProgressBar progressBar;
    public TextView saveButton;
    public TextView shareButton;
    public JzvdStdSizeChange videoPlayer;
    public View saveLayout;
    public View resultLayout;

    /**
     * Zero until the first size report. onVideoSizeChanged uses that zero so it acts only once,
     * and the save thread passes both values to the media store entry.
     */
    public int videoWidth;
    public int videoHeight;

    //1.完成，未保存，可以放弃
    //2.已保存
    public volatile int status = -1;
    public TextView loadingText;

    /**
     * Paths returned by the picker, of which only the first is used. A result without data leaves
     * the previous list in place.
     */
    public List<String> selectedPaths;

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // Only the first size report is used, so any later report, such as one from the composed
        // result, changes nothing.
        if (videoWidth == 0) {
            videoWidth = width;
            videoHeight = height;


            int screenHeight = UIUtils.getScreenHeight(this);


            // A video shorter than three quarters of the screen leaves room for a native ad. With
            // a 2400-pixel screen the limit is 1800, so a 1500-pixel video loads one and a
            // 1920-pixel video does not.
            if (videoHeight < screenHeight * 3 / 4) {
                FrameLayout frameLayout = findViewById(R.id.banner_ad);
                loadNativeExpressAd(frameLayout, "camera_face_video_result_native");
            }
            // The player's layout params are changed in place, with height capped at two thirds of
            // the display height. For a 2400-pixel display the cap is 1600, so a 1920-pixel video
            // gets 1600 while a 1080-pixel one keeps 1080; width stays the raw video width.
            ViewGroup.LayoutParams layoutParams = findViewById(R.id.local_path).getLayoutParams();
            float maxHeight = 2f * getResources().getDisplayMetrics().heightPixels / 3f;
            if (videoHeight > maxHeight) {
                layoutParams.height = (int) maxHeight;
            } else {
                layoutParams.height = videoHeight;
            }
            layoutParams.width = videoWidth;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_swap2;
    }

    @Override
    public void initViews() {
        videoUrl = getIntent().getStringExtra("url");
        videoUri = Uri.parse(videoUrl);


        // The compose listener is set before initSDK so results reach this activity. initOver only
        // logs, so nothing here waits for the SDK to finish.
        swapManager = new VideoSwapManager(this);
        swapManager.setComposeListener(this);
        swapManager.initSDK(this, new VideoSwapManager.IVideoInit() {
            @Override
            public void initOver() {
                Log.d(TAG, "initOver");
            }
        });


        //加载广告
        loadNativeExpressAd(bannerAdContainer, "camera_face_video_result_native");


        // A static setting, so it applies to every Jzvd player and not just this one.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_FILL_PARENT);

        JZDataSource jzDataSource = new JZDataSource(videoUrl);


        // Registered before the data source is set so the first size report reaches onVideoSizeChanged.
        videoPlayer.setVideoSizeChange(this);
        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);


        // An already prepared player starts straight on its media interface. Otherwise preloading
        // is turned off and startVideo begins a fresh prepare-and-play.
        if (videoPlayer.state == Jzvd.STATE_PREPARED) {
            videoPlayer.mediaInterface.start();
        } else {
            videoPlayer.preloading = false;
            videoPlayer.startVideo();
        }


    }

    @Override
    public void initData() {
        // initViews reads videoPlayer and bannerAdContainer, so these lookups must come before it.
        videoPlayer = findViewById(R.id.local_path);
        bannerAdContainer = findViewById(R.id.banner_ad);
        selectImageView = findViewById(R.id.select_img);
        doingLayout = findViewById(R.id.doing_layout);
        progressBar = findViewById(R.id.pb_loading);
        saveButton = findViewById(R.id.btnSave);
        shareButton = findViewById(R.id.btnShare);
        saveLayout = findViewById(R.id.save_layout);
        resultLayout = findViewById(R.id.look_result_layout);

        unlockButton = findViewById(R.id.tv_unlock);
        // During the protect period the unlock button's label is replaced.
        if (CommonUtils.isInProtectPeriod()) {
            unlockButton.setText("解锁");
        }

        loadingText = findViewById(R.id.tv_pd_loading);
        backButton = findViewById(R.id.iv_actionBar_back);
        loadNativeExpressAd(bannerAdContainer, "camera_template_preview_native");
        selectImageView.setOnClickListener(this::onSelectPicClick);

        // Save copies the composed file into a new video file on a worker thread, registers it
        // with the media store and sets status to 2. The button is disabled at once, so a second
        // tap during the copy is ignored.
        saveButton.setOnClickListener(v -> {
            // Once saved or saving, further taps do nothing.
            if (status == 2 || !saveButton.isEnabled()) {
                return;
            }
            saveButton.setEnabled(false);
            new Thread


                    (new Runnable() {
                        public void run() {
                            File videoFile = FileUtil.createVideoFile();

                            FileUtil.copyFile(cacheVideoPath, videoFile.getPath());


                            // From here on cacheVideoPath points at the saved copy, which is the
                            // file share sends.
                            cacheVideoPath = videoFile.getPath();
                            Application app = CommonUtils.getApplication();

                            FileUtil.insertVideoToMediaStore(app, videoFile, videoFile.length(), videoWidth, videoHeight);

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "保存完成", Toast.LENGTH_LONG).show();
                                }
                            });
                            // status becomes 2 only after the copy and the media store insert, so
                            // share stays refused until the background save has finished.
                            status = 2;
                        }
                    }).start();


            // The label changes right away on the UI thread, before the background copy completes.
            saveButton.setText("已保存");


            HashMap<String, String> eventParam = new HashMap<>();
            EventTrackUtils.putCommonParams(eventParam);
            eventParam.put("faceID", "ai_change_face");
            eventParam.put("title", "视频变脸");

            eventParam.put("templateId", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));

            MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_video_face_result_save", eventParam);

        });

        // Share works only after a save, so it always sends the gallery copy.
        shareButton.setOnClickListener(v -> {
            if (status != 2) {
                Toast.makeText(getApplicationContext(), "请先保存", Toast.LENGTH_LONG).show();
                return;
            }
            share(cacheVideoPath);

            HashMap<String, String> eventParam = new HashMap<>();
            EventTrackUtils.putCommonParams(eventParam);
            eventParam.put("faceID", "ai_change_face");
            eventParam.put("title", "视频变脸");

            eventParam.put("templateId", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));

            MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_video_face_result_share", eventParam);
        });

        unlockButton.setOnClickListener(v -> {
            HashMap<String, String> eventParam = new HashMap<>();
            EventTrackUtils.putCommonParams(eventParam);
            eventParam.put("faceID", "ai_change_face");
            eventParam.put("title", "视频变脸");

            eventParam.put("templateId", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));

            MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_video_face_unlock_result", eventParam);

            // Unlock first tracks an event, then shows a full-screen video ad.
            this.loadFullScreenVideoAd("camera_result_unlock_fsv");
        });
        // Back goes through onBackPressed so the discard prompt still applies.
        backButton.setOnClickListener(v -> onBackPressed());

    }

    @Override
    public void onMessage(Message message) {
        // Codes 200 and 201 share this branch and other codes are ignored. The result view
        // replaces the pick prompt, and the player is reset and restarted on cacheVideoPath.
        switch (message.what) {
            case 200:
            case 201:
                resultLayout.setVisibility(View.GONE);
                saveLayout.setVisibility(View.VISIBLE);
                videoPlayer.reset();
                videoPlayer.setUp(new JZDataSource(cacheVideoPath, "结果"), Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
                videoPlayer.startVideo();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 2 is the request code passed to pickImages.
        if (requestCode != 2 || resultCode != RESULT_OK) {
            return;
        }

        // Without data, the flow still reaches the path check with whatever selectedPaths held
        // before.
        if (data != null) {
            selectedPaths = data.getStringArrayListExtra("selectItems");
        } else {
            Toast.makeText(VideoSwapFaceActivity2.this, "视频异常", Toast.LENGTH_LONG).show();
        }
        if (selectedPaths != null && selectedPaths.size() > 0) {
            // Only the first path is decoded, and setPeople receives the bitmap before the null
            // check below.
            faceBitmap = ImgUtils.decodeBitmap(selectedPaths.get(0));

            this.swapManager.setPeople(faceBitmap);


            //加载中
            selectImageView.setVisibility(View.GONE);
            doingLayout.setVisibility(View.VISIBLE);


            if (faceBitmap != null) {
                // Resetting status to -1 means back and pick stop prompting about the earlier
                // result while the new one composes.
                status = -1;
                //加载
                videoUri = Uri.parse(videoUrl);


                // Detection is reset, then the source video is set, then composing starts. The
                // outcome arrives through onProgress, onSuccessEnd, onFailEnd or onCancel.
                swapManager.resetFaceDetect();
                swapManager.setVideoUri(videoUri);
                swapManager.startVideoCompose();

                selectImageView.setVisibility(View.GONE);
                doingLayout.setVisibility(View.VISIBLE);


                // The previous result's save controls stay hidden until a later 200 or 201 message
                // shows them again.
                saveLayout.setVisibility(View.GONE);
            } else {
                // Nothing to compose: the user picks again.
                selectImageView.setVisibility(View.VISIBLE);
                doingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only status 1, a result that is not yet saved, prompts here. The idle, composing and
        // saved states exit directly.
        if (status == 1) {
            //已生成未保存，需要提示是否放弃
            AlertDialogUtils.showConfirmDialog(this, "客官，是否放弃已生成视频", "继续", "返回");
            // The listener is put into a shared static field after the dialog is shown. Its cancel
            // callback leaves through the superclass, and its confirm callback only closes the
            // dialog and stays.
            AlertDialogUtils.buttonClickListener = new AlertDialogUtils.OnButtonClickListener() {
                @Override
                public void onCancel(AlertDialog dialog) {
                    dialog.dismiss();
                    VideoSwapFaceActivity2.super.onBackPressed();
                }

                @Override
                public void onConfirm(AlertDialog dialog) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            };
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Path of the composed output, set from getCacheVideoName on success and replaced by the
     * gallery copy's path after saving. It is volatile because the save thread writes it.
     */
    public volatile String cacheVideoPath;


    @Override
    public void onCancel() {
        // Only shows a toast; the progress views are left as they were.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "canceled", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onFailEnd() {
        // On failure the progress view gives way to the pick prompt so another photo can be
        // chosen. status is not changed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doingLayout.setVisibility(View.GONE);
                selectImageView.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "failed", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onProgress(final float v) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // v is treated as a percentage: v / 100 * 100 gives v back, formatted with no
                // decimals. So 42.6 shows as 43%, while the bar gets (int) 42.6 = 42.
                NumberFormat numberFormat = NumberFormat.getInstance();
                // 设置精确到小数点后0位
                numberFormat.setMaximumFractionDigits(0);
                String result = numberFormat.format(v / 100 * 100);

                result = result + "%";

                loadingText.setText(getString(R.string.developer_doing) + result);

                progressBar.setProgress((int) v);
            }
        });


    }

    @Override
    public void onSuccessEnd() {

        // The event is sent on whichever thread calls back; only the UI updates are posted.
        HashMap<String, String> eventParam = new HashMap<>();
        EventTrackUtils.putCommonParams(eventParam);
        eventParam.put("faceID", "ai_change_face");
        eventParam.put("title", "视频变脸");

        eventParam.put("templateId", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));

        eventParam.put("needUnlock", "1");

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_enter_video_face_result", eventParam);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultLayout.setVisibility(View.VISIBLE);
                doingLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_SHORT).show();
                // The result path is read here, and status 1 makes back and pick ask before the
                // result is lost. Playback of it starts on the 200 or 201 message.
                cacheVideoPath = swapManager.getCacheVideoName();

                status = 1;
                saveButton.setEnabled(true);
            }
        });

    }

    /**
     * Thumbnails from the manager are ignored.
     */
    @Override
    public void onGetThum(Bitmap bitmap) {


    }

    /**
     * Picks one photo through ImagePicker with request code 2, which onActivityResult checks.
     */
    public void onSelectPicClick(View view) {

        // With an unsaved result the user is asked first. The cancel callback deletes the cached
        // result file, resets status and hides the save layout without opening the picker. The
        // confirm callback opens the picker and keeps the file.
        if (status == 1) {
            //已生成未保存，需要提示是否放弃
            AlertDialogUtils.showConfirmDialog(this, "客官，是否放弃已生成视频", "继续", "返回");
            AlertDialogUtils.buttonClickListener = new AlertDialogUtils.OnButtonClickListener() {
                @Override
                public void onCancel(AlertDialog dialog) {
                    File f = new File(cacheVideoPath);
                    if (f.exists()) {
                        f.delete();
                    }
                    // The result is gone, so nothing is offered for saving any more.
                    status = -1;
                    saveLayout.setVisibility(View.GONE);
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(AlertDialog dialog) {
                    dialog.dismiss();
                    dialog.cancel();

                    HashMap<String, String> eventParam = new HashMap<>();
                    EventTrackUtils.putCommonParams(eventParam);

                    eventParam.put("selectPicMode", "1");
                    eventParam.put("templateId", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));

                    MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_video_face_select_pic", eventParam);

                    ImagePicker.getInstance()
                            .setTitle(getString(R.string.select_swap_face_str))
                            .showCamera(true)
                            .showTime(true)
                            .setPersist(false)
                            .setSlideSelect(false)
                            .setMaxCount(1)
                            .showMultiTypes(true)
                            .setImageLoader(new GlideLoader())
                            .setCrop(false)
                            .pickImages(VideoSwapFaceActivity2.this, 2);
                }
            };
        } else {
            HashMap<String, String> eventParam = new HashMap<>();
            EventTrackUtils.putCommonParams(eventParam);

            eventParam.put("selectPicMode", "1");
            eventParam.put("templateId", videoUrl.substring(videoUrl.lastIndexOf("/") + 1));

            MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_video_face_select_pic", eventParam);

            ImagePicker.getInstance()
                    .setTitle(getString(R.string.select_swap_face_str))
                    .showCamera(true)
                    .showTime(true)
                    .setPersist(false)
                    .setSlideSelect(false)
                    .setMaxCount(1)
                    .showMultiTypes(true)
                    .setImageLoader(new GlideLoader())
                    .setCrop(false)
                    .pickImages(this, 2);


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers for HandlerManager messages, which onMessage handles, and onDestroy removes
        // the registration.
        HandlerManager.getInstance().addCallBack(this);
        HashMap<String, String> eventParam = new HashMap<>();
        EventTrackUtils.putCommonParams(eventParam);
        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_enter_video_face_change", eventParam);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The face bitmap is recycled, composing is cancelled before the manager is destroyed, and
        // every Jzvd player is released.
        if (faceBitmap != null) {
            faceBitmap.recycle();
        }

        swapManager.cancelCompose();
        swapManager.destroy();
        Jzvd.releaseAllVideos();

        HandlerManager.getInstance().removeCallBack(this);
    }
}
