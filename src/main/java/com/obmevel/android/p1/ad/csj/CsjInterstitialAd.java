/*
 * Loads one CSJ interaction express ad, renders it and shows it as an interstitial. load() builds
 * the request and hands a listener to the SDK. When the ad arrives, the listener keeps the first
 * ad, wires the click, show and dismiss callbacks and starts rendering. Render success sets
 * adReady and runs any show() made earlier. close() destroys the ad and resets state so load() can
 * request again.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.common.log.LOG;

import java.util.List;

/**
 * Interstitial (interaction express) ad from the CSJ SDK. A show() before the ad has rendered is
 * carried out once it has.
 */
public class CsjInterstitialAd extends BasicAd implements InterstitialAd {

    public TTAdNative ttAdNative;
    public TTNativeExpressAd expressAd;
    /**
     * -1 until setSlotViewSize is called; load clamps negative sizes to 0 before converting them.
     */
    public int slotWidth = -1;
    public int slotHeight = -1;
    /**
     * True only after render success; show and isLoaded depend on it.
     */
    public boolean adReady = false;
    /**
     * Set by a show() that arrives before the ad is ready; acted on in onRenderSuccess.
     */
    public boolean showWhenReady = false;

    public CsjInterstitialAd(Activity activity) {
        super(activity, "CsjInterstitialAd");
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
    }

    @Override
    public synchronized void load() {
        // A posId of "110" is rejected with an error callback and no request is made.
        if ("110".equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }
        // A request already made blocks further loads until close() clears ttAdNative.
        if (ttAdNative == null) {
            callbackSetSdkVersion("CSJ", TTAdSdk.getAdManager().getSDKVersion());
            LOG.i(TAG, "load interstitial AD: posId=" + mPosId);
            callbackToLoad("CSJ", mPosId);
            // CSJ takes the express size in dp.
            float density = mActivity.getResources().getDisplayMetrics().density;
            // Example: setSlotViewSize(900, 600) at density 3 asks for 300 x 200 dp; the default
            // -1 sizes become 0 x 0.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(mPosId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(Math.max(slotWidth, 0) / density, Math.max(slotHeight, 0) / density)
                    .build();
            ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
            ttAdNative.loadInteractionExpressAd(adSlot, new MyExpressAdListener());
        }
    }

    @Override
    public void show() {
        TTNativeExpressAd ad = expressAd;
        if (ad != null && adReady) {
            ad.showInteractionExpressAd(mActivity);
        } else {
            showWhenReady = true;
        }
    }

    @Override
    public void close() {
        TTNativeExpressAd ad = expressAd;
        // Fields are cleared first, so isLoaded returns false and show() defers until a new load
        // has rendered.
        expressAd = null;
        // a later load() makes a new request
        ttAdNative = null;
        adReady = false;
        showWhenReady = false;
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public boolean isLoaded() {
        return adReady;
    }

    public class MyExpressAdListener implements TTAdNative.NativeExpressAdListener {

        @Override
        public void onError(int code, String message) {
            LOG.e(TAG, "on error: code=" + code + ", message=" + message);
            // A failure reaches the listener twice: once as an exception and once as a load fail
            // that carries the numeric code as the reason.
            callbackOnError(new Exception("load failed: " + code + " " + message));
            callbackOnLoadFail("CSJ", mPosId, String.valueOf(code));
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            if (ads == null || ads.isEmpty()) {
                // An empty result is handled as error code -1.
                onError(-1, "noAd");
                return;
            }
            // Load success is reported before rendering, so isLoaded can still be false at this
            // point.
            callbackOnLoadSuccess("CSJ", mPosId, "unknown");
            TTNativeExpressAd ad = ads.get(0);
            expressAd = ad;
            ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdDismiss() {
                    callbackOnClosed();
                }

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
                    adReady = true;
                    if (showWhenReady) {
                        show();
                    }
                }
            });
            // The outcome of rendering arrives in onRenderSuccess or onRenderFail.
            ad.render();
        }
    }
}
