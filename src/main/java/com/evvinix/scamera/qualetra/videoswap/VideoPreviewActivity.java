/*
 * Plays the video file named by the "url" extra in a looping player. The player view is sized to
 * the video's pixel width and height, a native ad is shown in the banner slot, and the confirm
 * button closes the screen. When the screen is destroyed, all player videos are released.
 */
package com.evvinix.scamera.qualetra.videoswap;

import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.scamera.R;

public class VideoPreviewActivity extends BaseActivity {
  public JzvdStd videoPlayer;
  public String videoPath;
  public TextView confirmView;
  public FrameLayout bannerAdLayout;

  @Override
  public int getLayoutId() {
    return R.layout.activity_video_base;
  }

  @Override
  public void initViews() {

  }

  @Override
  public void initData() {
    videoPath = getIntent().getStringExtra("url");
    confirmView = findViewById(R.id.tv_confirm);
    videoPlayer= findViewById(R.id.local_path);

    bannerAdLayout = findViewById(R.id.banner_ad);
    loadNativeExpressAd(bannerAdLayout, "camera_template_preview_native");

    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    mmr.setDataSource(videoPath);
    // The video's width and height in pixels as strings; extractMetadata returns null when a key
    // is absent.
    String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    // Only the two metadata strings are needed after this point, so a failure to release is
    // ignored.
    try {
      mmr.release();
    } catch (Exception e) {

    }
    // If either metadata value is null or not a number, parseInt throws. The exception is
    // swallowed, and the player keeps the size from its layout.
    try {
      ViewGroup.LayoutParams params = videoPlayer.getLayoutParams();
      params.width = Integer.parseInt(widthStr);
      params.height = Integer.parseInt(heightStr);
    } catch (Exception e) {

    }
    JZDataSource dataSource = new JZDataSource(videoPath);
    // Looping makes the preview replay without user action until the screen is closed.
    dataSource.looping = true;
    videoPlayer.setUp(dataSource, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
    videoPlayer.startVideo();

    confirmView.setOnClickListener(v -> finish());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the player's static playback state so that no video keeps playing after the screen
    // is gone.
    Jzvd.releaseAllVideos();
  }

  @Override
  public void onMessage(Message msg) {

  }

}
