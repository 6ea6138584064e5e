package com.evvinix.scamera.listener;

/** CaptureLayout's cancel/confirm buttons, shown after a capture. */
public interface TypeListener {
    void cancel();

    void confirm();
}
