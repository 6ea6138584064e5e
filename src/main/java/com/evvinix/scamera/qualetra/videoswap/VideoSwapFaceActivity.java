/*
 * Swaps a face onto the video named by the "url" extra. The file is opened read-only, its audio is
 * decoded to a cached .aac file, and frames are extracted on a background HandlerThread into
 * VideoRenderer, which draws them continuously. Picking an image (request code 2) posts the mask,
 * then a fresh extraction, to the same thread in that order. onStart starts extraction, onStop
 * sets the extractor state to 1, and onDestroy closes the descriptor, releases the renderer on the
 * GL thread and stops the thread. Message 1001, received through HandlerManager, carries the saved
 * result path and opens ResultPreViewActivity once.
 */
package com.evvinix.scamera.qualetra.videoswap;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.jzvd.Jzvd;

import com.evvinix.common.lib.Constants;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.decoder.AudioCodec;
import com.evvinix.common.lib.decoder.VideoExtractor2;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.UIUtils;
import com.evvinix.scamera.R;
import com.evvinix.scamera.qualetra.ImagePicker;
import com.evvinix.scamera.qualetra.ResultPreViewActivity;
import com.evvinix.camera.magic.utils.GlideLoader;

import shared.text.format.helper.AnalyticsParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class VideoSwapFaceActivity extends BaseActivity {
  public static final String TAG = VideoSwapFaceActivity.class.getSimpleName();
  public List<String> selectedItems;
  public GLSurfaceView glSurfaceView;
  public VideoRenderer renderer;
  public View selectView;
  public TextView saveButton;
  public TextView shareButton;
  public LinearLayout saveLayout;
  /**
   * Guards the 1001 message so that the result screen is started only once.
   */
  public boolean saved;

  public VideoExtractor2 extractor;

  public ProgressBar progressBar;
  /**
   * Set from onVideoInfo and used as the denominator for the progress bar.
   */
  public long videoDuration;

  public long lastFrameTime;
  /**
   * The time in ms between the last video frame and a following non-video frame. It is only
   * written here.
   */
  public long frameDelay;

  public String audioPath;
  public LinearLayout loadingLayout;
  public FrameLayout frameLayout;
  /**
   * True from a pick until the next onFrameEnd. While false, the first video frame sets the
   * extractor state to 1.
   */
  public boolean hasSelectedImage = false;
  public HandlerThread handlerThread;
  /**
   * Runs on handlerThread, so setMaskImage and extractFrames run one after another in post order.
   */
  public Handler handler;
  public String videoPath;
  public FrameLayout bannerAdLayout;

  public ParcelFileDescriptor fileDescriptor;
  @Override
  public int getLayoutId() {
    return R.layout.activity_video_swap;
  }

  @Override
  public void initViews() {

  }

  @Override
  public void initData() {
    saveButton = findViewById(R.id.btnSave);
    shareButton = findViewById(R.id.btnShare);
    saveLayout = findViewById(R.id.save_layout);
    progressBar = findViewById(R.id.pb_loading);
    loadingLayout = findViewById(R.id.doing_layout);
    frameLayout = findViewById(R.id.frame_layout);

    bannerAdLayout = findViewById(R.id.banner_ad_slot);

    selectView = findViewById(R.id.select_img);
    selectView.setOnClickListener(v -> {
      // Allows a single image or video, without camera capture. The result comes back to
      // onActivityResult with request code 2.
      ImagePicker.getInstance()
          .setTitle(getString(R.string.select_swap_face_str))//设置标题
          .setShowImage(true)
          .setShowVideo(true)
          .setSingleType(false)
          .setShowCamera(false)
          .setMaxCount(1)
          .setCompressEnabled(true)
          .setImageLoader(new GlideLoader())//设置自定义图片加载器
          .pickImages(VideoSwapFaceActivity.this, 2);
    });

    saveButton.setOnClickListener(v -> Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show());
    shareButton.setOnClickListener(v -> {

    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    glSurfaceView = findViewById(R.id.surfaceView);
    // Requests an OpenGL ES 3 context with RGB888, no alpha, a 24-bit depth buffer and an 8-bit
    // stencil. This matches the RGB_888 surface format set below.
    glSurfaceView.setEGLContextClientVersion(3);
    glSurfaceView.setBackground(null);
    glSurfaceView.setEGLConfigChooser(8, 8, 8, 0, 24, 8);
    glSurfaceView.getHolder().setFormat(PixelFormat.RGB_888);
    renderer = new VideoRenderer(glSurfaceView);

    glSurfaceView.setRenderer(renderer);
    // Continuous mode redraws the latest frameData on every frame, even when no new frame has
    // arrived.
    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

    videoPath = getIntent().getStringExtra("url");
    ParcelFileDescriptor fileDescriptor = null;
    File videoFile = new File(videoPath);
    try {
      fileDescriptor = ParcelFileDescriptor.open(videoFile, ParcelFileDescriptor.MODE_READ_ONLY);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    this.fileDescriptor = fileDescriptor;
    if (fileDescriptor == null) {
      Toast.makeText(VideoSwapFaceActivity.this, "读取文件异常", Toast.LENGTH_LONG).show();
      finish();
    }

    // For example, "/a/b/clip.mp4" gives dir "/a/b" and the name part "/clip" with its slash kept.
    // The audio folder mirrors dir under the codec path, and falls back to the codec root if it
    // cannot be created.
    String dir = videoPath.substring(0, videoPath.lastIndexOf("/"));
    String fileName = AnalyticsParams.concat(videoPath.substring(videoPath.lastIndexOf("/"), videoPath.lastIndexOf(".mp4")), ".aac");
    String audioDirPath = Constants.getCodecPath() + dir;
    File audioDirFile = new File(audioDirPath);
    if (!audioDirFile.exists() && !audioDirFile.mkdirs()) {
      audioPath = Constants.getCodecPath() + fileName;
    } else {
      audioPath = AnalyticsParams.concat(audioDirPath, fileName);
    }
    File audioFile = new File(audioPath);
    // Decodes only when no non-empty .aac file exists, so a later visit reuses the cached audio.
    if (!audioFile.exists() || audioFile.length() == 0) {
      AudioCodec.decodeAudio(videoPath, audioPath, new AudioCodec.AudioDecodeListener() {
        @Override
        public void onDecodeStart() {

        }

        @Override
        public void onDecodeFinish() {

        }
      });
    }

    extractor = new VideoExtractor2();
    extractor.frameCallback = new VideoExtractor2.IFrameCallback() {
      @Override
      public void onVideoInfo(int w, int h, int r, long duration) {
        Log.e(TAG, AnalyticsParams.newBuilder("w : ", w, ", h : ", h, ", r : ").append(r).append(",duration=").append(duration).toString());
        videoDuration = duration;
        // Views are changed on the UI thread, because extraction is started on handlerThread.
        runOnUiThread(() -> {
          // A rotation of 90 or 270 swaps the sides. For example, w=1920, h=1080, r=90 becomes
          // 1080x1920, and a 1080-wide screen then gets a 1920-high surface.
          int width = r % 180 == 0 ? w : h;
          int height = r % 180 == 0 ? h : w;
          int screenWidth = getResources().getDisplayMetrics().widthPixels;
          int screenHeight = UIUtils.getScreenHeight(getApplicationContext());
          int surfaceViewHeight = screenWidth * height / width;

          renderer.setFrameSize(width, height, screenWidth, surfaceViewHeight);

          // A shorter surface leaves room for a banner. For example, 1080x1080/1920 gives 607,
          // which is below 1755 (three quarters of 2340), so an ad loads. The child-count check
          // stops a second load when extraction restarts.
          if (surfaceViewHeight < screenHeight*3/4 && bannerAdLayout.getChildCount() == 0) {
            showBannerAd(VideoSwapFaceActivity.this, bannerAdLayout, "camera_face_video_result_native");
          }

          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, surfaceViewHeight);
          layoutParams.gravity = Gravity.CENTER_VERTICAL;
          glSurfaceView.setLayoutParams(layoutParams);
        });
      }

      @Override
      public void onFrame(int type, byte[] srcData, long ptsUs, boolean isLastFrame) {
        // 视频已播放时长 / 视频总时长
        float current = 1.0f * ptsUs / videoDuration;
        // For example, ptsUs 2500000 of a 10000000 duration gives 25%.
        progressBar.setProgress((int) (100 * current));
        // Uses the same lock that onDrawFrame holds while uploading frameData.
        synchronized (renderer.lock) {
          renderer.frameData = srcData;
        }

        if (type == VideoExtractor2.TYPE_VIDEO) {
          lastFrameTime = System.currentTimeMillis();
          if (!hasSelectedImage) {
            // Sets the same value that onStop writes when leaving the foreground.
            extractor.state = 1;
          } else {
            renderer.frameEnded.get();
          }
        } else {
          frameDelay = System.currentTimeMillis() - lastFrameTime;
        }
      }

      @Override
      public void onFrameEnd(int type) {
        // Marks the end for the renderer and clears the flag, so later passes take the no-image
        // path.
        if (hasSelectedImage) {
          if (!renderer.frameEnded.get()) {
            renderer.frameEnded.set(true);
          }
          hasSelectedImage = false;
        }
      }

      @Override
      public void onFailEnd() {
      }
    };

    handlerThread = new HandlerThread("handler-thread");
    handlerThread.start();
    Looper threadLooper = handlerThread.getLooper();
    handler = new Handler(threadLooper);

    // Registers this activity for onMessage. onDestroy removes it.
    HandlerManager.getInstance().addCallBack(this);
  }

  public static void showBannerAd(VideoSwapFaceActivity activity, FrameLayout slot, String slotId) {
    activity.loadNativeExpressAd(slot, slotId);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 2
            && resultCode == RESULT_OK) {
      if (data != null) {
        selectedItems = data.getStringArrayListExtra("selectItems");
      } else {
        Toast.makeText(VideoSwapFaceActivity.this, "视频异常", Toast.LENGTH_LONG).show();
      }

      if (selectedItems != null && selectedItems.size() > 0) {
        // The mask is posted before extraction. On the single handler thread it is loaded before
        // any frame is produced.
        handler.post(() -> {
          renderer.setMaskImage(selectedItems.get(0));
        });
        loadingLayout.setVisibility(View.VISIBLE);
        frameLayout.setBackgroundColor(getColor(R.color.haft_transparent));
        hasSelectedImage = true;

        handler.post(() -> {
          if (fileDescriptor != null) {
            extractor.extractFrames(fileDescriptor.getFileDescriptor());
          }
        });

        // Hides the pick button after a valid pick, so there is one swap per screen.
        selectView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Jzvd.releaseAllVideos();

    try {
      if (fileDescriptor != null) {
        fileDescriptor.close();
        fileDescriptor = null;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Runs on the GL thread, where the SDK's GL work happens. released makes onDrawFrame return
    // early afterwards.
    glSurfaceView.queueEvent(this::releaseRenderer);
    // quitSafely lets messages already queued run before the looper stops.
    handlerThread.quitSafely();
    HandlerManager.getInstance().removeCallBack(this);
  }

  @Override
  public void onStart() {
    super.onStart();

    // onStop does not close the descriptor, so a new one is opened here only if the earlier open
    // failed or the descriptor was closed.
    if (fileDescriptor == null) {
      ParcelFileDescriptor fileDescriptor = null;
      File videoFile = new File(videoPath);
      try {
        fileDescriptor = ParcelFileDescriptor.open(videoFile, ParcelFileDescriptor.MODE_READ_ONLY);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      this.fileDescriptor = fileDescriptor;
    }

    if (fileDescriptor != null) {
      // Starts extraction again each time the screen returns to the foreground.
      handler.post(() -> {
        if (fileDescriptor != null) {
          extractor.extractFrames(fileDescriptor.getFileDescriptor());
        }
      });
    }

    // Recreates the SDK if releaseRenderer cleared it.
    if (renderer != null && renderer.realTimeManager == null) {
      renderer.initSdk(CommonUtils.getApplication());
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (extractor != null) {
      extractor.state = 1;
    }
  }

  public void releaseRenderer() {
    if (renderer != null) {
      if (renderer.realTimeManager != null) {
        renderer.realTimeManager.release();
        renderer.realTimeManager.setMaskModel(null);
      }
      // A zero imageHeight and released=true both make onDrawFrame stop before it touches the SDK.
      renderer.realTimeManager = null;
      renderer.initialized = false;
      renderer.imageWidth = 0;
      renderer.imageHeight = 0;
      renderer.released = true;
    }
  }


  @Override
  public void onMessage(Message msg) {
    // Handles messages one at a time, so saved is checked and set as a single step.
    synchronized (this) {
      switch (msg.what) {
        case 1001:
          if (!saved) {
            Log.d("dev_user", "dealMessage MESSAGE_VIDEO_SAVE_FINISH");
            saved = true;
            Intent intent = new Intent(VideoSwapFaceActivity.this, ResultPreViewActivity.class);
            // msg.obj is the saved output path. The source path goes in oriPath, and the face id
            // is passed as both faceId and tempId, with type defaulting to 1.
            intent.putExtra("url", (String) msg.obj);
            intent.putExtra("oriPath", getIntent().getStringExtra("url"));
            intent.putExtra("takePicturing", false);
            intent.putExtra("faceId", getIntent().getStringExtra("faceId"));
            intent.putExtra("tempId", getIntent().getStringExtra("faceId"));
            intent.putExtra("type", getIntent().getIntExtra("type", 1));

            startActivity(intent);
            finish();
          }
          break;
        default:
          break;
      }
    }
  }
}
