/*
 * Turns a LinearLayoutManager into a pager that moves one page at a time, and reports page changes
 * to onViewPagerListener. Attaching to a RecyclerView hooks up a PagerSnapHelper and a child
 * attach/detach listener. The two scroll overrides store the latest scroll delta in drift, and the
 * detach callback reads drift to tell the scroll direction. When scrolling goes idle, the position
 * of the snapped view is reported, together with whether it is the last item.
 */
package com.evvinix.camera.magic.ui.wallpaper;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that snaps one full-screen page at a time. The first attached child
 * reports onInitComplete, once only (a new page of items attaches the child again), a settled
 * scroll reports onPageSelected, and a detached child reports onPageRelease with the scroll
 * direction.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    /**
     * Set by the caller. Each callback checks it for null, so events that happen before it is set
     * are dropped.
     */
    public OnViewPagerListener onViewPagerListener;
    private final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
    /**
     * Holds the last dx or dy passed to a scroll method. Zero or a positive value counts as moving
     * to the next page.
     */
    private int drift;
    private boolean initComplete;

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Makes flings land on a page boundary. onScrollStateChanged asks this same helper for the
        // snapped view.
        pagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                if (onViewPagerListener != null && getChildCount() == 1 && !initComplete) {
                    initComplete = true;
                    onViewPagerListener.onInitComplete();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
                if (onViewPagerListener != null) {
                    // drift >= 0 is passed as isNext, so a detach during a forward (positive)
                    // scroll reports a release toward the next page.
                    onViewPagerListener.onPageRelease(drift >= 0, getPosition(child));
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            View snapView = pagerSnapHelper.findSnapView(this);
            if (snapView != null && onViewPagerListener != null && getChildCount() == 1) {
                int position = getPosition(snapView);
                // isBottom is true only for the last adapter position. For example, with 10 items
                // only position 9 gives true.
                onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
