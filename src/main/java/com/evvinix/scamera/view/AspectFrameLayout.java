/*
 * Keeps its children in a set width/height ratio. setAspectRatio stores the ratio and asks for
 * layout. onMeasure takes the space offered minus padding, works out which side is too long,
 * shortens it, and hands exact specs to FrameLayout. Until a positive ratio is set, the offered
 * specs are used unchanged.
 */
package com.evvinix.scamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout that keeps a width/height ratio, shrinking one side to fit (as grafika's). */
public class AspectFrameLayout extends FrameLayout {
    /**
     * -1 means no ratio. Zero is accepted by the setter but also leaves measuring alone, because
     * onMeasure needs a value above 0.
     */
    public double targetAspect = -1.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }
        // Layout is requested only when the ratio really changes.
        if (targetAspect != aspectRatio) {
            targetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetAspect > 0) {
            int initialWidth = MeasureSpec.getSize(widthMeasureSpec);
            int initialHeight = MeasureSpec.getSize(heightMeasureSpec);
            int horizPadding = getPaddingLeft() + getPaddingRight();
            int vertPadding = getPaddingTop() + getPaddingBottom();
            initialWidth -= horizPadding;
            initialHeight -= vertPadding;
            if (initialWidth > 0 && initialHeight > 0) {
                double viewAspectRatio = (double) initialWidth / initialHeight;
                // With 1080x1920 offered and target 0.75, the view ratio is 0.5625 and the
                // difference is 0.333, which is positive. Height becomes 1080 / 0.75 = 1440. A
                // negative difference trims the width instead.
                double aspectDiff = targetAspect / viewAspectRatio - 1;
                // Ratios within 1% of the target keep the offered specs.
                if (Math.abs(aspectDiff) > 0.01) {
                    if (aspectDiff > 0) {
                        initialHeight = (int) (initialWidth / targetAspect);
                    } else {
                        initialWidth = (int) (initialHeight * targetAspect);
                    }
                    // Padding is added back, because the ratio applies only to the content area.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(initialWidth + horizPadding, MeasureSpec.EXACTLY);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(initialHeight + vertPadding, MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
