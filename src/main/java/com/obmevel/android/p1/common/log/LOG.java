/*
 * Static wrappers that pass each tag and message straight to android.util.Log at debug, info or
 * error level. The three-argument e also logs the throwable's stack trace.
 */
package com.obmevel.android.p1.common.log;

import android.util.Log;

/**
 * The ad layer's log calls, written to android.util.Log.
 */
public class LOG {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
