/*
 * Callbacks that ViewPagerLayoutManager fires: once for the first attached page, for each settled
 * page and for each detached page.
 */
package com.evvinix.camera.magic.ui.wallpaper;

/**
 * Page events of ViewPagerLayoutManager.
 */
public interface OnViewPagerListener {
    void onInitComplete();

    void onPageRelease(boolean isNext, int position);

    void onPageSelected(int position, boolean isBottom);
}
