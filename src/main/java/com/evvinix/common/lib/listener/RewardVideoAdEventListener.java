/*
 * Reports reward-video ad lifecycle callbacks to analytics. Most callbacks build a parameter map
 * with EventTrackUtils.putAdParams and send one named event through MobclickAgent;
 * onAdVideoCached, onClosed and onError only log. Two fields carry state between calls. sdkVersion
 * is set by setSDKVersion and attached to every later event, and requestStartTime is stamped by
 * toLoad and read by onLoadSuccess to measure load time. The intended order is therefore
 * setSDKVersion, then toLoad, then onLoadSuccess or onLoadFail.
 */
package com.evvinix.common.lib.listener;

import android.util.Log;

import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;

import shared.text.format.helper.AnalyticsParams;

import java.util.HashMap;

public class RewardVideoAdEventListener implements OnAdEventListener {
    /**
     * Epoch milliseconds stamped by toLoad. It is zero until toLoad runs, so a success reported
     * before any toLoad gives a duration equal to the current epoch time, which formatLoadTime
     * caps at "90".
     */
    public long requestStartTime;
    public long loadSuccessTime;
    /**
     * Null until setSDKVersion runs, so earlier events carry a null adSdkVer. One value is shared
     * by all sources, and the last call wins.
     */
    public String sdkVersion;

    @Override
    public void onAdClicked(String source, String posId) {
        Log.d("RewardVideoAdEventListener", "onAdClicked, source = " + source + ", posId = " + posId);
        HashMap<String, String> params = new HashMap<>();

        EventTrackUtils.putAdParams(params, source, posId, sdkVersion);

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_reward_click", params);
    }

    @Override
    public void onAdNoShow(String source, String posId, String reason) {
        HashMap<String, String> params = new HashMap<>();

        EventTrackUtils.putAdParams(params, source, posId, sdkVersion);
        // The no-show reason travels under adNoShowReason, next to the common and ad fields.
        params.put("adNoShowReason", reason);

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_reward_ret_no_show", params);
        Log.d("RewardVideoAdEventListener", "onAdNoShow, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void onAdShowed(String source, String posId) {
        Log.d("RewardVideoAdEventListener", "onAdShowed, source = " + source + ", posId = " + posId);

        HashMap<String, String> params = new HashMap<>();

        EventTrackUtils.putAdParams(params, source, posId, sdkVersion);

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_reward_show", params);
    }

    @Override
    public void onAdVideoCached(String source, String posId) {
        Log.d("RewardVideoAdEventListener", "onAdVideoCached, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onClosed() {
        Log.i("RewardVideoAdEventListener", "on closed ...");
    }

    @Override
    public void onError(Exception e) {
        AnalyticsParams.logError("on error: ", e, "RewardVideoAdEventListener");
    }

    @Override
    public void onLoadFail(String source, String posId, String reason) {
        HashMap<String, String> params = new HashMap<>();

        EventTrackUtils.putAdParams(params, source, posId, sdkVersion);
        // The failure reason travels under adReqFailReason.
        params.put("adReqFailReason", reason);

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_reward_ret_fail", params);
        Log.d("RewardVideoAdEventListener", "onLoadFail, source = " + source + ", posId = " + posId
                + ", reason = " + reason);
    }

    @Override
    public void onLoadSuccess(String source, String posId, String adType) {
        loadSuccessTime = System.currentTimeMillis();
        // For example, toLoad at 1000 and success at 3400 give 2400 ms, which formatLoadTime
        // reports as "2.4".
        long totalLoadTime = loadSuccessTime - requestStartTime;

        HashMap<String, String> params = new HashMap<>();

        EventTrackUtils.putAdParams(params, source, posId, sdkVersion);
        params.put("adType", adType);
        params.put("requestTime", EventTrackUtils.formatLoadTime(totalLoadTime));

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_reward_ret_success", params);

        Log.d("RewardVideoAdEventListener", "onLoadSuccess, source = " + source + ", posId = " + posId +
                ", totalLoadTime = " + totalLoadTime);
    }

    @Override
    public void setSDKVersion(String source, String sdkVersion) {
        Log.d("RewardVideoAdEventListener", "setSDKVersion, source = " + source + ", sdkVersion = " + sdkVersion);

        // The source argument is only logged; the version replaces any earlier one whatever the
        // source.
        this.sdkVersion = sdkVersion;
    }

    @Override
    public void toLoad(String source, String posId) {
        Log.d("RewardVideoAdEventListener", "toLoad, source = " + source + ", posId = " + posId);
        // The start time is stamped before the request event is sent, so the measured duration
        // includes the analytics call.
        requestStartTime = System.currentTimeMillis();

        HashMap<String, String> params = new HashMap<>();

        EventTrackUtils.putAdParams(params, source, posId, sdkVersion);

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_reward_req", params);
    }
}
