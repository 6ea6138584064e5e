/*
 * A process-wide singleton holding an Android context, app key and channel; getInstance creates it
 * under a class lock on first call.
 */
package com.evvinix.common.lib;

import android.content.Context;

public class Common {
    public static Common instance;

    public Context context;
    public String appKey;
    public String appChannel;

    public static Common getInstance() {
        synchronized (Common.class) {
            if (instance == null) {
                instance = new Common();
            }
        }
        return instance;
    }
}
