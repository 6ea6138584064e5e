// Stand-in for jenly1314's CircleProgressView (com.king.view:circleprogressview), whose only
// releases were on JCenter and are not served. A ring that shows a 0..100 progress, with the
// setters the app calls.
package com.king.view.circleprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int progressColor = Color.RED;
    /**
     * In this stub showTick is only stored and onDraw never reads it, so no tick marks are drawn,
     * unlike the library's view, which draws ticks around the ring when showTick is set.
     */
    private boolean showTick = true;
    private boolean turn = true;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setShowTick(boolean showTick) {
        this.showTick = showTick;
        invalidate();
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(oval, turn ? -90 : 270, 360f * progress / 100, false, paint);
    }
}
