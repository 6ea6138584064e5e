// Stand-in for the CSJ (Pangle / Chuanshanjia) ad SDK, which no Maven registry serves: it never
// fills, reporting "no ad" through the SDK's own failure callback, posted to the main thread.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {
    void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout);

    void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener);

    void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener);

    void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener);

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
