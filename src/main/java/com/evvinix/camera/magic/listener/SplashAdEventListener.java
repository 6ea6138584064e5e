/*
 * Receives splash ad lifecycle callbacks and turns each into an analytics event carrying the
 * source, position id and SDK version, plus a debug log line. toLoad records the start time that
 * onLoadSuccess subtracts to report load duration, and setSDKVersion stores the version that later
 * events include, so both need to run before the events that read them. onClosed and onError post
 * messages 700 and 701 on the shared HandlerManager handler, which is how SplashActivity learns to
 * leave the splash screen.
 */
package com.evvinix.camera.magic.listener;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.obmevel.android.api.OnAdEventListener;
import com.umeng.analytics.MobclickAgent;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.track.EventTrackUtils;

import java.util.HashMap;

public class SplashAdEventListener implements OnAdEventListener {

	public View adView;
	public String sdkVersion;
	public Context context;
	/**
	 * Zero until toLoad runs, so a success reported without a prior toLoad yields a duration
	 * measured from the epoch.
	 */
	public long loadStartTime;
	public long loadEndTime;
	public Activity activity;

	public SplashAdEventListener(Activity activity, boolean enableSkip, View adView) {
		this.context = activity;
		this.activity = activity;
		this.adView = null;
	}

	@Override
	public void setSDKVersion(String source, String version) {
		Log.d("SplashAdEventListener", "setSDKVersion, source = " + source + ", sdkVersion = " + version);
		// Cached for every later event; events fired before this call pass null as the version to
		// putAdParams.
		sdkVersion = version;
	}

	@Override
	public void onAdNoShow(String source, String posID, String failReason) {
		HashMap<String, String> paramsMap = new HashMap<>();
		EventTrackUtils.putAdParams(paramsMap, source, posID, sdkVersion);
		// The reason goes under a different key from onLoadFail's adReqFailReason, so "loaded but
		// not shown" stays separate from "request failed".
		paramsMap.put("adNoShowReason", failReason);
		MobclickAgent.onEvent(context, "eID_ad_splash_ret_no_show", paramsMap);
		Log.d("SplashAdEventListener", "onAdNoShow, source = " + source + ", posId = " + posID + ", reason = " + failReason);
	}

	@Override
	public void onLoadFail(String source, String posID, String failReason) {
		HashMap<String, String> paramsMap = new HashMap<>();
		EventTrackUtils.putAdParams(paramsMap, source, posID, sdkVersion);
		paramsMap.put("adReqFailReason", failReason);
		MobclickAgent.onEvent(context, "eID_ad_splash_ret_fail", paramsMap);
		Log.d("SplashAdEventListener", "onLoadFail, source = " + source + ", posId = " + posID + ", reason = " + failReason);
	}

	@Override
	public void onAdShowed(String source, String posID) {
		HashMap<String, String> paramsMap = new HashMap<>();
		EventTrackUtils.putAdParams(paramsMap, source, posID, sdkVersion);
		MobclickAgent.onEvent(context, "eID_ad_splash_show", paramsMap);
		Log.d("SplashAdEventListener", "onAdShowed, source = " + source + ", posId = " + posID);
	}

	@Override
	public void onAdClicked(String source, String posID) {
		Log.d("SplashAdEventListener", "onAdClicked, source = " + source + ", posId = " + posID);
		HashMap<String, String> paramsMap = new HashMap<>();
		EventTrackUtils.putAdParams(paramsMap, source, posID, sdkVersion);
		MobclickAgent.onEvent(context, "eID_ad_splash_click", paramsMap);
	}

	@Override
	public void onLoadSuccess(String source, String posID, String adType) {
		// adView is never set to anything but null in this class, so nothing is hidden unless
		// another class assigns the public field.
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}

		loadEndTime = System.currentTimeMillis();
		// Example: toLoad at 1000 ms and success at 1850 ms give loadTime 850, which
		// formatLoadTime turns into the requestTime value.
		long loadTime = loadEndTime - loadStartTime;

		HashMap<String, String> eventParams = new HashMap<>();
		EventTrackUtils.putAdParams(eventParams, source, posID, sdkVersion);
		eventParams.put("adType", adType);
		eventParams.put("requestTime", EventTrackUtils.formatLoadTime(loadTime));
		MobclickAgent.onEvent(context, "eID_ad_splash_ret_success", eventParams);
		Log.d("SplashAdEventListener", "onLoadSuccess, source = " + source + ", posId = " + posID
			+ ", totalLoadTime = " + loadTime);
	}

	@Override
	public void onClosed() {
		// The 700 message reaches callbacks registered with HandlerManager. SplashActivity is one
		// of them and treats it as the cue to open the next screen and finish.
		Log.i("SplashAdEventListener", "on closed ...");
		// 700: splash closed
		HandlerManager.getInstance().handler.sendEmptyMessage(700);
	}

	@Override
	public void onAdVideoCached(String source, String posID) {
		Log.d("SplashAdEventListener", "onAdVideoCached, source = " + source + ", posId = " + posID);
	}

	@Override
	public void toLoad(String source, String pid) {
		Log.d("SplashAdEventListener", "toLoad, source = " + source + ", posId = " + pid);
		// The clock is taken before the analytics call, so the reported load time runs from this
		// request point.
		loadStartTime = System.currentTimeMillis();
		HashMap<String, String> paramsMap = new HashMap<>();
		EventTrackUtils.putAdParams(paramsMap, source, pid, sdkVersion);
		MobclickAgent.onEvent(context, "eID_ad_splash_req", paramsMap);
	}

	@Override
	public void onError(Exception e) {
		// Posts 701, the same message SplashActivity sends itself when setting up the ad throws,
		// so both failure routes end the splash the same way.
		Log.e("SplashAdEventListener", "on error: " + e);
		// 701: splash error
		HandlerManager.getInstance().handler.sendEmptyMessage(701);
	}

}
