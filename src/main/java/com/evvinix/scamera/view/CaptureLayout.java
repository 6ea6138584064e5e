/*
 * The capture button is run by a small state machine in `state`. pressDown moves it to pressed and
 * posts longPress after the system long-press timeout. Release before then is a tap: the callback
 * is cancelled and takePictures is asked. Release after it, or maxReached after `duration` ms,
 * goes through recordEnd. A successful capture calls showTypeButtons. Cancel notifies and then
 * calls reset, while confirm only notifies, so the owner must call reset itself. The timers are
 * posted to this view with postDelayed, and reset cancels them.
 */
package com.evvinix.scamera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvinix.scamera.listener.CaptureListener;
import com.evvinix.scamera.listener.ClickListener;
import com.evvinix.scamera.listener.TypeListener;

/**
 * Capture bar of the camera screens: a tip line, a round capture button (tap = picture, long
 * press = recording up to the duration), optional left/right buttons, and cancel/confirm buttons
 * shown after a capture until reset().
 */
public class CaptureLayout extends FrameLayout {
    public static final int STATE_IDLE = 0, STATE_PRESSED = 1, STATE_RECORDING = 2;

    public CaptureListener captureLisenter;
    public TypeListener typeLisenter;
    public ClickListener leftClickListener;
    public ClickListener rightClickListener;
    /**
     * Longest recording in milliseconds; setDuration changes it.
     */
    public int duration = 10 * 1000;
    public int minDuration = 1000;
    public int leftIconRes;
    public int rightIconRes;
    public ImageView leftButton;
    public ImageView rightButton;
    public View captureButton;
    public TextView cancelButton;
    public TextView confirmButton;
    public TextView tipText;
    public String tip = "";
    public int state = STATE_IDLE;
    public long recordStartTime;
    /**
     * Finger y at press time; zoom is measured from here.
     */
    public float pressY;

    /**
     * `duration` is read when this runs, so a setDuration call made during the press still
     * applies.
     */
    public final Runnable longPress = () -> {
        state = STATE_RECORDING;
        recordStartTime = SystemClock.uptimeMillis();
        if (captureLisenter != null) {
            captureLisenter.recordStart();
        }
        postDelayed(this.maxReached, duration);
    };

    /**
     * Fires only if recording lasts the full duration; recordEnd removes it on an earlier release.
     */
    public final Runnable maxReached = () -> recordEnd();

    public final Runnable restoreTip = () -> tipText.setText(tip);

    public CaptureLayout(Context context) {
        this(context, null);
    }

    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 72 dp in pixels; side buttons are half this size.
        int buttonSize = (int) (72 * density);

        tipText = new TextView(context);
        tipText.setTextColor(Color.WHITE);
        addView(tipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        captureButton = new View(context);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.WHITE);
        ring.setStroke((int) (6 * density), Color.LTGRAY);
        captureButton.setBackground(ring);
        // Returning true from the handler keeps the whole gesture, including move and up, on this
        // button.
        captureButton.setOnTouchListener(this::onCaptureTouch);
        addView(captureButton, new LayoutParams(buttonSize, buttonSize, Gravity.CENTER));

        leftButton = addSideButton(context, buttonSize / 2, Gravity.CENTER_VERTICAL | Gravity.START,
                v -> { if (leftClickListener != null) leftClickListener.onClick(); });
        rightButton = addSideButton(context, buttonSize / 2, Gravity.CENTER_VERTICAL | Gravity.END,
                v -> { if (rightClickListener != null) rightClickListener.onClick(); });

        cancelButton = addTypeButton(context, "✕", buttonSize, Gravity.CENTER_VERTICAL | Gravity.START, v -> {
            if (typeLisenter != null) typeLisenter.cancel();
            // Cancel notifies the owner first and then goes back to the idle layout.
            reset();
        });
        confirmButton = addTypeButton(context, "✓", buttonSize, Gravity.CENTER_VERTICAL | Gravity.END, v -> {
            // Confirm does not reset, so the cancel and confirm buttons stay until the owner calls
            // reset.
            if (typeLisenter != null) typeLisenter.confirm();
        });
    }

    public ImageView addSideButton(Context context, int size, int gravity, OnClickListener listener) {
        ImageView button = new ImageView(context);
        LayoutParams params = new LayoutParams(size, size, gravity);
        params.leftMargin = params.rightMargin = size;
        button.setOnClickListener(listener);
        button.setVisibility(GONE);
        addView(button, params);
        return button;
    }

    public TextView addTypeButton(Context context, String text, int size, int gravity, OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(28);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        button.setBackground(circle);
        LayoutParams params = new LayoutParams(size, size, gravity);
        params.leftMargin = params.rightMargin = size / 2;
        button.setOnClickListener(listener);
        button.setVisibility(GONE);
        addView(button, params);
        return button;
    }

    public boolean onCaptureTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressDown(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == STATE_RECORDING && captureLisenter != null) {
                    // Positive when the finger moves up. A press at y 500 moved to 400 reports
                    // 100.
                    captureLisenter.recordZoom(pressY - event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is handled like a release.
                pressUp();
                break;
        }
        return true;
    }

    public void pressDown(float y) {
        // New presses are ignored while a press or recording is in progress.
        if (state != STATE_IDLE) return;
        state = STATE_PRESSED;
        pressY = y;
        postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
    }

    public void pressUp() {
        if (state == STATE_PRESSED) {
            removeCallbacks(longPress);
            state = STATE_IDLE;
            // If takePictures returns false, the bar stays idle with the capture button showing.
            if (captureLisenter != null && captureLisenter.takePictures()) {
                showTypeButtons();
            }
        } else if (state == STATE_RECORDING) {
            recordEnd();
        }
    }

    /** Release or the maximum duration: shorter than minDuration is reported as too short. */
    public void recordEnd() {
        // The guard makes sure a release and maxReached cannot both finish the same recording.
        if (state != STATE_RECORDING) return;
        state = STATE_IDLE;
        removeCallbacks(maxReached);
        long time = SystemClock.uptimeMillis() - recordStartTime;
        // The state is already idle here even without a listener, so the next press still works.
        if (captureLisenter == null) return;
        // With minDuration 1000, a 600 ms hold gives recordShort(600) and leaves the capture
        // button up. A 3000 ms hold gives recordEnd(3000) and shows the type buttons.
        if (time < minDuration) {
            captureLisenter.recordShort(time);
        } else {
            captureLisenter.recordEnd(time);
            showTypeButtons();
        }
    }

    public void showTypeButtons() {
        captureButton.setVisibility(GONE);
        leftButton.setVisibility(GONE);
        rightButton.setVisibility(GONE);
        cancelButton.setVisibility(VISIBLE);
        confirmButton.setVisibility(VISIBLE);
    }

    public void reset() {
        // Cancelling both timers stops a pending long press or max timer from firing after the
        // reset.
        removeCallbacks(longPress);
        removeCallbacks(maxReached);
        state = STATE_IDLE;
        captureButton.setVisibility(VISIBLE);
        cancelButton.setVisibility(GONE);
        confirmButton.setVisibility(GONE);
        // A side button comes back only when its icon resource is not 0.
        leftButton.setVisibility(leftIconRes != 0 ? VISIBLE : GONE);
        rightButton.setVisibility(rightIconRes != 0 ? VISIBLE : GONE);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public void setTip(String tip) {
        this.tip = tip;
        tipText.setText(tip);
    }

    /** Shows the text for 2.5 s, then the tip again. */
    public void setTextWithAnimation(String text) {
        // The earlier restore is cancelled, so the newest text gets the full 2.5 s.
        removeCallbacks(restoreTip);
        tipText.setText(text);
        // The text fades in from transparent over 500 ms.
        tipText.setAlpha(0f);
        tipText.animate().alpha(1f).setDuration(500).start();
        postDelayed(restoreTip, 2500);
    }

    public void setCaptureLisenter(CaptureListener captureLisenter) {
        this.captureLisenter = captureLisenter;
    }

    public void setTypeLisenter(TypeListener typeLisenter) {
        this.typeLisenter = typeLisenter;
    }

    public void setLeftClickListener(ClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    public void setRightClickListener(ClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
    }
}
