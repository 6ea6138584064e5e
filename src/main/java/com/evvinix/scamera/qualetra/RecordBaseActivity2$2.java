package com.evvinix.scamera.qualetra;

import android.util.Log;

import com.evvinix.scamera.R;
import com.evvinix.scamera.listener.CaptureListener;
import com.evvinix.scamera.qualetra.animal.AniFaceActivity2;

/**
 * Capture listener for RecordBaseActivity2. Recording start does nothing and returns false.
 */
public class RecordBaseActivity2$2 implements CaptureListener {
    public final RecordBaseActivity2 activity;

    public RecordBaseActivity2$2(RecordBaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onRecordStart() {
        return false;
    }

    @Override
    public void onRecordEnd() {

    }

    @Override
    public void onRecordProgress(long time) {
        activity.handler.post(() -> activity.resetCapture());
    }

    @Override
    public void onRecordTooShort(long time) {
        activity.captureLayout.setTextWithAnimation(activity.getResources().getString(R.string.record_time_too_short));
        activity.resetCapture();
    }

    @Override
    public void onRecordZoom(float zoom) {
        Log.i(RecordBaseActivity2.TAG5, "recordZoom");
    }

    @Override
    public void onTakePhoto() {

        ((AniFaceActivity2)activity).renderer.controller.takePhoto();
    }
}
