// Stand-in for the GDT (Tencent Guangdiantong) ad SDK, which no Maven registry serves: it never
// fills, reporting "no ad" through the SDK's own failure callback, posted to the main thread.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);
}
