/*
 * Adapts the JZVideo standard player for a full-page video feed. The top and bottom control bars
 * and the bottom progress bar are kept hidden in every UI state that this class overrides. The
 * start button shows the same play icon in every state, and a tap on the video is passed on to
 * that button.
 */
package com.evvinix.camera.magic.ui.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

import com.evvinix.camera.magic.R;

public class JzvdStdTikTok extends JzvdStd {
    public JzvdStdTikTok(Context context) {
        super(context);
    }

    public JzvdStdTikTok(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
        bottomProgressBar.setVisibility(View.GONE);
        posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
    }

    @Override
    public void dissmissControlView() {
        // When idle, failed or finished, nothing is hidden, so the start button and replay text
        // that updateStartImage sets stay visible.
        if (state == STATE_NORMAL ||
                state == STATE_ERROR ||
                state == STATE_AUTO_COMPLETE) return;
        // The hiding is posted so that it runs on the view's UI thread after the current work.
        post(new Runnable() {
            @Override
            public void run() {
                bottomContainer.setVisibility(INVISIBLE);
                topContainer.setVisibility(INVISIBLE);
                startButton.setVisibility(INVISIBLE);
                if (clarityPopWindow != null) {
                    clarityPopWindow.dismiss();
                }
                // The bottom progress bar is hidden except in the tiny window mode.
                if (screen != SCREEN_TINY) {
                    bottomProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void updateStartImage() {
        // Every branch sets the same icon; the branches differ only in whether the button and the
        // replay text are visible. The last branch leaves the button's visibility as it was.
        if (state == STATE_PLAYING) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.mipmap.tiktok_play_tiktok);
            replayTextView.setVisibility(GONE);
        } else if (state == STATE_ERROR) {
            startButton.setVisibility(View.INVISIBLE);
            replayTextView.setVisibility(View.GONE);
        } else if (state == STATE_AUTO_COMPLETE) {
            startButton.setVisibility(VISIBLE);
            startButton.setImageResource(R.mipmap.tiktok_play_tiktok);
            replayTextView.setVisibility(View.VISIBLE);
        } else {
            startButton.setImageResource(R.mipmap.tiktok_play_tiktok);
            replayTextView.setVisibility(GONE);
        }
    }

    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
        Log.i("JZVD", "click blank");
        // A tap on an empty area of the player clicks the start button, and then the control bars
        // are hidden again.
        startButton.performClick();
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int posterImg, int bottomPro, int retryLayout) {
        topContainer.setVisibility(topCon);
        bottomContainer.setVisibility(bottomCon);
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(loadingPro);
        posterImageView.setVisibility(posterImg);
        // The bottomPro argument is ignored, so the progress bar stays hidden in every state.
        bottomProgressBar.setVisibility(View.GONE);
        mRetryLayout.setVisibility(retryLayout);
    }
}
