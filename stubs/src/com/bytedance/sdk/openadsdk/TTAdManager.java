// Stand-in for the CSJ (Pangle / Chuanshanjia) ad SDK, which no Maven registry serves: it never
// fills, reporting "no ad" through the SDK's own failure callback, posted to the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    /** CSJ's "no ad" code. */
    public static final int NO_AD = 20001;
    private static final String NO_AD_MSG = "no ad (stand-in SDK)";

    public String getSDKVersion() {
        return "stand-in";
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
                post(() -> listener.onError(NO_AD, NO_AD_MSG));
            }

            @Override
            public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
                post(() -> listener.onError(NO_AD, NO_AD_MSG));
            }

            @Override
            public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
                post(() -> listener.onError(NO_AD, NO_AD_MSG));
            }

            @Override
            public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
                post(() -> listener.onError(NO_AD, NO_AD_MSG));
            }
        };
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
