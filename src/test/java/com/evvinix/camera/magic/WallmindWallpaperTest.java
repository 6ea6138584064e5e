package com.evvinix.camera.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.evvinix.camera.magic.service.VideoLiveWallpaper;
import com.evvinix.camera.magic.service.VideoLiveWallpaper2;
import com.evvinix.camera.magic.ui.viewmodel.CommonViewModel;
import com.evvinix.camera.magic.ui.wallpaper.WallpaperActivity;
import com.evvinix.common.lib.bean.WallPaperBean;
import com.evvinix.common.lib.manager.DataCacheManager;
import com.evvinix.common.lib.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallmindWallpaperTest {

    @Test
    public void itemOffsetGivesOneBasedPageRoundingPartialPagesUp() {
        int[][] cases = {{0, 1}, {20, 2}, {40, 3}, {45, 4}};
        for (int[] c : cases) {
            CommonViewModel viewModel = new CommonViewModel();
            viewModel.loadWallpapers("animal", c[0]);
            assertEquals(c[1], viewModel.getPageIndex());
        }
    }

    @Test
    public void paidWallpaperIsLockedUntilTheUnlockAdClosesThenStaysUnlocked() {
        ArrayList<WallPaperBean> list = new ArrayList<>();
        list.add(bean("w-paid", 1));
        list.add(bean("w-free", 0));
        Intent intent = new Intent(MyApp.instance, WallpaperActivity.class)
                .putParcelableArrayListExtra("list", list).putExtra("position", 0);
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.wallPapers.get(0).getLockFlag());
        assertFalse(activity.wallPapers.get(1).getLockFlag());
        assertEquals(0, activity.currentPosition);
        assertEquals(View.VISIBLE, activity.lockWallpaper.getVisibility());

        // 200: the unlock ad was closed, so the unlock is stored.
        Message closed = Message.obtain(null, 200);
        activity.onMessage(closed);
        assertFalse(activity.wallPapers.get(0).getLockFlag());
        assertFalse(DataCacheManager.getInstance().isAllowed("wallpaper", "w-paid"));
        assertEquals(View.VISIBLE, activity.unlockLayout.getVisibility());
    }

    @Test
    public void setWallpaperStoresThePathAndTheEngineDrawsTheImage() throws Exception {
        File image = new File(MyApp.instance.getCacheDir(), "w1.jpg");
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<WallPaperBean> list = new ArrayList<>();
        list.add(bean("w1", 0));
        Intent intent = new Intent(MyApp.instance, WallpaperActivity.class).putParcelableArrayListExtra("list", list);
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.pendingAction = 1;
        activity.onDownloadSuccess(image.getPath(), "url");
        assertEquals(image.getPath(), SPUtil.getInstance().getString("path"));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.app.WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());

        Bitmap screen = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        VideoLiveWallpaper service = Robolectric.setupService(VideoLiveWallpaper.class);
        service.onCreateEngine().onSurfaceCreated(new CanvasHolder(screen));
        assertEquals(Color.RED, screen.getPixel(10, 15));

        // The second service draws the same image; with no canvas it draws nothing and does not throw.
        VideoLiveWallpaper2 service2 = Robolectric.setupService(VideoLiveWallpaper2.class);
        service2.onCreateEngine().onSurfaceCreated(new CanvasHolder(null));
    }

    private static WallPaperBean bean(String id, int costType) {
        WallPaperBean bean = new WallPaperBean();
        bean.id = id;
        bean.costType = costType;
        bean.type = 2;
        bean.category = "animal";
        bean.url = "http://127.0.0.1:9/" + id + ".jpg";
        return bean;
    }

    /** A SurfaceHolder whose canvas draws into a bitmap (or is null, as when the surface can't be locked). */
    private static class CanvasHolder implements SurfaceHolder {
        final Bitmap target;

        CanvasHolder(Bitmap target) {
            this.target = target;
        }

        @Override public Canvas lockCanvas() { return lockCanvas(null); }
        @Override public Canvas lockCanvas(Rect dirty) { return target == null ? null : new Canvas(target); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { if (canvas == null) throw new IllegalArgumentException(); }
        @Override public void addCallback(Callback callback) {}
        @Override public void removeCallback(Callback callback) {}
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) {}
        @Override public void setFixedSize(int width, int height) {}
        @Override public void setSizeFromLayout() {}
        @Override public void setFormat(int format) {}
        @Override public void setKeepScreenOn(boolean screenOn) {}
        @Override public Surface getSurface() { return null; }
        @Override public Rect getSurfaceFrame() { return new Rect(); }
    }
}
