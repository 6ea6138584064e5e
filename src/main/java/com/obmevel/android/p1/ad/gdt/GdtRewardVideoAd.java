/*
 * Wraps the GDT reward video ad. load() builds and loads one SDK object on the calling thread, and
 * the listener records when the video has loaded and when a reward is earned. show() plays the
 * video at once or defers playback until onADLoad. Unlike the other GDT ad types here, this class
 * never hops to the UI thread and reports no SDK version. getRewarded() exposes the reward state
 * to the caller.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GdtRewardVideoAd extends BasicAd implements RewardVideoAd {

    public RewardVideoAD rewardVideoAd;
    /**
     * Set by onADLoad and cleared only when load() creates a new SDK object.
     */
    public boolean adLoaded = false;
    public boolean showWhenLoaded = false;
    /**
     * Becomes true on onReward and also on onADClick; getRewarded() returns it.
     */
    public boolean rewarded = false;

    public GdtRewardVideoAd(Activity activity) {
        super(activity, "GdtRewardVideoAd");
    }

    @Override
    public void setNewUserProtect(boolean newUserProtected) {
    }

    @Override
    public synchronized void load() {
        if ("110".equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        // The flags are reset only when a new object is made. While rewardVideoAd is set, load()
        // leaves the object and all flags as they are.
        if (rewardVideoAd == null) {
            adLoaded = false;
            showWhenLoaded = false;
            rewarded = false;

            String posId = mPosId;
            LOG.i(TAG, "load reward video AD: posId=" + posId);
            RewardVideoAD ad = new RewardVideoAD(mActivity, posId, new MyRewardVideoADListener(), true);
            ad.loadAD();
            rewardVideoAd = ad;
        }
    }

    @Override
    public void show() {
        // Before onADLoad, show() only records the request, and onADLoad then plays the video once
        // loading finishes.
        if (adLoaded) {
            RewardVideoAD ad = rewardVideoAd;
            if (ad != null) {
                ad.showAD();
            }
        } else {
            // shown later, once the AD has been loaded
            showWhenLoaded = true;
        }
    }

    @Override
    public boolean getRewarded() {
        return rewarded;
    }

    public class MyRewardVideoADListener implements RewardVideoADListener {

        private MyRewardVideoADListener() {
        }

        @Override
        public void onADLoad() {
            LOG.i(TAG, "on AD load ...");
            adLoaded = true;
            if (showWhenLoaded) {
                RewardVideoAD ad = rewardVideoAd;
                if (ad != null) {
                    ad.showAD();
                } else {
                    // When no object is stored, the deferred show turns into an error callback
                    // instead.
                    callbackOnError(new Exception("show AD failed: no AD view"));
                }
            }
        }

        @Override
        public void onVideoCached() {
            LOG.i(TAG, "on video cached ...");
        }

        @Override
        public void onADShow() {
            LOG.i(TAG, "on AD show ...");
        }

        @Override
        public void onADExpose() {
            LOG.i(TAG, "on AD expose ...");
        }

        @Override
        public void onReward() {
            LOG.i(TAG, "on reward ...");
            rewarded = true;
        }

        @Override
        public void onADClick() {
            LOG.i(TAG, "on AD click ...");
            rewarded = true;
        }

        @Override
        public void onVideoComplete() {
            LOG.i(TAG, "on video complete ...");
        }

        @Override
        public void onADClose() {
            LOG.i(TAG, "on AD close ...");
            callbackOnClosed();
        }

        @Override
        public void onError(AdError adError) {
            LOG.e(TAG, "on error: err=" + GSONUtils.toJsonSafe(adError));
            // Every SDK error goes through the error callback with this message, and no load-fail
            // report is made here, unlike the other ad types.
            callbackOnError(new Exception("load AD failed: " + GSONUtils.toJsonSafe(adError)));
        }
    }

}
