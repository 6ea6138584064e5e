package com.syronix.android.faceswap.util;

import android.graphics.PointF;

public class GeometryUtils {
    /**
     * Rotates (x, y) about (cx, cy) by deg degrees in the sense of Matrix.postRotate (clockwise on
     * screen, where y points down).
     */
    public static PointF rotatePoint(float cx, float cy, float x, float y, float deg) {
        double rad = Math.toRadians(deg);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float dx = x - cx;
        float dy = y - cy;
        return new PointF(cx + dx * cos - dy * sin, cy + dx * sin + dy * cos);
    }
}
