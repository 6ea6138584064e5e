/*
 * Fills analytics parameter maps. putCommonParams adds app, network, device and hour-of-day
 * fields, and putAdParams adds those plus the ad platform, position and SDK version.
 * formatLoadTime converts a millisecond duration to a seconds string. Keys already in the map are
 * overwritten.
 */
package com.evvinix.common.lib.track;

import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.Time;

import com.evvinix.common.lib.Common;
import com.evvinix.common.lib.utils.NetworkUtils;

import java.text.DecimalFormat;
import java.util.HashMap;

public class EventTrackUtils {
    public static void putCommonParams(HashMap<String, String> map) {
        // channelID is filled from appKey and appVerId from appChannel.
        map.put("channelID", Common.getInstance().appKey);
        map.put("appVerId", Common.getInstance().appChannel);

        NetworkInfo activeNetworkInfo = NetworkUtils.getActiveNetworkInfo(Common.getInstance().context);
        // This placeholder is used when there is no active network.
        String netWorkType = "unknown network type";
        if (activeNetworkInfo != null) {
            netWorkType = activeNetworkInfo.getTypeName();
        }
        map.put("netType", netWorkType);

        map.put("andVer", String.valueOf(Build.VERSION.SDK_INT));
        map.put("brand", Build.BRAND.trim());


        Time now = new Time();
        now.set(System.currentTimeMillis());
        // The hour is taken in the device's local time zone, from 0 to 23.
        map.put("timePhase", String.valueOf(now.hour));
    }


    public static void putAdParams(HashMap<String, String> params, String source, String posId, String sdkVersion) {
        putCommonParams(params);
        params.put("adPlatform", source);
        params.put("adPos", posId);
        params.put("adSdkVer", sdkVersion);
    }

    /*转换成以秒为单位*/
    public static String formatLoadTime(long loadTime) {
        // The result is clamped to the range 0.1 to 90 seconds: 50 gives "0.1", 2400 gives "2.4"
        // and 120000 gives "90"; negative values also give "0.1".
        return loadTime < 100 ? "0.1" : loadTime > 90000 ? "90" : new DecimalFormat("0.0").format(loadTime / 1000f);
    }
}
