/*
 * Reports whether a running app process has exactly the given name, by scanning ActivityManager's
 * running-process list.
 */
package com.evvinix.camera.magic.keep.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceUtils {
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // May be null, which gives false.
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                // processName must be non-null. The match is exact and case-sensitive.
                if (processName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
