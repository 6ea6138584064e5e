/*
 * Returns the ANDROID_ID value from the system's secure settings, read through the context's
 * ContentResolver.
 */
package com.evvinix.common.lib.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdUtil {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
