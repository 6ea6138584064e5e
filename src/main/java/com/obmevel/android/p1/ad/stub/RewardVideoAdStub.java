/*
 * Loads one reward video ad by walking the source slots prepared by initSourceSlots. It builds a
 * GDT or CSJ reward video for the first slot whose platform is supported and whose load call does
 * not throw, then forwards show and the reward state to that ad. Each platform ad reports through
 * a MyAdEventListener. On onError, that listener retries with the next slot through loadAd and
 * shows the replacement if show was already called. The fields shown, sourceSlot and rewardVideoAd
 * are shared between the public calls and that listener.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjRewardVideoAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtRewardVideoAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

public class RewardVideoAdStub extends BasicAdStub implements RewardVideoAd {

    /**
     * When true, load reports an error through the listener and builds no platform ad.
     */
    public boolean isNewUserProtect;

    /**
     * Set by show even when no ad is ready, so onError's fallback shows the replacement. No method
     * here clears it.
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
    public RewardVideoAd rewardVideoAd;

    public RewardVideoAdStub(Activity activity) {
        super(activity, "RewardVideoAdStub");
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
        this.isNewUserProtect = isNewUserProtect;
    }

    @Override
    public synchronized void load() throws Exception {
        // Does not throw; the caller hears of the refusal only through onError, and only if a
        // listener is set.
        if (isNewUserProtect) {
            if (mOnAdEventListener != null) {
                mOnAdEventListener.onError(new Exception("is new user, don't to load"));
            }
            return;
        }

        // Slots are prepared only while no ad is held; once one exists, load does nothing.
        if (rewardVideoAd == null) {
            initSourceSlots();
        } else {
            return;
        }

        loadAd();

    }

    /**
     * Keeps the first ad whose load call returns normally and throws once nextSourceSlot returns
     * null. A slot is skipped on an unknown source, an unsupported platform, or a throw while
     * building or loading the ad. For example, one unknown-source slot followed by a GDT slot that
     * loads ends with the GDT ad after two passes. Unlike the other ad kinds, no size is passed to
     * the platform ad.
     */
    public final void loadAd() throws Exception {

        RewardVideoAd retAd;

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
                        GdtRewardVideoAd gdtAd = new GdtRewardVideoAd(mActivity);
                        gdtAd.setOnAdEventListener(new MyAdEventListener());
                        gdtAd.setSlotId(slot.posid);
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
                        CsjRewardVideoAd csjAd = new CsjRewardVideoAd(mActivity);
                        csjAd.setOnAdEventListener(new MyAdEventListener());
                        csjAd.setSlotId(slot.posid);
                        csjAd.load();
                        retAd = csjAd;
                    } catch (Throwable e) {
                        LOG.e(TAG, "load csj ad failed: slot=" + slot + ", e=" + e);
                    }
                }
            } else {
                LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(slot));
            }

            // Written on every pass, so on success the field holds the ad that loaded.
            rewardVideoAd = retAd;
        } while (retAd == null);
    }

    @Override
    public void show() {
        shown = true;
        RewardVideoAd cacheAd = rewardVideoAd;
        if (cacheAd != null) {
            cacheAd.show();
        }
    }

    @Override
    public boolean getRewarded() {
        // Returns false while no ad is held; otherwise the platform ad decides.
        RewardVideoAd cacheAd = rewardVideoAd;
        if (cacheAd != null) {
            return cacheAd.getRewarded();
        }
        return false;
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
                    if (shown && rewardVideoAd != null) {
                        rewardVideoAd.show();
                    }
                } catch (Exception e2) {
                    callbackOnError(e2);
                }
            }
        }
    }
}
