/*
 * Reports whether the GDT SDK classes are on the classpath and logs, once per process, a version
 * string fixed in the code.
 */
package com.obmevel.android.p1.ad.gdt;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;

/**
 * Whether the GDT SDK is present, and its one-time start.
 */
public class GdtInit {

    private static final String TAG = "GdtInit";
    private static boolean inited;

    public static boolean support() {
        try {
            // Presence is judged by this one SDK class; any Throwable from loading it means
            // unsupported.
            Class.forName("com.qq.e.ads.splash.SplashAD");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static synchronized void init(Context context) {
        // The static flag, checked under the class lock, makes later calls no-ops.
        if (!inited) {
            inited = true;
            LOG.i(TAG, "GDT SDK ready: version=4.310.1180");
        }
    }
}
