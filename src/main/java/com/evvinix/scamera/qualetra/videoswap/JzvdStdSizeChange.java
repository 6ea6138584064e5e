/*
 * Extends the JzvdStd player view with one optional listener: onVideoSizeChanged first runs the
 * player's own handling, then passes width and height on to videoSizeChange when one is set.
 */
package com.evvinix.scamera.qualetra.videoswap;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * JzvdStd that reports the video size to a listener once the player knows it.
 */
public class JzvdStdSizeChange extends JzvdStd {

    public interface VideoSizeChangeImpl {
        void onVideoSizeChanged(int videoWidth, int videoHeight);
    }

    /**
     * Null until setVideoSizeChange is called; while null, sizes are not forwarded.
     */
    public VideoSizeChangeImpl videoSizeChange;

    public JzvdStdSizeChange(Context context) {
        super(context);
    }

    public JzvdStdSizeChange(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSizeChange(VideoSizeChangeImpl videoSizeChange) {
        this.videoSizeChange = videoSizeChange;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
        if (videoSizeChange != null) {
            videoSizeChange.onVideoSizeChanged(width, height);
        }
    }
}
