/*
 * Second live wallpaper service with the same picker helper and drawing steps as
 * VideoLiveWallpaper, reusing its static loadWallpaperBitmap. It has no check for a missing stored
 * path. Instead the whole decode, load, scale and draw sequence sits in one try block, so any
 * exception, including the NullPointerException that URLDecoder throws for a null path, is printed
 * and the surface is left undrawn. It uses the same request code, 777, when it opens the chooser.
 */
package com.evvinix.camera.magic.service;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.evvinix.common.lib.utils.SPUtil;
import com.evvinix.common.lib.utils.UIUtils;

import java.net.URLDecoder;
import java.util.Objects;

public class VideoLiveWallpaper2 extends WallpaperService {

    public static final String TAG = VideoLiveWallpaper2.class.getSimpleName();

    public static void startLiveWallpaperPicker(Activity activity) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The component names this class, so the chooser is preset to this service rather than to
        // VideoLiveWallpaper.
        ComponentName component = new ComponentName(activity, VideoLiveWallpaper2.class);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
        activity.startActivityForResult(intent, 777);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine2();
    }


    public class VideoEngine2 extends Engine {

        public VideoEngine2() {
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.e(TAG, "onCreate");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            Log.e(TAG, "onSurfaceChanged");
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            Log.e(TAG, "onSurfaceCreated");
            String path = SPUtil.getInstance().getString("path");
            // Because decoding shares this try block with drawing, a decode failure skips drawing
            // entirely, whereas VideoLiveWallpaper goes on with the still-encoded path.
            try {
                path = URLDecoder.decode(path,"UTF-8");
                Log.d(TAG,"path1 ================" + path);

                Bitmap bitmap = VideoLiveWallpaper.loadWallpaperBitmap(path.replace("file://",""));
                Bitmap scaled = Bitmap.createScaledBitmap(Objects.requireNonNull(bitmap), UIUtils.getScreenWidth(VideoLiveWallpaper2.this.getApplicationContext()), UIUtils.getScreenHeight(VideoLiveWallpaper2.this.getApplicationContext()), true);

                // The canvas is locked only after the bitmap is ready, so a load or scale failure
                // never leaves the surface locked.
                Canvas canvas = holder.lockCanvas(null);
                if (canvas!=null
                        && scaled!=null) {
                    canvas.drawBitmap(scaled, 0, 0,null);
                }
                // Posts the frame. Skipped when lockCanvas returned null, since there is then
                // nothing to unlock.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            Log.e(TAG, "onSurfaceDestroyed");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.e(TAG, "onVisibilityChanged");
        }

    }
}
