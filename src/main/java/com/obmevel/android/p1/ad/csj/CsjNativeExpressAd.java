/*
 * Loads CSJ native express ads and draws the first one into the container view. load() sends one
 * request sized in dp. The listener attaches click, show and render-fail callbacks to every ad,
 * stores the list and runs any show() made before the ads arrived. show() and close() do their
 * view work on the UI thread. close() also destroys every loaded ad and clears state so load() can
 * request again.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

import java.util.List;

/**
 * Native express ad from the CSJ SDK, drawn into the container. A show() before the ads arrive is
 * carried out when they do.
 */
public class CsjNativeExpressAd extends BasicAd implements NativeExpressAd {

    public ViewGroup containerView;
    public TTAdNative ttAdNative;
    public List<TTNativeExpressAd> ads;
    public int slotWidth = -1;
    /**
     * Default height in pixels, used when setSlotViewSize is not called; a width of -1 means the
     * screen width.
     */
    public int slotHeight = 300;
    /**
     * Set by a show() made before the ads arrive; checked once the list is stored.
     */
    public boolean showWhenReady = false;

    public CsjNativeExpressAd(Activity activity) {
        super(activity, "CsjNativeExpressAd");
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
    }

    @Override
    public void setContainerView(ViewGroup container) {
        containerView = container;
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
    }

    @Override
    public synchronized void load(int count) {
        // A posId of "110" is rejected with an error callback and no request is made.
        if ("110".equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }
        // Later calls are ignored until close() clears ttAdNative.
        if (ttAdNative == null) {
            callbackSetSdkVersion("CSJ", TTAdSdk.getAdManager().getSDKVersion());
            LOG.i(TAG, "load native express AD: posId=" + mPosId);
            callbackToLoad("CSJ", mPosId);
            // CSJ takes the express size in dp; a width of -1 (match parent) asks for the screen's.
            float density = mActivity.getResources().getDisplayMetrics().density;
            // Example: width -1 on a 1080 px screen at density 2.0, with the default height, gives
            // 540 x 150 dp.
            int width = slotWidth > 0 ? slotWidth : mActivity.getResources().getDisplayMetrics().widthPixels;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setAdCount(Math.max(count, 1))
                    .setExpressViewAcceptedSize(width / density, Math.max(slotHeight, 0) / density)
                    .build();
            ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
            ttAdNative.loadNativeExpressAd(adSlot, new MyExpressAdListener());
        }
    }

    @Override
    public void show() {
        final List<TTNativeExpressAd> list = ads;
        // No ads yet: the request is remembered for onNativeExpressAdLoad.
        if (list == null || list.isEmpty()) {
            showWhenReady = true;
            return;
        }
        // Runs inline on the main thread and is otherwise posted there, since views may only be
        // changed from that thread.
        UiUtils.runOnUiThread(mActivity, new Implementable("showNativeExpressAd") {
            @Override
            public void implement() {
                // Only the first ad is shown; the others are held until close destroys them.
                TTNativeExpressAd ad = list.get(0);
                if (containerView != null) {
                    // Clearing first keeps the container to one ad view even when show() runs
                    // twice.
                    containerView.removeAllViews();
                    containerView.addView(ad.getExpressAdView());
                }
                // render is called even when no container is set.
                ad.render();
            }
        });
    }

    @Override
    public void close() {
        // The list is captured before the field is cleared, so the UI task can still destroy those
        // ads.
        final List<TTNativeExpressAd> list = ads;
        ads = null;
        // a later load() makes a new request
        ttAdNative = null;
        showWhenReady = false;
        UiUtils.runOnUiThread(mActivity, new Implementable("closeNativeExpressAd") {
            @Override
            public void implement() {
                if (containerView != null) {
                    containerView.removeAllViews();
                }
                if (list != null) {
                    for (TTNativeExpressAd ad : list) {
                        ad.destroy();
                    }
                }
            }
        });
    }

    public class MyExpressAdListener implements TTAdNative.NativeExpressAdListener {

        @Override
        public void onError(int code, String message) {
            LOG.e(TAG, "on error: code=" + code + ", message=" + message);
            callbackOnError(new Exception("load failed: " + code + " " + message));
            callbackOnLoadFail("CSJ", mPosId, String.valueOf(code));
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
            if (list == null || list.isEmpty()) {
                onError(-1, "noAd");
                return;
            }
            callbackOnLoadSuccess("CSJ", mPosId, "unknown");
            // Every ad gets a listener, though show() displays only the first.
            for (TTNativeExpressAd ad : list) {
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        callbackOnAdClicked("CSJ", mPosId);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        callbackOnAdShowed("CSJ", mPosId);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        callbackOnAdNoShow("CSJ", mPosId, msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                    }
                });
            }
            // Stored before the pending-show check, since show() reads this field.
            ads = list;
            if (showWhenReady) {
                show();
            }
        }
    }
}
