/*
 * Reports whether the CSJ SDK classes are on the classpath and logs the SDK version once per
 * process.
 */
package com.obmevel.android.p1.ad.csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obmevel.android.p1.common.log.LOG;

/**
 * Whether the CSJ SDK is present, and its one-time start.
 */
public class CsjInit {

    private static final String TAG = "CsjInit";
    private static boolean inited;

    public static boolean support() {
        // Catching Throwable covers linkage errors as well as ClassNotFoundException, so any
        // failure to load the class means unsupported.
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static synchronized void init(Context context) {
        // The static flag, checked under the class lock, makes later calls no-ops.
        if (!inited) {
            inited = true;
            LOG.i(TAG, "CSJ SDK ready: version=" + TTAdSdk.getAdManager().getSDKVersion());
        }
    }
}
