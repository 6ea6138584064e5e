/*
 * Reports interstitial ad lifecycle events to Umeng analytics using the Context given to the
 * constructor, and posts no handler messages. Each event's parameters come from
 * EventTrackUtils.putAdParams with source, posId and the sdkVersion last set. Load failures and
 * no-shows add their reason, and load successes add the ad type and a requestTime measured from
 * the last toLoad.
 */
package com.evvinix.common.lib.listener;

import android.content.Context;
import android.util.Log;

import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.track.EventTrackUtils;

import shared.text.format.helper.AnalyticsParams;

import java.util.HashMap;

public class InterstitialAdEventListener implements OnAdEventListener {
    private static final String TAG = "InterstitialAdEventListener";

    /**
     * Used for every MobclickAgent.onEvent call; it is held as given.
     */
    public Context context;
    public long loadStartTime;
    public long loadSuccessTime;
    /**
     * Null until setSDKVersion runs; events sent before that carry a null version.
     */
    public String sdkVersion;

    public InterstitialAdEventListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClosed() {
        Log.i(TAG, "on closed ...");
    }

    @Override
    public void onError(Exception ex) {
        // Errors are logged only; no analytics event is sent and no message is posted.
        AnalyticsParams.logError("on error: ", ex, TAG);
    }

    @Override
    public void toLoad(String source, String posId) {
        // Taken before the request event is sent, so the measured time includes the analytics
        // call.
        loadStartTime = System.currentTimeMillis();

        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(context, "eID_ad_inter_req", eventParams);
        Log.d(TAG, "toLoad, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdVideoCached(String source, String posId) {
        Log.d(TAG, "onAdVideoCached, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onLoadSuccess(String source, String posId, String adType) {
        loadSuccessTime = System.currentTimeMillis();
        // For example, toLoad at 5000 ms and a success at 5800 ms give 800 ms for formatLoadTime.
        long loadTime = loadSuccessTime - loadStartTime;

        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        eventParams.put("adType", adType);
        eventParams.put("requestTime", EventTrackUtils.formatLoadTime(loadTime));

        MobclickAgent.onEvent(context, "eID_ad_inter_ret_success", eventParams);
        Log.d(TAG, "onLoadSuccess, source = " + source + ", posId = " + posId + ", totalLoadTime = " + loadTime);
    }

    @Override
    public void onLoadFail(String source, String posId, String reason) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        // Under adReqFailReason, the same key the other ad listeners use for load failures.
        eventParams.put("adReqFailReason", reason);

        MobclickAgent.onEvent(context, "eID_ad_inter_ret_fail", eventParams);
        Log.d(TAG, "onLoadFail, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void onAdShowed(String source, String posId) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(context, "eID_ad_inter_show", eventParams);
        Log.d(TAG, "onAdShowed, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdClicked(String source, String posId) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(context, "eID_ad_inter_click", eventParams);
        Log.d(TAG, "onAdClicked, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdNoShow(String source, String posId, String reason) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        // Under adNoShowReason, which keeps no-shows apart from load failures in the analytics
        // data.
        eventParams.put("adNoShowReason", reason);

        MobclickAgent.onEvent(context, "eID_ad_inter_ret_no_show", eventParams);
        Log.d(TAG, "onAdNoShow, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void setSDKVersion(String source, String version) {
        Log.d(TAG, "setSDKVersion, source = " + source + ", sdkVersion = " + version);
        this.sdkVersion = version;
    }
}
