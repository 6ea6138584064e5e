/*
 * Stand-in for the camera2 portability layer's Size (com.android.ex.camera2.portability, AOSP,
 * not served): a width and height held as a point (a.x, a.y).
 */
package com.android.ex.camera2.portability;

import android.graphics.Point;

public class Size {
    public final Point a;

    public Size(int width, int height) {
        a = new Point(width, height);
    }

    public int width() {
        return a.x;
    }

    public int height() {
        return a.y;
    }
}
