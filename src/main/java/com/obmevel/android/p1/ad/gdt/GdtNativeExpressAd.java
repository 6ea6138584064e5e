/*
 * Wraps the GDT native express ad. It loads up to a requested number of ad views, keeps them in a
 * list and places one at a time into a container the caller supplies. load() builds one SDK object
 * on the UI thread, and onADLoaded destroys any earlier views, stores the new list and replays a
 * pending show(). show() picks the next view in round-robin order, while close() clears the SDK
 * object, destroys the views and empties the container. The slot size must be set before load()
 * because it is read when the SDK object is built.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.view.ViewGroup;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeExpressAd extends BasicAd implements NativeExpressAd {

    /**
     * Host for the rendered view. Every use tests it for null, so without a container the views
     * are still rendered but never attached.
     */
    public ViewGroup containerView;
    public NativeExpressAD nativeExpressAd;
    /**
     * Width and height passed to ADSize in load(). setContainerView sets a default and
     * setSlotViewSize overrides it, so whichever of the two is called last wins.
     */
    public int slotWidth;
    public int slotHeight;
    /**
     * Replaced as a whole on each onADLoaded and set to null by destroyViews. It may hold null or
     * an empty list after a load that returned no views.
     */
    public List<NativeExpressADView> adViews;
    public int showIndex;
    /**
     * Set when show() finds no views; onADLoaded calls show() again while it is true.
     */
    public boolean showWhenReady = false;

    public GdtNativeExpressAd(Activity activity) {
        super(activity, "GdtNativeExpressAd");
    }

    @Override
    public void setNewUserProtect(boolean newUserProtected) {
    }

    @Override
    public void setContainerView(ViewGroup viewGroup) {
        containerView = viewGroup;

        // NOTES: 作为参考，这里设置广告容器视图对应的宽高；
        // 实现过程中，可传入不同的宽高参数调用setSlotViewSize()来间接调整以适应用户App的需要。
        slotWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        slotHeight = 300;
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
    }

    @Override
    public void load(final int count) {
        if ("110".equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        // The NativeExpressAD is created once per load after close(). While the field is set,
        // later load() calls request nothing new.
        if (nativeExpressAd == null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("loadNativeExpressAd") {
                @Override
                public void implement() {
                    // This inner test stops a second queued task from creating another SDK object.
                    if (nativeExpressAd == null) {
                        callbackSetSdkVersion("GDT", "4.310.1180");

                        String posId = mPosId;
                        LOG.i(TAG, "load native express AD: posId=" + posId);
                        callbackToLoad("GDT", mPosId);
                        // The size is read at this moment, so a setSlotViewSize call made after
                        // load() only affects the next load after close().
                        ADSize adsize = new ADSize(slotWidth, slotHeight);
                        NativeExpressAD ad = new NativeExpressAD(mActivity, adsize, posId, new MyNativeExpressADListener());
                        ad.loadAD(count);
                        nativeExpressAd = ad;
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        UiUtils.runOnUiThread(mActivity, new Implementable("showNativeExpressAd") {
            @Override
            public void implement() {
                if (!ObjUtils.empty(adViews)) {
                    try {
                        // cycle through the loaded AD views
                        int index = showIndex % adViews.size();
                        showAdView(adViews.get(index));
                        showIndex = index + 1;
                    } catch (Throwable e) {
                        LOG.e(TAG, "show AD view(" + showIndex + ") failed: " + e);
                    }
                } else {
                    LOG.i(TAG, "AD not prepared ...");
                    showWhenReady = true;
                }
            }
        });
    }

    @Override
    public void close() {
        // Cleared at once so a later load() makes a new request.
        nativeExpressAd = null;
        UiUtils.runOnUiThread(mActivity, new Implementable("closeNativeExpressAd") {
            @Override
            public void implement() {
                destroyViews(GdtNativeExpressAd.this);
                // Clearing the container comes after the views are destroyed.
                UiUtils.runOnUiThread(mActivity, new Implementable("removeAdViews") {
                    @Override
                    public void implement() {
                        if (containerView != null) {
                            containerView.removeAllViews();
                        }
                    }
                });
                showIndex = 0;
                showWhenReady = false;
            }
        });
    }

    /**
     * Replaces whatever the container holds with this view and then renders it on the UI thread.
     * Rendering still happens when no container is set.
     */
    private void showAdView(final NativeExpressADView adView) {
        if (adView != null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("showNativeExpressADView") {
                @Override
                public void implement() {
                    if (containerView != null) {
                        containerView.removeAllViews();
                        containerView.addView(adView);
                    }
                    adView.render();
                }
            });
        }
    }

    public class MyNativeExpressADListener implements NativeExpressAD.NativeExpressADListener {

        private MyNativeExpressADListener() {
        }

        @Override
        public void onADLoaded(List<NativeExpressADView> adViews) {
            // A null list counts as zero views and is reported as a load failure with "noAd", but
            // it is still stored below.
            int count = ((adViews == null) ? 0 : adViews.size());
            LOG.i(TAG, "get AD loaded: views=" + count);
            if (count > 0) {
                callbackOnLoadSuccess("GDT", mPosId, "unknown");
            } else {
                callbackOnLoadFail("GDT", mPosId, "noAd");
            }
            // Views from the previous load are destroyed before the new list replaces them, so
            // each SDK view is destroyed once its list is dropped.
            destroyViews(GdtNativeExpressAd.this);
            GdtNativeExpressAd.this.adViews = adViews;
            showIndex = 0;
            // With zero views, the replayed show() finds the list empty and only sets the flag
            // again, so no loop arises.
            if (showWhenReady) {
                show();
            }
        }

        @Override
        public void onRenderFail(NativeExpressADView adView) {
            LOG.e(TAG, "on render fail: view=" + adView);
            // A render failure is reported as a no-show. onRenderSuccess, not onADExposure, is the
            // event that reports the ad as shown.
            callbackOnAdNoShow("GDT", mPosId, "unknown");
        }

        @Override
        public void onRenderSuccess(NativeExpressADView adView) {
            LOG.i(TAG, "on render success: view=" + adView);
            callbackOnAdShowed("GDT", mPosId);
        }

        @Override
        public void onADExposure(NativeExpressADView adView) {
            LOG.i(TAG, "on AD exposure: view=" + adView);
        }

        @Override
        public void onADClicked(NativeExpressADView adView) {
            LOG.i(TAG, "on AD clicked: view=" + adView);
            callbackOnAdClicked("GDT", mPosId);
        }

        @Override
        public void onADClosed(NativeExpressADView adView) {
            LOG.i(TAG, "on AD closed: view=" + adView);
            // Closing one view empties the whole container, and the closed view stays in adViews.
            UiUtils.runOnUiThread(mActivity, new Implementable("removeAdViews") {
                @Override
                public void implement() {
                    if (containerView != null) {
                        containerView.removeAllViews();
                    }
                }
            });
            callbackOnClosed();
        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {
            LOG.i(TAG, "on AD left application: view=" + adView);
        }

        @Override
        public void onADOpenOverlay(NativeExpressADView adView) {
            LOG.i(TAG, "on AD open overlay: view=" + adView);
        }

        @Override
        public void onADCloseOverlay(NativeExpressADView adView) {
            LOG.i(TAG, "on AD close overlay: view=" + adView);
        }

        @Override
        public void onNoAD(AdError adError) {
            LOG.i(TAG, "on no AD: err=" + GSONUtils.toJsonSafe(adError));
            callbackOnError(new Exception("load AD failed: " + GSONUtils.toJsonSafe(adError)));
            callbackOnLoadFail("GDT", mPosId, GSONUtils.toJsonSafe(adError));
        }
    }

    /**
     * Locks on the ad object, so two calls cannot walk or clear the same list at once. Each view's
     * destroy() is wrapped in its own try block so one failure does not stop the rest, and adViews
     * ends up null even when the list was empty.
     */
    public static void destroyViews(GdtNativeExpressAd ad) {
        synchronized (ad) {
            if (!ObjUtils.empty(ad.adViews)) {
                for (NativeExpressADView adView : ad.adViews) {
                    if (adView != null) {
                        try {
                            LOG.i(ad.TAG, "destroy AD view: view=" + adView);
                            adView.destroy();
                        } catch (Throwable e) {
                            //ignore
                        }
                    }
                }
            }
            ad.adViews = null;
        }
    }

}
