package com.evvinix.scamera.listener;

/**
 * Events of CaptureLayout's capture button: a tap takes a picture (true shows the cancel/confirm
 * buttons), a long press records until release or the maximum duration.
 */
public interface CaptureListener {
    boolean takePictures();

    void recordShort(long time);

    void recordStart();

    void recordEnd(long time);

    void recordZoom(float zoom);

    void recordError();
}
