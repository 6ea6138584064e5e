// Stand-in for the native face-swap engine (FaceSwapImplJni, not available here). It writes into
// the target a result computed from both inputs: the source's face region (the box of its first 95
// landmarks) is drawn, through an oval mask, into the target's face region.
package com.syronix.android.faceswap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class FaceSwapImplJni {

    public static String getVersion() {
        return "stand-in";
    }

    public void swapFace(Bitmap target, Bitmap source, float[] targetPts, float[] sourcePts, float scale,
                         boolean stream, boolean poisson, boolean alpha, float modelPer, float blendWeight) {
        paste(target, source, targetPts, sourcePts);
    }

    public void swapFaceAligned(Bitmap target, Bitmap source, float[] targetPts, float[] sourcePts,
                                float scale, boolean blend, float weight) {
        paste(target, source, targetPts, sourcePts);
    }

    static void paste(Bitmap target, Bitmap source, float[] targetPts, float[] sourcePts) {
        if (target == null || source == null || !target.isMutable()) {
            return;
        }
        RectF dst = bounds(targetPts);
        RectF src = bounds(sourcePts);
        if (dst.isEmpty() || src.isEmpty()) {
            return;
        }
        Canvas canvas = new Canvas(target);
        Path oval = new Path();
        oval.addOval(dst, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(oval);
        Rect srcRect = new Rect();
        src.round(srcRect);
        canvas.drawBitmap(source, srcRect, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.restore();
    }

    static RectF bounds(float[] pts) {
        RectF r = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        int n = Math.min(95, pts.length / 2);
        for (int i = 0; i < n; i++) {
            r.left = Math.min(r.left, pts[2 * i]);
            r.right = Math.max(r.right, pts[2 * i]);
            r.top = Math.min(r.top, pts[2 * i + 1]);
            r.bottom = Math.max(r.bottom, pts[2 * i + 1]);
        }
        return n == 0 ? new RectF() : r;
    }
}
