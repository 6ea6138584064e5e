/*
 * Wraps the GDT unified interstitial ad behind the app's InterstitialAd interface and turns the
 * SDK's listener events into BasicAd callbacks. load() builds and loads one SDK instance on the UI
 * thread, and the listener marks it received. show() either pops the ad up at once or sets a flag
 * that onADReceive later replays. close() clears the instance and both flags before tearing the ad
 * down, so the next load() starts a fresh cycle. The three fields are shared between the caller's
 * thread, UI-thread tasks and listener callbacks.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtInterstitialAd extends BasicAd implements InterstitialAd {

    public UnifiedInterstitialAD interstitialAd;
    /**
     * Set only by onADReceive and reset by close(); isLoaded() reports it.
     */
    public boolean adReceived = false;
    /**
     * Records a show() made before the ad arrived, so that onADReceive can show the ad then.
     */
    public boolean showWhenReady = false;

    public GdtInterstitialAd(Activity activity) {
        super(activity, "GdtInterstitialAd");
    }

    @Override
    public void setNewUserProtect(boolean newUserProtected) {
    }

    @Override
    public void setSlotViewSize(int width, int height) {
    }

    @Override
    public synchronized void load() {
        // A posId of "110" is rejected with an error callback, and no SDK object is created.
        if ("110".equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        // The field is tested here so no task is posted while an instance exists. It is tested
        // again inside the task because two load() calls can both post before either task runs,
        // and the second task must then find the field set and do nothing.
        if (interstitialAd == null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("loadInterstitialAd") {
                @Override
                public void implement() {
                    if (interstitialAd == null) {
                        callbackSetSdkVersion("GDT", "4.310.1180");

                        String posId = mPosId;
                        LOG.i(TAG, "load interstitial AD: interstitialPosId=" + posId);
                        callbackToLoad("GDT", mPosId);
                        UnifiedInterstitialAD ad = new UnifiedInterstitialAD(mActivity, posId,
                                new MyUnifiedInterstitialADListener());
                        // Video creatives in this ad play with sound, because auto-play muting is
                        // turned off.
                        ad.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(false).build());
                        ad.loadAD();
                        interstitialAd = ad;
                    }
                }
            });
        }
    }

    @Override
    public void show() {
        // With no instance, show() does nothing and sets no flag, so a show() made before load()
        // is never replayed.
        if (interstitialAd != null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("showAsPopupWindow") {
                @Override
                public void implement() {
                    UnifiedInterstitialAD ad = interstitialAd;
                    if (ad != null) {
                        if (adReceived) {
                            ad.showAsPopupWindow(mActivity);
                        } else {
                            // shown later, once the AD has been received
                            showWhenReady = true;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void close() {
        UnifiedInterstitialAD ad = interstitialAd;
        // Cleared before teardown so a later load() builds a new instance, which is neither
        // received nor asked to show yet.
        interstitialAd = null;
        adReceived = false;
        showWhenReady = false;

        if (ad != null) {
            // close() and destroy() sit in separate try blocks, so a throw from close() still lets
            // destroy() run.
            try {
                ad.close();
            } catch (Throwable e) {
                //ignore
            }
        }

        if (ad != null) {
            try {
                ad.destroy();
            } catch (Throwable e) {
                //ignore
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return adReceived;
    }

    public class MyUnifiedInterstitialADListener implements UnifiedInterstitialADListener {

        private MyUnifiedInterstitialADListener() {
        }

        @Override
        public void onADReceive() {
            LOG.i(TAG, "on AD receive ...");
            callbackOnLoadSuccess("GDT", mPosId, "unknown");
            adReceived = true;
            // A show() that arrived early is replayed here, and show() goes through the UI thread
            // again.
            if (showWhenReady) {
                show();
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            // The same AdError text goes to the log, the error callback and the load-fail report.
            LOG.e(TAG, "on no AD: " + GSONUtils.toJsonSafe(adError));
            callbackOnError(new Exception("load AD failed: " + GSONUtils.toJsonSafe(adError)));
            callbackOnLoadFail("GDT", mPosId, GSONUtils.toJsonSafe(adError));
        }

        @Override
        public void onADOpened() {
            LOG.i(TAG, "on AD opened ...");
        }

        @Override
        public void onADExposure() {
            LOG.i(TAG, "on AD exposure ...");
            callbackOnAdShowed("GDT", mPosId);
        }

        @Override
        public void onADClicked() {
            LOG.i(TAG, "on AD clicked ...");
            callbackOnAdClicked("GDT", mPosId);
        }

        @Override
        public void onADLeftApplication() {
            LOG.i(TAG, "on AD left application ...");
        }

        @Override
        public void onADClosed() {
            LOG.i(TAG, "on AD closed ...");
            callbackOnClosed();
        }

        @Override
        public void onVideoCached() {
            LOG.i(TAG, "on video cached ...");
        }
    }
}
