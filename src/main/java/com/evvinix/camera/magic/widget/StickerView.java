/*
 * Keeps stickers in insertion order, keyed by a running id, and draws them in that order, so later
 * stickers sit on top. A touch-down picks the topmost sticker under the finger. Each move then
 * shifts that sticker's matrix by the distance since the previous event. lastX and lastY carry
 * that previous position from one event to the next.
 */
package com.evvinix.camera.magic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Shows bitmaps as stickers over what lies below it; a sticker can be dragged with one finger.
 * A new sticker sits centred at the bottom of the view, scaled down to fit inside it when larger.
 */
public class StickerView extends View {
    public LinkedHashMap<Integer, StickerItem> stickerMap = new LinkedHashMap<>();
    /** The stickers in order; clearing it empties stickerMap too. */
    public Collection<StickerItem> stickerList = stickerMap.values();
    /**
     * Key for the next added sticker. It is incremented after each put, so keys start at 0.
     */
    public int nextId;
    public StickerItem touched;
    public float lastX;
    public float lastY;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return stickerMap;
    }

    public void addSticker(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        StickerItem item = new StickerItem(bitmap);
        // Before layout the view measures 0, so the bitmap's own size is used instead. The sticker
        // then lands at scale 1 at the origin.
        int w = getWidth() > 0 ? getWidth() : bitmap.getWidth();
        int h = getHeight() > 0 ? getHeight() : bitmap.getHeight();
        // The scale never exceeds 1. For example, a 2000x1000 bitmap in a 1000x1500 view gets
        // min(1, min(0.5, 1.5)) = 0.5.
        float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
        item.matrix.postScale(scale, scale);
        // Centers the sticker horizontally and puts its scaled bottom edge on the view's bottom.
        // With the example above, x = (1000 - 1000) / 2 = 0 and y = 1500 - 500 = 1000.
        item.matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, h - bitmap.getHeight() * scale);
        stickerMap.put(nextId++, item);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : stickerMap.values()) {
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = null;
                // Every hit overwrites touched, so the last sticker in drawing order wins, which
                // is the one drawn on top.
                for (StickerItem item : stickerMap.values()) {
                    if (item.getBounds().contains(event.getX(), event.getY())) {
                        touched = item;
                    }
                }
                if (touched != null) {
                    touched.showFrame = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touched != null) {
                    touched.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Updated on every event, including the down, so the first move is measured from the
        // touch-down point.
        lastX = event.getX();
        lastY = event.getY();
        // The view claims the gesture only when a sticker was hit. Touches elsewhere fall through
        // to the base View handling.
        return touched != null || super.onTouchEvent(event);
    }
}
