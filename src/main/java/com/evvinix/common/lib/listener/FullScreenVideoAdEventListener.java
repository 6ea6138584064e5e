/*
 * Reports fullscreen video ad events to Umeng analytics using the Context given to the
 * constructor. Close, click, error and load failure also post an empty message on HandlerManager's
 * shared handler. Its code depends on exitScene: the two camera exit scenes give 202 or 203, and
 * any other scene gives 200 or 201. toLoad stamps a start time that every load success turns into
 * a requestTime parameter.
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

public class FullScreenVideoAdEventListener implements OnAdEventListener {
    private static final String TAG = "FullScreenVideoAdEventListener";

    public Context context;
    /**
     * Checked against two literal scene names in several callbacks to pick the handler message
     * code; it is never changed after construction.
     */
    public String exitScene;
    public long loadStartTime;
    public long loadSuccessTime;
    public String sdkVersion;

    public FullScreenVideoAdEventListener(Context context, String exitScene) {
        this.context = context;
        this.exitScene = exitScene;
    }

    @Override
    public void onClosed() {
        Log.i(TAG, "on closed ...");
        // The literal is the receiver of equals, so a null exitScene is safe and gives 200;
        // "camera_exit_fullscreenvideo" gives 202.
        int what = "camera_hot_exit_fsv".equals(exitScene) || "camera_exit_fullscreenvideo".equals(exitScene) ?
                202 : 200;
        // sendEmptyMessage posts a message that carries only its what code, so the receiver gets
        // no ad details.
        HandlerManager.getInstance().handler.sendEmptyMessage(what);
    }

    @Override
    public void onError(Exception ex) {
        AnalyticsParams.logError("on error: ", ex, TAG);
        // Error and load failure share this pair of codes, 203 and 201, so a receiver cannot tell
        // them apart.
        int what = "camera_hot_exit_fsv".equals(exitScene) || "camera_exit_fullscreenvideo".equals(exitScene) ?
                203 : 201;
        HandlerManager.getInstance().handler.sendEmptyMessage(what);
    }

    @Override
    public void toLoad(String source, String posId) {
        Log.d(TAG, "toLoad, source = " + source + ", posId = " + posId);
        loadStartTime = System.currentTimeMillis();

        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(context, "eID_ad_fullvideo_req", eventParams);
    }

    @Override
    public void onAdVideoCached(String source, String posId) {
        Log.d(TAG, "onAdVideoCached, source = " + source + ", posId = " + posId);
    }

    @Override
    public void onLoadSuccess(String source, String posId, String adType) {
        // Unlike the banner listener, every success is timed against the most recent toLoad; with
        // no earlier toLoad, loadStartTime is 0.
        loadSuccessTime = System.currentTimeMillis();
        long loadTime = loadSuccessTime - loadStartTime;

        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        eventParams.put("adType", adType);
        eventParams.put("requestTime", EventTrackUtils.formatLoadTime(loadTime));

        MobclickAgent.onEvent(context, "eID_ad_fullvideo_ret_success", eventParams);
        Log.d(TAG, "onLoadSuccess, source = " + source + ", posId = " + posId + ", totalLoadTime = " + loadTime);
    }

    @Override
    public void onLoadFail(String source, String posId, String reason) {
        Log.d(TAG, AnalyticsParams.concatToBuilder("onLoadFail, source = ", source, ", posId = ", posId, ", reason = ")
                .append(reason).toString());
        // The message is posted before the analytics event is sent, so the receiver is signalled
        // even if that call throws.
        int what = "camera_hot_exit_fsv".equals(exitScene) || "camera_exit_fullscreenvideo".equals(exitScene) ?
                203 : 201;
        HandlerManager.getInstance().handler.sendEmptyMessage(what);
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        eventParams.put("adReqFailReason", reason);

        MobclickAgent.onEvent(context, "eID_ad_fullvideo_ret_fail", eventParams);
    }


    @Override
    public void onAdShowed(String source, String posId) {
        Log.d(TAG, "onAdShowed, source = " + source + ", posId = " + posId);

        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(context, "eID_ad_fullvideo_show", eventParams);
    }

    @Override
    public void onAdClicked(String source, String posId) {
        Log.d(TAG, "onAdClicked, source = " + source + ", posId = " + posId);
        int what;
        // A click sends the same code as a close, so the receiver handles both in the same way.
        if ("camera_hot_exit_fsv".equals(exitScene) || "camera_exit_fullscreenvideo".equals(exitScene)) {
            what = 202;
        } else {
            what = 200;
        }
        HandlerManager.getInstance().handler.sendEmptyMessage(what);
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);

        MobclickAgent.onEvent(context, "eID_ad_fullvideo_click", eventParams);
    }

    /**
     * A no-show is tracked but posts no handler message.
     */
    @Override
    public void onAdNoShow(String source, String posId, String reason) {
        HashMap<String, String> eventParams = new HashMap<>();
        EventTrackUtils.putAdParams(eventParams, source, posId, sdkVersion);
        eventParams.put("adNoShowReason", reason);

        MobclickAgent.onEvent(context, "eID_ad_fullvideo_ret_no_show", eventParams);
        Log.d(TAG, "onAdNoShow, source = " + source + ", posId = " + posId + ", reason = " + reason);
    }

    @Override
    public void setSDKVersion(String source, String version) {
        Log.d(TAG, "setSDKVersion, source = " + source + ", sdkVersion = " + version);
        // Applies to events sent after this call; events already sent keep the previous value.
        this.sdkVersion = version;
    }
}
