// Stand-in for the CSJ (Pangle / Chuanshanjia) ad SDK, which no Maven registry serves: it never
// fills, reporting "no ad" through the SDK's own failure callback, posted to the main thread.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
