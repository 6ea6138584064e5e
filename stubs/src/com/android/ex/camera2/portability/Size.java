// Stand-in for AOSP's com.android.ex.camera2.portability.Size (platform Camera app code, not served
// by any registry). Field `a` is the obfuscated name callers use for AOSP's `val` point.
package com.android.ex.camera2.portability;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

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
        return a.x + "x" + a.y;
    }
}
