/*
 * Shows a generated photo or video after a timed loading bar, then either opens it at once or
 * hides it behind an unlock panel, depending on DataCacheManager.isAllowed. initData reads the
 * intent extras, wires the buttons and starts the handler chain, and initViews reads the video's
 * size and length. The handler fills the bar and picks the locked or open state; the unlock button
 * and the 200 and 201 messages in onMessage open it. The shared unlocked flag decides whether back
 * leaves at once or asks first.
 */
package com.evvinix.scamera.qualetra;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.AlertDialogUtils;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.FileUtil;
import com.evvinix.common.lib.utils.ImageUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;

import java.io.File;

public class ResultPreViewActivity extends BaseActivity {

    /**
     * Read from the video's metadata in initViews and passed to the media store on save; they stay
     * 0 for pictures.
     */
    public int videoWidth;
    public int videoHeight;
    public long duration;

    public String mediaPath;

    public JzvdStd videoPlayer;
    public LinearLayout saveLayout;
    public ImageView resultImage;
    public View loadingView;
    public View lookResultView;
    public LinearLayout loadingLayout;
    public TextView unlockText;

    public ImageView loadingImage;
    public ProgressBar progressBar;

    /**
     * Taken from the takePicturing extra, which defaults to true, and used by every branch to
     * choose image or video handling.
     */
    public boolean takingPicture;
    /**
     * When tempId is null, the unlock button opens the result without loading an ad.
     */
    public String tempId;
    public String faceId;

    @Override
    public void finish() {
        // Every exit path goes through here, including save and the cancel button of the back
        // dialog, so each one reopens the camera screen for this faceId.
        if ("ai_change_face".equals(faceId)) {
            Intent intent = new Intent(ResultPreViewActivity.this, CameraActivity.class);
            intent.putExtra("is_video", true);
            intent.putExtra("title", getString(R.string.select_video_temp));
            intent.putExtra("faceId",faceId);
            // Passes the incoming type on, using 1 when the extra is absent.
            intent.putExtra("type",getIntent().getIntExtra("type",1));
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_result;
    }

    @Override
    public void initViews() {
        // Uses mediaPath, takingPicture and videoPlayer, which initData assigns, so this only
        // works if initData has already run.
        if (!takingPicture) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mediaPath);
                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长(毫秒)
                if (durationStr == null) {
                    // A missing duration is stored as 0 so Long.parseLong does not throw.
                    durationStr = "0";
                }
                duration = Long.parseLong(durationStr);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//宽
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//高

                // A missing width or height makes parseInt throw. The catch below then skips the
                // ad and the player sizing.
                videoWidth = Integer.parseInt(width);
                videoHeight = Integer.parseInt(height);

                int screenWidth = UIUtils.getScreenWidth(this);
                // The native ad is shown only for short videos. For example, with a 1080 px wide
                // screen the limit is 810, so a 720 px high video gets the ad.
                if (videoHeight < screenWidth * 3 / 4) {
                    loadNativeExpressAd(findViewById(R.id.banner_ad),"camera_face_video_result_native");
                }

                ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                // Sets the player's layout size to the video's pixel size.
                layoutParams.width = videoWidth;
                layoutParams.height = videoHeight;

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // Release errors are ignored so that cleanup can never end the activity.
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void initData() {
        videoPlayer = findViewById(R.id.local_path);
        saveLayout = findViewById(R.id.save_layout);
        resultImage = findViewById(R.id.result_img);

        tempId = getIntent().getStringExtra("tempId");
        faceId = getIntent().getStringExtra("faceId");

        takingPicture = getIntent().getBooleanExtra("takePicturing", true);
        mediaPath = getIntent().getStringExtra("url");
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            if (takingPicture) {
                ImageUtils.saveImageToGallery(mediaPath);
            } else {
                FileUtil.insertVideoToMediaStore(CommonUtils.getApplication(), new File(mediaPath), duration, videoWidth, videoHeight);
            }
            Toast.makeText(getApplicationContext(), "保存成功：" + mediaPath, Toast.LENGTH_LONG).show();
            finish();
        });

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(mediaPath);
            }
        });

        // The stubs are inflated only once, and the inflated views are kept in fields for later
        // use.
        if (loadingView == null) {
            loadingView = ((ViewStub) findViewById(R.id.loading_view_stub)).inflate();
        }

        if (lookResultView == null) {
            lookResultView = ((ViewStub) findViewById(R.id.vs_look_result)).inflate();
        }

        loadingImage = loadingView.findViewById(R.id.iv_loading);
        Glide.with(this).load(R.mipmap.bg_huanfa_2).into(loadingImage);

        loadingLayout = loadingView.findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar = loadingView.findViewById(R.id.pb_loading);

        progressBar.setProgress(0);
        // Starts the fake progress chain in the handler below. It begins at 0 and adds 10 per
        // step, after 400 ms and then every 300 ms, so it reaches 100 after about 3.1 s.
        handler.sendEmptyMessageDelayed(1, 400);

        lookResultView.setVisibility(View.GONE);
        unlockText = lookResultView.findViewById(R.id.tv_unlock);

        // Inside the protected period, the unlock button's label is replaced.
        if (CommonUtils.isInProtectPeriod()) {
            unlockText.setText("解锁");
        }

        unlockText.setOnClickListener(v->{
            // With no template id, the result opens at once without an ad, in the same way as the
            // other unlock paths.
            if (tempId == null) {
                lookResultView.setVisibility(View.GONE);
                saveLayout.setVisibility(View.VISIBLE);
                if (!takingPicture) {
                    videoPlayer.startVideo();
                }
                unlocked = true;
                return;
            }

            loadFullScreenVideoAd("camera_result_unlock_fsv");
        });

        findViewById(R.id.iv_actionBar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Set to true by every path that shows the save bar. It stays false while the unlock panel is
     * showing, so back asks for confirmation.
     */
    public boolean unlocked = false;

    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            // Once the activity is finishing or destroyed, no new message is posted, so the
            // progress loop stops here.
            if (isFinishing() || isDestroyed()) {
                return false;
            }

            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progressBar.getProgress() + 10);
                    // Equality works only because steps of 10 starting at 0 land exactly on 100,
                    // the default ProgressBar maximum.
                    if (progressBar.getProgress() == 100) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessageDelayed(1, 300);
                    }
                    break;
                case 2:
                    loadingLayout.setVisibility(View.GONE);
                    if (takingPicture) {
                        resultImage.setVisibility(View.VISIBLE);
                        Glide.with(resultImage).load(new File(mediaPath)).into(resultImage);
                    } else {
                        videoPlayer.setVisibility(View.VISIBLE);
                        JZDataSource jzDataSource = new JZDataSource(mediaPath, "预览");
                        jzDataSource.looping = true;
                        // The looping source is only set up here. Playback starts only after the
                        // result is opened.
                        videoPlayer.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
                    }

                    // When isAllowed is true the result stays locked behind the unlock panel;
                    // otherwise it opens at once.
                    if (DataCacheManager.getInstance().isAllowed(faceId, tempId)) {
                        lookResultView.setVisibility(View.VISIBLE);
                    } else {
                        lookResultView.setVisibility(View.GONE);
                        saveLayout.setVisibility(View.VISIBLE);
                        if (!takingPicture) {
                            videoPlayer.startVideo();
                        }
                        unlocked = true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    @Override
    public void onMessage(Message msg) {
        // These codes come through the HandlerManager callback registered in onCreate.
        switch (msg.what) {
            case 200:
                // Only code 200 records the faceId and tempId pair in the cache before opening the
                // result; code 201 opens it without saving.
                DataCacheManager.getInstance().saveFaceCategory(faceId, tempId);
                lookResultView.setVisibility(View.GONE);
                saveLayout.setVisibility(View.VISIBLE);
                if (!takingPicture) {
                    videoPlayer.startVideo();
                }
                unlocked = true;
                break;
            case 201:
                lookResultView.setVisibility(View.GONE);
                saveLayout.setVisibility(View.VISIBLE);
                if (!takingPicture) {
                    videoPlayer.startVideo();
                }
                unlocked = true;
                break;
        }

    }


    @Override
    public void onBackPressed() {
        if (!unlocked) {
            AlertDialogUtils.showConfirmDialog(ResultPreViewActivity.this, "客官，还差一点就要看到变化效果了，继续看看吧~", "继续", "返回");
            // The listener is assigned after the dialog is shown. It is read only when a button is
            // pressed, so it is already in place by then.
            AlertDialogUtils.buttonClickListener = new AlertDialogUtils.OnButtonClickListener() {
                @Override
                public void onCancel(AlertDialog dialog) {
                    dialog.dismiss();
                    finish();

                }

                @Override
                public void onConfirm(AlertDialog dialog) {
                    dialog.dismiss();
                    // Confirm only closes the dialog, so the user stays on the locked result.
                    dialog.cancel();
                }
            };
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for onMessage delivery. onDestroy removes it again so that no message reaches
        // a destroyed activity.
        HandlerManager.getInstance().addCallBack(this);
        Log.d("jsmith", "ResultPreViewActivity onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HandlerManager.getInstance().removeCallBack(this);
        // Clears the player's saved progress and releases all players, so that nothing keeps
        // playing after the screen closes.
        JZUtils.clearSavedProgress(this, null);
        Jzvd.releaseAllVideos();
    }

}
