/*
 * Confirm and cancel on RecordBaseActivity2's result screen do the same thing: hide and release
 * the video player, clear saved playback progress, show the camera switch button again and drop
 * localPath.
 */
package com.evvinix.scamera.qualetra;

import android.view.View;

import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;

import com.evvinix.scamera.listener.TypeListener;

public class RecordBaseActivity2$3 implements TypeListener {
    public final RecordBaseActivity2 activity;

    public RecordBaseActivity2$3(RecordBaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void confirm() {
        activity.videoPlayer.setVisibility(View.GONE);
        JZUtils.clearSavedProgress(activity, null);
        // Releases every player, not only this activity's.
        Jzvd.releaseAllVideos();
        activity.cameraSwitchButton.setVisibility(View.VISIBLE);
        activity.localPath = null;
    }

    @Override
    public void cancel() {
        activity.videoPlayer.setVisibility(View.GONE);
        JZUtils.clearSavedProgress(activity, null);
        Jzvd.releaseAllVideos();
        activity.cameraSwitchButton.setVisibility(View.VISIBLE);
        activity.localPath = null;

    }
}
