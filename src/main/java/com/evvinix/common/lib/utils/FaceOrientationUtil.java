package com.evvinix.common.lib.utils;

public class FaceOrientationUtil {

    /** Maps a preview orientation in degrees (0, 90, 180, 270) to the detector's index 0..3. */
    public static int getRotateAngle(int orientationDegrees) {
        return ((orientationDegrees % 360 + 360) % 360) / 90;
    }
}
