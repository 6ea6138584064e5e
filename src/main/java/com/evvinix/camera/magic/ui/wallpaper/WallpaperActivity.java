/*
 * Shows a vertical, page-by-page list of wallpapers passed in through the intent, plays the video
 * on the selected page and releases players as pages leave. Pages are appended through
 * CommonViewModel when the user nears the end of the list. Actions share state through
 * currentPosition and pendingAction: a button sets pendingAction, downloadCurrent fetches the
 * current bean's file, and onDownloadSuccess runs the chosen action and then resets it. On Android
 * O and later, setting a wallpaper opens the live wallpaper picker for one of two services.
 * onActivityResult stores that service only once the system reports it as applied.
 */
package com.evvinix.camera.magic.ui.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.service.VideoLiveWallpaper;
import com.evvinix.camera.magic.service.VideoLiveWallpaper2;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.common.lib.base.BaseActivity;
import com.evvinix.common.lib.bean.WallPaperBean;
import com.evvinix.common.lib.download.DownloadManager;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.CommonUtils;
import com.evvinix.common.lib.utils.ImageUtils;
import com.evvinix.common.lib.utils.SPUtil;

import gdut.bsx.share2.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WallpaperActivity extends BaseActivity implements DownloadManager.OnDownloadListener {

    @BindView(R.id.rv_list)
    public RecyclerView mRecyclerView;

    @BindView(R.id.download)
    public ImageView ivDownload;

    @BindView(R.id.back)
    public ImageView ivBack;

    @BindView(R.id.share)
    public ImageView ivShare;

    @BindView(R.id.favorite)
    public ImageView ivFavorite;

    @BindView(R.id.lock_wallpaper)
    public TextView lockWallpaper;

    @BindView(R.id.set_wallpaper)
    public TextView setWallpaper;

    @BindView(R.id.save_wallpaper)
    public TextView saveWallpaper;

    @BindView(R.id.unlock_layout)
    public LinearLayout unlockLayout;

    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;

    public String category;

    public SPUtil spUtil;

    public WallPaperRecyclerViewAdapter adapter;
        
    public ViewPagerLayoutManager layoutManager;
        
    /**
     * Stays at -1 until onInitComplete or onPageSelected stores a real index; code that calls
     * wallPapers.get(currentPosition) needs one of those to have run first.
     */
    public int currentPosition = -1;

    public List<WallPaperBean> wallPapers = new ArrayList<>();
    
    public HandlerThread wallpaperThread;

    /**
     * Records which live wallpaper service the last picker was opened for, so onActivityResult can
     * compare it with the service the system reports.
     */
    public String liveWallpaperService = "com.evvinix.camera.magic.service.VideoLiveWallpaper";

    public CommonViewModel viewModel;

    /**
     * Set when a page load is requested and cleared by the observer, so only one page load runs at
     * a time.
     */
    public boolean loading;

    /** 1 = set as wallpaper, 2 = save to gallery, 3 = share; -1 = none. */
    public int pendingAction = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wallpaper;
    }

    @Override
    public void initViews() {
        if (CommonUtils.isInProtectPeriod()) {
            // Only the label of the unlock button changes here; the lock flags are set below.
            lockWallpaper.setText("解锁");
        }

        // Replaces the initial empty list, so the intent must carry a "list" extra or the loop
        // below has nothing to iterate.
        wallPapers = getIntent().getParcelableArrayListExtra("list");
        // A bean ends up locked only when isAllowed returns true and its costType is nonzero;
        // every other combination clears the lock flag.
        for (WallPaperBean bean : wallPapers) {
            if (!DataCacheManager.getInstance().isAllowed("wallpaper", bean.getId())) {
                bean.setLockFlag(false);
            } else {
                if (bean.getCostType() == 0) {
                    bean.setLockFlag(false);
                } else {
                    bean.setLockFlag(true);
                }
            }

        }
        initialPosition = getIntent().getIntExtra("position", 0);

        spUtil = SPUtil.getInstance();
        wallpaperThread = new HandlerThread("wallpaper_thread");
        wallpaperThread.start();

        category = getIntent().getStringExtra("category");
        viewModel = new ViewModelProvider(this).get(CommonViewModel.class);
        viewModel.wallpapers.observe(this, wallPaperBeans -> {
            // Appends the new page and clears loading, so reaching the new near-end position can
            // trigger the next load.
            wallPapers.addAll(wallPaperBeans);
            adapter.notifyDataSetChanged();
            loading = false;
        });

        adapter = new WallPaperRecyclerViewAdapter(wallPapers);
        mRecyclerView.setAdapter(adapter);
        if (initialPosition > 0) {
            mRecyclerView.scrollToPosition(initialPosition);
        }
        // layoutManager is created in initData, so that method must have run before this
        // assignment or it fails on a null manager.
        layoutManager.onViewPagerListener = new OnViewPagerListener() {
            @Override
            public void onPageSelected(int position, boolean isNext) {
                // Selecting the page that is already current returns early, so the running video
                // is not restarted.
                if (currentPosition == position) {
                    return;
                }
                updatePlayback(WallpaperActivity.this, position);
                currentPosition = position;
                WallPaperBean bean = wallPapers.get(position);
                if (bean.getLockFlag()) {
                    lockWallpaper.setVisibility(View.VISIBLE);
                    unlockLayout.setVisibility(View.GONE);
                } else {
                    lockWallpaper.setVisibility(View.GONE);
                    unlockLayout.setVisibility(View.VISIBLE);
                }
                // Load the next page when close to the end of the list
                if (!loading && position >= wallPapers.size() - 2) {
                    loading = true;
                    // The category comes from the intent, else the selected bean, else "animal";
                    // once set it is reused for every later load.
                    if (category == null) {
                        category = bean.getCategory();
                        if (category == null) {
                            category = "animal";
                        }
                    }

                    viewModel.loadWallpapers(category, wallPapers.size());
                }
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Only releasing the current page stops playback; releasing a neighbouring page
                // leaves the running video alone.
                if (currentPosition == position) {
                    Jzvd.releaseAllVideos();
                }
            }

            @Override
            public void onInitComplete() {
                // The first page shown is the one from the intent's "position" extra, which
                // defaults to 0, and it also logs the detail-entry event.
                updatePlayback(WallpaperActivity.this, initialPosition);
                currentPosition = initialPosition;
                WallPaperBean bean = wallPapers.get(currentPosition);
                if (bean.getLockFlag()) {
                    lockWallpaper.setVisibility(View.VISIBLE);
                    unlockLayout.setVisibility(View.GONE);
                } else {
                    lockWallpaper.setVisibility(View.GONE);
                    unlockLayout.setVisibility(View.VISIBLE);
                }
                HashMap eventData = new HashMap();
                eventData.put("categoryID", bean.getCategory());
                eventData.put("contentId", bean.getId());
                eventData.put("needUnlock", bean.getLockFlag());
                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_enter_wallpaper_detail", eventData);
            }
        };
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Release the player if the detached view holds the video that is currently playing
                Jzvd jzvd = view.findViewById(R.id.videoplayer);
                // The detached player's URL map is matched against the URL the global current
                // player is playing, so only the page holding that video triggers a release, and
                // never while it is fullscreen.
                if (jzvd != null && Jzvd.CURRENT_JZVD != null) {
                    JZDataSource dataSource = jzvd.jzDataSource;
                    if (dataSource != null) {
                        Object currentUrl = Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl();
                        if (currentUrl != null && dataSource.urlsMap.containsValue(currentUrl)) {
                            if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                                Jzvd.releaseAllVideos();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears any Glide request on the view just above the target position, then starts the target
     * page's player if it is visible. A player already in STATE_PREPARED is resumed through its
     * media interface; otherwise preloading is cleared and playback is started from scratch.
     * Nothing happens when the layout manager is null or the target view is not laid out yet.
     */
    public static void updatePlayback(WallpaperActivity activity, int position) {
        if (activity.layoutManager != null) {
            View view = activity.layoutManager.findViewByPosition(position);
            View viewPrev = activity.layoutManager.findViewByPosition(position - 1);
            if (viewPrev != null) {
                Glide.with(activity).clear(viewPrev);
            }
            if (view != null) {
                JzvdStdTikTok jzvd = view.findViewById(R.id.videoplayer);
                if (jzvd != null && jzvd.getVisibility() == View.VISIBLE) {
                    if (jzvd.state == Jzvd.STATE_PREPARED) {
                        jzvd.mediaInterface.start();
                    } else {
                        jzvd.preloading = false;
                        jzvd.startVideo();
                    }
                }
            }
        }
    }
    
    @Override
    public void initData() {
        // Both the layout manager and the click listeners are set up here, and initViews relies on
        // this manager already existing.
        layoutManager = new ViewPagerLayoutManager(this, RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        lockWallpaper.setOnClickListener(v -> {
            // The full-screen ad request and the analytics event both use the current bean, so a
            // page must already be selected.
            loadFullScreenVideoAd("camera_wallpaper_unlock_fsv");
            WallPaperBean bean = wallPapers.get(currentPosition);
            HashMap eventData = new HashMap();
            eventData.put("categoryID", bean.getCategory());
            eventData.put("contentId", bean.getId());
            MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_wallpaper_unlock", eventData);
        });
        ivDownload.setOnClickListener(v -> {

        });
        ivBack.setOnClickListener(v -> {
            finish();
        });
        ivShare.setOnClickListener(v -> {
            WallPaperBean bean = wallPapers.get(currentPosition);
            // A locked bean also gets the unlock ad, but the download and share still run whether
            // or not it is locked.
            if (bean != null && bean.getLockFlag()) {
                loadFullScreenVideoAd("camera_wallpaper_unlock_fsv");
            }
            pendingAction = 3;
            downloadCurrent();
        });
        ivFavorite.setOnClickListener(v -> {
            // Only the view's selected state changes; nothing is stored for the bean.
            ivFavorite.setSelected(true);

        });
        setWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three action buttons only sets pendingAction and starts the
                // download; the real work happens in onDownloadSuccess.
                pendingAction = 1;
                downloadCurrent();
            }
        });
        saveWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 2;
                downloadCurrent();
            }
        });
    }
    /**
     * Read by onInitComplete after the list is laid out, so it must be set before the listener is
     * attached.
     */
    public int initialPosition;

    @Override
    public void onDownloadProgress(int progress, String path) {

    }

    @Override
    public void onDownloadFailed(String e) {
        // The failure text is shown through the UI thread, with the error string added to the
        // message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WallpaperActivity.this.getApplicationContext(), "下载失败" + e, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDownloadSuccess(final String path, String url) {
        // Only these visibility changes are posted to the UI thread; the wallpaper and gallery
        // work below runs on the thread that called this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lockWallpaper.setVisibility(View.GONE);
                unlockLayout.setVisibility(View.VISIBLE);
            }
        });
        if (pendingAction == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                SPUtil.getInstance().putString("path", path);
                // Alternate between the two live wallpaper services so the system picks up the new one
                if (spUtil.getString("service", VideoLiveWallpaper.class.getCanonicalName()).equals(VideoLiveWallpaper2.class.getCanonicalName())) {
                        VideoLiveWallpaper.startLiveWallpaperPicker(this);
                        liveWallpaperService = VideoLiveWallpaper.class.getCanonicalName();
                } else {
                    VideoLiveWallpaper2.startLiveWallpaperPicker(this);
                    liveWallpaperService = VideoLiveWallpaper2.class.getCanonicalName();

                }
            } else {
                // Below Android O the file is decoded as a bitmap through a content URI and set as
                // a static wallpaper, with no picker and no stored service.
                WallpaperManager wpm = WallpaperManager.getInstance(this);
                try {
                    // An IOException here is printed and shown as a toast; pendingAction is still
                    // reset.
                    Uri contentUri = FileUtil.getFileUri(this, "image/*", new File(path));
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentUri);
                    wpm.setBitmap(bitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WallpaperActivity.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(WallpaperActivity.this, "壁纸设置失败", Toast.LENGTH_SHORT).show());
                }
            }
        } else if (pendingAction == 2) {
            ImageUtils.saveToGallery(path);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WallpaperActivity.this.getApplicationContext(), "已保存图库", Toast.LENGTH_LONG).show();
                }
            });
        } else if(pendingAction == 3) {
            // share is inherited and gets the downloaded file's path.
            this.share(path);
        }
        // Resetting here means a later download success that no action button started does
        // nothing.
        pendingAction = -1;
    }

    @Override
    public void onMessage(Message message) {
        if (message.what == 200) {
            WallPaperBean bean = wallPapers.get(currentPosition);
            if (bean != null) {
                DataCacheManager.getInstance().saveFaceCategory("wallpaper", bean.getId());
                if (bean.getLockFlag()) {
                    bean.setLockFlag(false);
                }
            }
            lockWallpaper.setVisibility(View.GONE);
            unlockLayout.setVisibility(View.VISIBLE);
        } else if (message.what == 201) {
            lockWallpaper.setVisibility(View.GONE);
            unlockLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 777 is handled here; other codes only reach the superclass.
        if (requestCode == 777) {
            // Remember the service only if our live wallpaper was actually applied
            WallpaperInfo info = WallpaperManager.getInstance(this).getWallpaperInfo();
            boolean applied = false;
            if (info != null) {
                String pkg = info.getPackageName();
                String cls = info.getServiceName();
                applied = pkg.equals(getPackageName()) && liveWallpaperService.equals(cls);

            }
            // If the picker is cancelled or another wallpaper wins, the stored service is
            // unchanged, so the next attempt opens the same service again and the progress bar
            // stays as it was.
            if (applied) {
                spUtil.putString("service", liveWallpaperService);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When Jzvd.backPress() returns true, the back press is consumed and the handler thread keeps
        // running.
        if (Jzvd.backPress()) {
            return;
        }
        wallpaperThread.quitSafely();
        super.onBackPressed();
    }

    public String saveDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Downloads go to a "glcamera" folder under the public Pictures directory, created once if
        // it is missing.
        File rootPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "glcamera");
        if (!rootPath.exists()) {
            boolean isFileCreated = rootPath.mkdirs();
            Log.i("glcamera", "文件夹创建状态--->" + isFileCreated);
        }
        saveDir = new File(rootPath.getPath()).getPath();
        // Registering here lets onMessage receive handler messages; the matching removeCallBack is
        // in onDestroy.
        HandlerManager.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also called from onBackPressed, so the thread may already be stopped when the activity
        // is destroyed.
        wallpaperThread.quitSafely();
        HandlerManager.getInstance().removeCallBack(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground stops every player; updatePlayback restarts one the next time a
        // page is selected.
        Jzvd.releaseAllVideos();
    }

    /**
     * The target file name comes from the bean id and kind. For example, image id 42 is written to
     * <saveDir>/42.jpg and video id 43 to <saveDir>/43.mp4, so repeated downloads of one bean reuse
     * one path.
     */
    public final void downloadCurrent() {
        WallPaperBean bean = wallPapers.get(currentPosition);
        HashMap eventData = new HashMap();
        eventData.put("categoryTitle", bean.getCategory());
        eventData.put("contentId", bean.getId());
        // The analytics event name follows pendingAction, and any other value logs no event but
        // still downloads.
        switch (pendingAction) {
            case 1:
                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_wallpaper_set_click", eventData);
                break;
            case 2:
                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_wallpaper_save_click", eventData);
                break;
            case 3:
                MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_wallpaper_share_click", eventData);
                break;
            default:
                break;
        }
        // Completion is reported back through the listener methods of this activity.
        DownloadManager.getInstance().download(bean.getUrl(), saveDir + File.separator + bean.getId() + (bean.getType() == 2 ? ".jpg" : ".mp4"), this, true);
    }


}
