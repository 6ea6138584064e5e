package com.evvinix.scamera.qualetra.sticker.acceler;

public interface IDirectionListener {
    /** The device direction in degrees: 0, 90, 180 or 270. */
    void onDirectionChanged(int direction);
}
