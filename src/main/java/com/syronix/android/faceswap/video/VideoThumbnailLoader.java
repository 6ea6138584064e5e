package com.syronix.android.faceswap.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

/**
 * Reads the size and a frame of the video to compose, and turns the frame rate into the
 * per-frame time used for the encoder's timestamps.
 */
public class VideoThumbnailLoader {
    public static final String TAG = "VideoThumbnailLoader";
    private final Context context;
    private final Uri uri;
    private int width;
    private int height;
    private int fps = 30;

    public VideoThumbnailLoader(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * The frame at timeMs (null if it can't be read). Also reads the video size.
     */
    public Bitmap loadThumbnail(int timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.getScheme() == null) {
                retriever.setDataSource(uri.getPath());
            } else {
                retriever.setDataSource(context, uri);
            }
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (w != null && h != null) {
                width = Integer.parseInt(w);
                height = Integer.parseInt(h);
            }
            return retriever.getFrameAtTime(timeMs * 1000L);
        } catch (Exception e) {
            Log.e(TAG, "loadThumbnail: " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setFps(int fps) {
        if (fps > 0) {
            this.fps = fps;
        }
    }

    /**
     * Duration of one frame in microseconds.
     */
    public long getFrameTime() {
        return 1000000L / fps;
    }
}
