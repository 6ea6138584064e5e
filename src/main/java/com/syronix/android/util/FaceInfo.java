package com.syronix.android.util;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * One detected face: its box, landmark points as x,y pairs, and the estimated age and gender
 * (1 = female).
 */
public class FaceInfo {
    public Rect faceRect;
    public float[] points;
    public int age;
    public int gender;

    public FaceInfo() {
    }

    public Rect getFaceRect() {
        return faceRect;
    }

    public PointF[] getPointsArray() {
        PointF[] array = new PointF[points.length / 2];
        for (int i = 0; i < array.length; i++) {
            array[i] = new PointF(points[2 * i], points[2 * i + 1]);
        }
        return array;
    }
}
