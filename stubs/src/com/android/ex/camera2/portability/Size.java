/*
 * Stand-in for the camera2 portability layer's Size (com.android.ex.camera2.portability, AOSP,
 * not served): a width and height held as a point.
 */
package com.android.ex.camera2.portability;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class Size {
    public final Point point;

    public Size(int width, int height) {
        point = new Point(width, height);
    }

    public int width() {
        return point.x;
    }

    public int height() {
        return point.y;
    }

    public static List<Size> buildListFromCameraSizes(List<Camera.Size> sizes) {
        List<Size> list = new ArrayList<>();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                list.add(new Size(s.width, s.height));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return point.x + "x" + point.y;
    }
}
