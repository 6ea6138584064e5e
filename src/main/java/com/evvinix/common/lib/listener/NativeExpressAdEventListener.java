/*
 * Reports native express ad events to Umeng analytics using the Context given to the constructor.
 * onError and onLoadFail also post the empty message 301 on HandlerManager's shared handler; the
 * other callbacks only log and track. Event parameters come from EventTrackUtils.putAdParams with
 * source, posId and the sdkVersion last set. toLoad stamps a start time that each load success
 * turns into requestTime.
 */
package com.evvinix.common.lib.listener;

import android.content.Context;
import android.util.Log;

import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;

import shared.text.format.helper.AnalyticsParams;

import java.util.HashMap;

public class NativeExpressAdEventListener implements OnAdEventListener {
    private static final String TAG = "NativeExpressAdEventListener";

    public Context context;
    public long loadStartTime;
    public long loadSuccessTime;
    /**
     * Null until setSDKVersion runs; events sent before that carry a null version.
     */
    public String sdkVersion;

    public NativeExpressAdEventListener(Context context) {
        this.context = context;
    }

    /**
     * Unlike onError, a close posts no handler message.
     */
    @Override
    public void onClosed() {
        Log.i(TAG, "on closed ...");

    }

    @Override
    public void onError(Exception ex) {
        // Writes the exception through Log.e, not through AnalyticsParams.logError as the other
        // listeners do.
        Log.e(TAG, "on error: " + ex);
        // The same code 301 is posted for errors and load failures, so the receiver cannot tell
        // which happened.
        HandlerManager.getInstance().handler.sendEmptyMessage(301);
    }

    @Override
    public void toLoad(String source, String posId) {
        Log.d(TAG, "toLoad, source = " + source + ", posId = " + posId);
        // Start of the interval used by onLoadSuccess; a new toLoad overwrites an earlier one that
        // has not finished.
        loadStartTime = System.currentTimeMillis();

        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(context, "eID_ad_native_req", eventParams);
    }

    @Override
    public void onAdVideoCached(String source, String posId) {
        Log.d(TAG, "onAdVideoCached, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onLoadSuccess(String source, String posId, String adType) {
        loadSuccessTime = System.currentTimeMillis();
        // Measured against the latest toLoad; if none has run, loadStartTime is 0 and the result
        // is the whole epoch time.
        long loadTime = loadSuccessTime - loadStartTime;

        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        eventParams.put("adType", adType);
        eventParams.put("requestTime", EventTrackUtils.formatLoadTime(loadTime));

        MobclickAgent.onEvent(context, "eID_ad_native_ret_success", eventParams);
        Log.d(TAG, "onLoadSuccess, source = " + source + ", posId = " + posId + ", totalLoadTime = " + loadTime);
    }

    @Override
    public void onLoadFail(String source, String posId, String reason) {
        Log.d(TAG, AnalyticsParams.concatToBuilder("onLoadFail, source = ", source, ", posId = ", posId, ", reason = ")
                .append(reason).toString());
        // Posted before the failure event is sent to analytics.
        HandlerManager.getInstance().handler.sendEmptyMessage(301);
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        eventParams.put("adReqFailReason", reason);

        MobclickAgent.onEvent(context, "eID_ad_native_ret_fail", eventParams);
    }


    @Override
    public void onAdShowed(String source, String posId) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(context, "eID_ad_native_show", eventParams);
        Log.d(TAG, "onAdShowed, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdClicked(String source, String posId) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(context, "eID_ad_native_click", eventParams);
        Log.d(TAG, "onAdClicked, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onAdNoShow(String source, String posId, String reason) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        // No-shows are tracked under adNoShowReason and post no handler message.
        eventParams.put("adNoShowReason", reason);

        MobclickAgent.onEvent(context, "eID_ad_native_ret_no_show", eventParams);
        Log.d(TAG, "onAdNoShow, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void setSDKVersion(String source, String version) {
        Log.d(TAG, "setSDKVersion, source = " + source + ", sdkVersion = " + version);
        // Stored for later events; the source argument is only logged.
        this.sdkVersion = version;
    }
}
