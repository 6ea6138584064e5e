/*
 * Loads one interstitial ad by walking the source slots prepared by initSourceSlots. It builds a
 * GDT or CSJ interstitial for the first slot whose platform is supported and whose load call does
 * not throw, then forwards show, close and loaded state to that ad. Each platform ad gets a
 * MyAdEventListener that relays its events to the stub's callbacks. When an ad reports onError,
 * the listener moves on to the next slot through loadAd and shows the replacement if show was
 * already requested. The fields shown, sourceSlot and interstitialAd are the state shared between
 * the public calls and that listener.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjInterstitialAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtInterstitialAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

public class InterstitialAdStub extends BasicAdStub implements InterstitialAd {

    /**
     * When true, load reports an error through the listener and builds no platform ad.
     */
    public boolean isNewUserProtect;

    /**
     * -1 marks a dimension as unset; loadAd passes the pair on only when at least one value is
     * positive.
     */
    public int slotWidth = -1;
    public int slotHeight = -1;

    /**
     * Records that show was requested, even before any ad exists, so a replacement loaded after a
     * failure is shown at once; close clears it.
     */
    public boolean shown = false;

    /**
     * Slot most recently taken by loadAd, or null once the slots run out; read only by the onError
     * log.
     */
    public MediaSlot.SourceSlot sourceSlot;

    /**
     * Current platform ad or null; a non-null value makes later load calls return without
     * reloading.
     */
    public InterstitialAd interstitialAd;

    public InterstitialAdStub(Activity activity) {
        super(activity, "InterstitialAdStub");
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
        this.isNewUserProtect = isNewUserProtect;
    }

    @Override
    public synchronized void load() throws Exception {
        // The protected case does not throw, so the caller learns of it only through onError, and
        // only if a listener is set.
        if (isNewUserProtect) {
            if (mOnAdEventListener != null) {
                mOnAdEventListener.onError(new Exception("is new user, don't to load"));
            }
            return;
        }

        // Slots are prepared only while no ad exists; once an ad is held, load does nothing.
        if (interstitialAd == null) {
            initSourceSlots();
        } else {
            return;
        }

        loadAd();

    }

    /**
     * Tries slots in the order nextSourceSlot gives them and stops at the first ad whose load call
     * returns normally. It throws once nextSourceSlot returns null. A slot is skipped when its
     * source is unknown, its platform reports no support, or building or loading the ad throws.
     * For example, a CSJ slot whose load throws followed by a GDT slot that loads makes the loop
     * run twice and keep the GDT ad. Failures reported later through the listener are handled by
     * onError.
     */
    public final void loadAd() throws Exception {

        InterstitialAd retAd;

        do {
            // 1. 取出源平台广告位
            MediaSlot.SourceSlot slot = nextSourceSlot();
            sourceSlot = slot;
            if (slot == null) {
                throw new Exception("no suitable source slot");
            }

            // Reset on each pass so a skipped slot leaves it null and the loop continues.
            retAd = null;

            if (SourceEnum.GDT.codeEquals(slot.source)) {
                // 2.1 腾讯广点通
                if (!GdtInit.support()) {
                    LOG.e(TAG, "load gdt ad failed(unsupported) ...");
                } else {
                    ensureGdtAdInited();
                    try {
                        GdtInterstitialAd gdtAd = new GdtInterstitialAd(mActivity);
                        gdtAd.setOnAdEventListener(new MyAdEventListener());
                        gdtAd.setSlotId(slot.posid);
                        // After setSlotViewSize(300, -1) the pair (300, -1) is still passed on;
                        // with both left at -1 nothing is passed.
                        if (slotWidth > 0 || slotHeight > 0) {
                            gdtAd.setSlotViewSize(slotWidth, slotHeight);
                        }
                        gdtAd.load();
                        retAd = gdtAd;
                    } catch (Throwable e) {
                        LOG.e(TAG, "load gdt ad failed: slot=" + slot + ", e=" + e);
                    }
                }
            } else if (SourceEnum.CSJ.codeEquals(slot.source)) {
                // 2.2 穿山甲
                if (!CsjInit.support()) {
                    LOG.e(TAG, "load csj ad failed(unsupported) ...");
                } else {
                    ensureCsjAdInited();
                    try {
                        CsjInterstitialAd csjAd = new CsjInterstitialAd(mActivity);
                        csjAd.setOnAdEventListener(new MyAdEventListener());
                        csjAd.setSlotId(slot.posid);
                        if (slotWidth > 0 || slotHeight > 0) {
                            csjAd.setSlotViewSize(slotWidth, slotHeight);
                        }
                        csjAd.load();
                        retAd = csjAd;
                    } catch (Throwable e) {
                        LOG.e(TAG, "load csj ad failed: slot=" + slot + ", e=" + e);
                    }
                }
            } else {
                LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(slot));
            }

            // Written on every pass, so when the loop ends on success the field holds the ad that
            // loaded.
            interstitialAd = retAd;
        } while (retAd == null);
    }

    @Override
    public void show() {
        // Set before the null check so a request made while no ad is ready is honoured by
        // onError's retry.
        shown = true;
        InterstitialAd cacheAd = interstitialAd;
        if (cacheAd != null) {
            cacheAd.show();
        }
    }

    @Override
    public void close() {
        shown = false;
        InterstitialAd cacheAd = interstitialAd;
        if (cacheAd != null) {
            cacheAd.close();
        }
    }

    @Override
    public boolean isLoaded() {
        InterstitialAd cacheAd = interstitialAd;
        // False while no ad exists; otherwise the platform ad's own answer.
        return cacheAd != null && cacheAd.isLoaded();
    }

    /**
     * An inner class so onError can reach the stub's slot cursor and fields. loadAd attaches a
     * fresh instance to each platform ad it builds. Every method except onError only relays to the
     * matching callback.
     */
    public class MyAdEventListener implements OnAdEventListener {

        @Override
        public void onLoadSuccess(String source, String posId, String adType) {
            callbackOnLoadSuccess(source, posId, adType);
        }

        @Override
        public void onLoadFail(String source, String posId, String reason) {
            callbackOnLoadFail(source, posId, reason);
        }

        @Override
        public void onAdNoShow(String source, String posId, String reason) {
            callbackOnAdNoShow(source, posId, reason);
        }

        @Override
        public void onAdShowed(String source, String posId) {
            callbackOnAdShowed(source, posId);
        }

        @Override
        public void onClosed() {
            callbackOnClosed();
        }

        @Override
        public void setSDKVersion(String source, String sdkVersion) {
            callbackSetSdkVersion(source, sdkVersion);
        }

        @Override
        public void onAdVideoCached(String source, String posId) {
            callbackOnAdVideoCached(source, posId);
        }

        @Override
        public void onAdClicked(String source, String posId) {
            callbackOnAdClicked(source, posId);
        }

        @Override
        public void toLoad(String source, String posId) {
            callbackToLoad(source, posId);
        }

        @Override
        public void onError(Exception e) {
            // sourceSlot is the last slot loadAd took.
            LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
            callbackOnError(e);
            // Falls back only while slots remain. If loadAd still runs out, its exception reaches
            // callbackOnError as a second error.
            if (hasNextSourceSlot()) {
                try {
                    loadAd();
                    if (shown && interstitialAd != null) {
                        interstitialAd.show();
                    }
                } catch (Exception e2) {
                    callbackOnError(e2);
                }
            }
        }
    }
}
