/*
 * Holds one sticker bitmap and the matrix that places it. It draws the bitmap and, when showFrame
 * is set, a white 3-pixel stroke around the transformed bounds.
 */
package com.evvinix.camera.magic.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One bitmap placed on a StickerView by a matrix; the frame marks it while it can be moved.
 */
public class StickerItem {
    public Bitmap bitmap;
    public Matrix matrix = new Matrix();
    public boolean showFrame = true;
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerItem(Bitmap bitmap) {
        this.bitmap = bitmap;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.WHITE);
    }

    /**
     * Maps the bitmap's own rectangle through the matrix to get the box on screen. StickerView
     * uses this box both for the frame and for hit tests. If the matrix rotates, the result is the
     * enclosing axis-aligned box.
     */
    public RectF getBounds() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (showFrame) {
            canvas.drawRect(getBounds(), framePaint);
        }
    }
}
