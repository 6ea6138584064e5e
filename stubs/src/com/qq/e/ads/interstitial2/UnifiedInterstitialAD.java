// Stand-in for the GDT (Tencent Guangdiantong) ad SDK, which no Maven registry serves: it never
// fills, reporting "no ad" through the SDK's own failure callback, posted to the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(AdError.noAd()));
    }

    public void loadFullScreenAD() {
        loadAD();
    }

    public void showAsPopupWindow(Activity activity) {
    }

    public void showFullScreenAD(Activity activity) {
    }

    public void close() {
    }

    public void destroy() {
    }
}
