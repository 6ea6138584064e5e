package com.evvinix.camera.magic.service;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.evvinix.common.lib.utils.SPUtil;
import com.evvinix.common.lib.utils.UIUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

public class VideoLiveWallpaper extends WallpaperService {

    public static final String TAG = VideoLiveWallpaper.class.getSimpleName();

    public static void startLiveWallpaperPicker(Activity activity) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        ComponentName component = new ComponentName(activity, VideoLiveWallpaper.class);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
        // Request code 777 is what the calling activity receives in onActivityResult when the
        // chooser closes.
        activity.startActivityForResult(intent, 777);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    /**
     * The stored wallpaper file as a bitmap: the image itself, or for a video wallpaper its first
     * frame. Null when neither can be read.
     */
    public static Bitmap loadWallpaperBitmap(String path) {
        // decodeFile returns null for anything that is not a decodable image, and that null is
        // what sends videos down the retriever branch.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // getFrameAtTime with time 0 asks for a frame at the start of the video; it can
                // itself return null, which the method then returns.
                bitmap = retriever.getFrameAtTime(0);
            } catch (RuntimeException e) {
                // setDataSource throws IllegalArgumentException, a RuntimeException, for a path it
                // cannot open; that case is logged and null is returned.
                Log.e(TAG, "no frame in " + path, e);
            } finally {
                try {
                    // Released in finally so the retriever's native resources are freed on both
                    // success and failure; an exception from release is swallowed so it cannot
                    // replace the result.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }


    public class VideoEngine extends Engine {

        public VideoEngine() {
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
            // Nothing is drawn before a wallpaper has been set.
            if (path == null) {
                return;
            }
            try {
                path = URLDecoder.decode(path,"UTF-8");
                Log.d(TAG,"path1 ================" + path);
            } catch (UnsupportedEncodingException e) {
                // If decoding fails, the still-encoded path is used for loading.
                e.printStackTrace();
            }

            Bitmap bitmap = loadWallpaperBitmap(path.replace("file://",""));
            // Scales to the full screen width and height without keeping the aspect ratio; true
            // enables bilinear filtering when resizing.
            Bitmap scaled = Bitmap.createScaledBitmap(Objects.requireNonNull(bitmap), UIUtils.getScreenWidth(VideoLiveWallpaper.this.getApplicationContext()), UIUtils.getScreenHeight(VideoLiveWallpaper.this.getApplicationContext()), true);

            // lockCanvas returns null when the surface cannot be drawn on; then nothing is drawn
            // and there is no canvas to unlock.
            Canvas canvas = holder.lockCanvas(null);
            if (canvas!=null
                    && scaled!=null) {
                canvas.drawBitmap(scaled, 0, 0,null);
            }
            // Unlocking posts the drawn frame to the screen and must only follow a successful
            // lock.
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            Log.e(TAG, "onSurfaceDestroyed");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Only logs, so showing or hiding the wallpaper triggers no redraw.
            Log.e(TAG, "onVisibilityChanged");
        }

    }
}
