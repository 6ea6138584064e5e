/*
 * Reports banner ad lifecycle events to Umeng analytics through MobclickAgent, using the
 * application as context. Each event's parameters are built by EventTrackUtils.putAdParams from
 * source, posId and the sdkVersion last given to setSDKVersion; some events add a reason or ad
 * type. toLoad stamps a start time that onLoadSuccess may turn into a requestTime parameter.
 * Close, error and video-cached events are only logged.
 */
package com.evvinix.common.lib.listener;

import android.util.Log;

import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.track.EventTrackUtils;
import com.evvinix.common.lib.utils.CommonUtils;

import shared.text.format.helper.AnalyticsParams;

import java.util.HashMap;

public class BannerAdEventListener implements OnAdEventListener {
    private static final String TAG = "BannerAdEventListener";

    /**
     * Never set true here; requestTime is sent only after outside code sets this, and the first
     * success then clears it, so later successes carry no timing until it is set again.
     */
    public boolean firstLoadPending;
    public long loadStartTime;
    public long loadSuccessTime;
    /**
     * Stays null until setSDKVersion runs, so events sent before that pass a null version to
     * putAdParams.
     */
    public String sdkVersion;

    public BannerAdEventListener() {
    }

    @Override
    public void onClosed() {
        Log.i(TAG, "on closed ...");
    }

    @Override
    public void onError(Exception ex) {
        // Logged only; no analytics event is sent for errors.
        AnalyticsParams.logError("on error: ", ex, TAG);
    }

    @Override
    public void toLoad(String source, String posId) {
        Log.d(TAG, "toLoad, source = " + source + ", posId = " + posId);
        // Start of the timing window measured in onLoadSuccess.
        loadStartTime = System.currentTimeMillis();

        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        // The application is passed as context here, since this listener is given no context.
        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_banner_req", eventParams);
    }

    @Override
    public void onAdVideoCached(String source, String posId) {
        Log.d(TAG, "onAdVideoCached, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onLoadSuccess(String source, String posId, String adType) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        eventParams.put("adType", adType);

        if (firstLoadPending) {
            firstLoadPending = false;
            loadSuccessTime = System.currentTimeMillis();
            // For example, a start at 1000 ms and a success at 1350 ms give 350 ms for
            // formatLoadTime. If toLoad has not run, loadStartTime is still 0.
            long loadTime = loadSuccessTime - loadStartTime;
            eventParams.put("requestTime", EventTrackUtils.formatLoadTime(loadTime));
        }

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_banner_ret_success", eventParams);
        Log.d(TAG, "onLoadSuccess, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onLoadFail(String source, String posId, String reason) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        // The failure reason from the ad SDK is passed through unchanged under adReqFailReason.
        eventParams.put("adReqFailReason", reason);

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_banner_ret_fail", eventParams);
        Log.d(TAG, "onLoadFail, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }


    @Override
    public void onAdShowed(String source, String posId) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_banner_show", eventParams);
        Log.d(TAG, "onAdShowed, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdClicked(String source, String posId) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_banner_click", eventParams);
        Log.d(TAG, "onAdClicked, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdNoShow(String source, String posId, String reason) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        // The no-show reason travels under its own key, adNoShowReason, apart from load failures.
        eventParams.put("adNoShowReason", reason);

        MobclickAgent.onEvent(CommonUtils.getApplication(), "eID_ad_banner_ret_no_show", eventParams);
        Log.d(TAG, "onAdNoShow, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void setSDKVersion(String source, String version) {
        Log.d(TAG, "setSDKVersion, source = " + source + ", sdkVersion = " + version);
        this.sdkVersion = version;
    }
}
