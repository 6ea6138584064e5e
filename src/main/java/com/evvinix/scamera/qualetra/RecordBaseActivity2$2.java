/*
 * Handles recording callbacks for RecordBaseActivity2: it resets the capture layout when a
 * recording ends or is too short, and starts the sticker renderer's recorder when one begins.
 */
package com.evvinix.scamera.qualetra;

import android.util.Log;

import com.evvinix.scamera.R;
import com.evvinix.scamera.listener.CaptureListener;
import com.evvinix.scamera.qualetra.sticker.StickerActivity;

/**
 * Capture listener for RecordBaseActivity2. A tap does nothing and returns false.
 */
public class RecordBaseActivity2$2 implements CaptureListener {
    public final RecordBaseActivity2 activity;

    public RecordBaseActivity2$2(RecordBaseActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean takePictures() {
        return false;
    }

    @Override
    public void recordError() {

    }

    @Override
    public void recordEnd(long time) {
        activity.handler.post(() -> activity.resetCapture());
    }

    @Override
    public void recordShort(long time) {
        activity.captureLayout.setTextWithAnimation(activity.getResources().getString(R.string.record_time_too_short));
        activity.resetCapture();
    }

    @Override
    public void recordZoom(float zoom) {
        Log.i(RecordBaseActivity2.TAG, "recordZoom");
    }

    /**
     * The cast requires the activity to be a StickerActivity; any other subclass throws
     * ClassCastException here.
     */
    @Override
    public void recordStart() {

        ((StickerActivity)activity).renderer.recordDrawer.startRecording();
    }
}
