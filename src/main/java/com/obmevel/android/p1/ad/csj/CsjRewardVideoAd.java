/*
 * Loads a CSJ reward video, shows it full screen and records whether the SDK verified the reward.
 * load() sends the request. The listener attaches playback callbacks, stores the ad and runs any
 * show() made before the ad arrived. There is no close() to reset ttAdNative, so only the first
 * load() on an instance sends a request.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.common.log.LOG;

/**
 * Reward video ad from the CSJ SDK. A show() before the ad has loaded is carried out when it has.
 */
public class CsjRewardVideoAd extends BasicAd implements RewardVideoAd {

    public TTAdNative ttAdNative;
    public TTRewardVideoAd rewardVideoAd;
    /**
     * Set by a show() made before the ad arrives; checked after rewardVideoAd is stored.
     */
    public boolean showWhenLoaded = false;
    /**
     * False until onRewardVerify runs; it then takes the SDK's verdict, so a failed verification
     * keeps it false.
     */
    public boolean rewarded = false;

    public CsjRewardVideoAd(Activity activity) {
        super(activity, "CsjRewardVideoAd");
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
    }

    @Override
    public synchronized void load() {
        if ("110".equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }
        // Once ttAdNative is set, later load() calls do nothing, so a new instance is needed to
        // load again.
        if (ttAdNative == null) {
            callbackSetSdkVersion("CSJ", TTAdSdk.getAdManager().getSDKVersion());
            LOG.i(TAG, "load reward video AD: posId=" + mPosId);
            callbackToLoad("CSJ", mPosId);
            // No size or count is set; the request carries just the position id and deep-link
            // support.
            AdSlot adSlot = new AdSlot.Builder().setCodeId(mPosId).setSupportDeepLink(true).build();
            ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
            ttAdNative.loadRewardVideoAd(adSlot, new MyRewardVideoAdListener());
        }
    }

    @Override
    public void show() {
        TTRewardVideoAd ad = rewardVideoAd;
        if (ad != null) {
            ad.showRewardVideoAd(mActivity);
        } else {
            // Without a loaded ad the call is deferred, not dropped.
            showWhenLoaded = true;
        }
    }

    @Override
    public boolean getRewarded() {
        return rewarded;
    }

    public class MyRewardVideoAdListener implements TTAdNative.RewardVideoAdListener {

        @Override
        public void onError(int code, String message) {
            LOG.e(TAG, "on error: code=" + code + ", message=" + message);
            // A failure reaches the listener twice: once as an exception and once as a load fail
            // that carries the numeric code as the reason.
            callbackOnError(new Exception("load failed: " + code + " " + message));
            callbackOnLoadFail("CSJ", mPosId, String.valueOf(code));
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            if (ad == null) {
                // A null ad is handled as error code -1.
                onError(-1, "noAd");
                return;
            }
            callbackOnLoadSuccess("CSJ", mPosId, "unknown");
            ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    callbackOnAdShowed("CSJ", mPosId);
                }

                @Override
                public void onAdVideoBarClick() {
                    callbackOnAdClicked("CSJ", mPosId);
                }

                @Override
                public void onAdClose() {
                    callbackOnClosed();
                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onVideoError() {
                    // Playback errors go only to onError, not to load fail or no-show.
                    callbackOnError(new Exception("play AD failed"));
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    rewarded = rewardVerify;
                }

                @Override
                public void onSkippedVideo() {
                }
            });
            // Assigned after the interaction listener is attached, so show() only finds an ad
            // whose callbacks are already wired.
            rewardVideoAd = ad;
            if (showWhenLoaded) {
                show();
            }
        }

        @Override
        public void onRewardVideoCached() {
            callbackOnAdVideoCached("CSJ", mPosId);
        }
    }
}
