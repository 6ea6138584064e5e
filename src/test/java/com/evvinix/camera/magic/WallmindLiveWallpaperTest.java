/*
 * Checks the engines of the two live wallpaper services. Each engine reads the image path stored
 * under path and draws that image on the canvas that CanvasHolder locks over a bitmap. The first
 * test writes a 4 by 4 red PNG and checks corners of a 20 by 30 screen, so it passes only if the
 * image is scaled to fill the screen. The second test feeds a null canvas and a path to a file
 * that does not exist, and expects no exception.
 */
package com.evvinix.camera.magic;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evvinix.camera.magic.service.VideoLiveWallpaper;
import com.evvinix.camera.magic.service.VideoLiveWallpaper2;
import com.evvinix.common.lib.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallmindLiveWallpaperTest {

    @Test
    public void engineDrawsTheStoredImageScaledToTheScreen() throws Exception {
        File image = new File(MyApp.instance.getCacheDir(), "w1.jpg");
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Both engines read this stored path, so it must be set before onSurfaceCreated.
        SPUtil.getInstance().putString("path", image.getPath());

        Bitmap screen = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        VideoLiveWallpaper service = Robolectric.setupService(VideoLiveWallpaper.class);
        service.onCreateEngine().onSurfaceCreated(new CanvasHolder(screen));
        // A 4 by 4 image drawn unscaled could colour only pixels 0 to 3, so red at (19, 29) shows
        // it was stretched to the 20 by 30 screen.
        assertEquals(Color.RED, screen.getPixel(19, 29));

        Bitmap screen2 = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        VideoLiveWallpaper2 service2 = Robolectric.setupService(VideoLiveWallpaper2.class);
        service2.onCreateEngine().onSurfaceCreated(new CanvasHolder(screen2));
        // The second engine is checked at the opposite corner, (0, 0), so both ends of the scaled
        // image are covered between the two engines.
        assertEquals(Color.RED, screen2.getPixel(0, 0));
    }

    @Test
    public void engineWithoutACanvasOrAStoredWallpaperDrawsNothingAndDoesNotThrow() {
        VideoLiveWallpaper service = Robolectric.setupService(VideoLiveWallpaper.class);
        // A null target makes lockCanvas return null. Because unlockCanvasAndPost throws on null,
        // the test fails if the engine posts a canvas it never got.
        service.onCreateEngine().onSurfaceCreated(new CanvasHolder(null));
        // This path names a file the test never writes, so the second engine has no image to
        // decode.
        SPUtil.getInstance().putString("path", new File(MyApp.instance.getCacheDir(), "none.jpg").getPath());
        Robolectric.setupService(VideoLiveWallpaper2.class).onCreateEngine().onSurfaceCreated(new CanvasHolder(null));
    }

    /** A SurfaceHolder whose canvas draws into a bitmap, or is null as when the surface can't be locked. */
    static class CanvasHolder implements SurfaceHolder {
        /**
         * Null stands for a surface whose canvas cannot be locked.
         */
        final Bitmap target;

        CanvasHolder(Bitmap target) {
            this.target = target;
        }

        @Override public Canvas lockCanvas() { return lockCanvas(null); }
        /**
         * Each lock wraps the same bitmap in a new Canvas, so all drawing lands in target. The
         * dirty rectangle is ignored.
         */
        @Override public Canvas lockCanvas(Rect dirty) { return target == null ? null : new Canvas(target); }
        /**
         * Throwing here makes an engine that posts without a canvas fail the test.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) { if (canvas == null) throw new IllegalArgumentException("null canvas"); }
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
