package com.evvinix.scamera.listener;

/** CaptureLayout's left and right buttons. */
public interface ClickListener {
    void onClick();
}
