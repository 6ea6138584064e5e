/*
 * Loads native express ads for a container view. It walks the source slots prepared by
 * initSourceSlots and builds a GDT or CSJ ad for the first slot whose platform is supported and
 * whose load call does not throw. Each ad receives the container, the optional size and the stored
 * count, then forwards show and close. Each platform ad reports through a MyAdEventListener. On
 * onError, that listener retries with the next slot through loadAd and shows the replacement if
 * show was already requested. The fields shown, loadCount, sourceSlot and nativeExpressAd are
 * shared between the public calls and that listener.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.view.ViewGroup;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjNativeExpressAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtNativeExpressAd;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.common.log.LOG;

public class NativeExpressAdStub extends BasicAdStub implements NativeExpressAd {

    /**
     * When true, load reports an error through the listener and builds no platform ad.
     */
    public boolean isNewUserProtect;

    /**
     * -1 marks a dimension as unset; the pair is forwarded only when at least one value is
     * positive.
     */
    public int slotWidth = -1;
    public int slotHeight = -1;

    /**
     * Remembers a show request, even with no ad yet, so onError's fallback can show the
     * replacement; close clears it.
     */
    public boolean shown = false;

    /**
     * Kept in a field because the onError retry calls loadAd with no arguments and must reuse the
     * count given to load.
     */
    public int loadCount = 0;

    /**
     * Slot most recently taken by loadAd, or null once the slots run out; read only by the onError
     * log.
     */
    public MediaSlot.SourceSlot sourceSlot;

    /**
     * Current platform ad or null; a non-null value makes later load calls return at once.
     */
    public NativeExpressAd nativeExpressAd;

    /**
     * Handed to each platform ad before its load, so it must be set before load to reach the ad.
     */
    public ViewGroup containerView;

    public NativeExpressAdStub(Activity activity) {
        super(activity, "NativeExpressAdStub");
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
    }

    @Override
    public void setContainerView(ViewGroup vg) {
        containerView = vg;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
        this.isNewUserProtect = isNewUserProtect;
    }

    @Override
    public synchronized void load(int count) {
        // Does not throw; the caller hears of the refusal only through onError, and only if a
        // listener is set.
        if (isNewUserProtect) {
            if (mOnAdEventListener != null) {
                mOnAdEventListener.onError(new Exception("is new user, don't to load"));
            }
            return;
        }

        // Slots are prepared only while no ad is held; once one exists, load does nothing.
        if (nativeExpressAd == null) {
            initSourceSlots();
        } else {
            return;
        }

        loadCount = count;

        loadAd();
    }

    /**
     * Declares no checked exception, so load(int) needs no throws clause. The outer catch still
     * rethrows everything unchanged through sneakyThrow, including the checked Exception raised
     * when slots run out. The loop keeps the first ad whose load returns normally. A slot is
     * skipped on an unknown source, an unsupported platform, or a throw while building or loading.
     * For example, an unsupported GDT slot followed by a CSJ slot that loads ends with the CSJ ad
     * after two passes.
     */
    public final void loadAd() {
        NativeExpressAd retAd;

        try {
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
                            GdtNativeExpressAd gdtAd = new GdtNativeExpressAd(mActivity);
                            gdtAd.setContainerView(containerView);
                            gdtAd.setOnAdEventListener(new MyAdEventListener());
                            gdtAd.setSlotId(slot.posid);
                            // After setSlotViewSize(-1, 250) the pair (-1, 250) is still passed
                            // on; with both at -1 nothing is passed.
                            if (slotWidth > 0 || slotHeight > 0) {
                                gdtAd.setSlotViewSize(slotWidth, slotHeight);
                            }
                            gdtAd.load(loadCount);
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
                            CsjNativeExpressAd csjAd = new CsjNativeExpressAd(mActivity);
                            csjAd.setContainerView(containerView);
                            csjAd.setOnAdEventListener(new MyAdEventListener());
                            csjAd.setSlotId(slot.posid);
                            if (slotWidth > 0 || slotHeight > 0) {
                                csjAd.setSlotViewSize(slotWidth, slotHeight);
                            }
                            csjAd.load(loadCount);
                            retAd = csjAd;
                        } catch (Throwable e) {
                            LOG.e(TAG, "load csj ad failed: slot=" + slot + ", e=" + e);
                        }
                    }
                } else {
                    LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(slot));
                }

                // Written on every pass, so on success the field holds the ad that loaded.
                nativeExpressAd = retAd;
            } while (retAd == null);
        } catch (Throwable e) {
            // sneakyThrow never returns; its RuntimeException return type only lets this line be
            // written as a throw the compiler accepts.
            throw sneakyThrow(e);
        }
    }

    @Override
    public void show() {
        // Set before the null check so a request made while no ad is ready is honoured by
        // onError's retry.
        shown = true;
        NativeExpressAd cacheAd = nativeExpressAd;
        if (cacheAd != null) {
            cacheAd.show();
        }
    }

    @Override
    public void close() {
        shown = false;
        NativeExpressAd cacheAd = nativeExpressAd;
        if (cacheAd != null) {
            cacheAd.close();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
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
            // Falls back only while slots remain. The catch still receives the undeclared checked
            // exception from loadAd, because at run time it is an Exception. That exception is
            // reported as a second error.
            if (hasNextSourceSlot()) {
                try {
                    loadAd();
                    if (shown && nativeExpressAd != null) {
                        nativeExpressAd.show();
                    }
                } catch (Exception e2) {
                    callbackOnError(e2);
                }
            }
        }
    }
}
