/*
 * Loads one splash ad through TTAdSdk and places its view in a container the caller supplies. The
 * caller sets the container with setContainerView and then calls load(), which checks its
 * preconditions and hands off to requestSplashAd. The SDK reports back through MySplashAdListener,
 * which attaches the interaction and download listeners and posts the view into the container on
 * the UI thread. Each outcome is forwarded to the BasicAd callbacks, tagged "CSJ" and mPosId.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

public class CsjSplashAd extends BasicAd implements SplashAd {

	public CsjSplashAd(Activity activity) {
		super(activity, "CsjSplashAd");
	}

	/**
	 * Must be set before load(), which throws IllegalStateException while it is null; it is read
	 * again only when the loaded view is added.
	 */
	public ViewGroup container;

	/**
	 * Requests an ad sized to the whole display and returns the native loader so load() can keep
	 * it. load() passes mPosId, so the logged id and the id reported to the callbacks are the
	 * same.
	 */
	public final TTAdNative requestSplashAd(String splashPosId) {
		LOG.i(TAG, "load splash AD: posId=" + splashPosId);
		callbackToLoad("CSJ", mPosId);
		Point screenSize = new Point();
		mActivity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		// Math.abs keeps the accepted image size non-negative; for example, a 1080x1920 display
		// asks for 1080x1920 images.
		int width = Math.abs(screenSize.x);
		int height = Math.abs(screenSize.y);
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(splashPosId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(width, height)
				.build();

		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
		// 5000 is the load timeout handed to the SDK; when it runs out, onTimeout fires instead of
		// onSplashAdLoad.
		ttAdNative.loadSplashAd(adSlot, new MySplashAdListener(), 5000);
		return ttAdNative;
	}

	/**
	 * Limits the download toast to one per load; load() resets it after each new request.
	 */
	public boolean downloadToastShown = false;

	public class MyTTAppDownloadListener implements TTAppDownloadListener {

		@Override
		public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
			LOG.d(TAG, "on download active: " + currBytes + "/" + totalBytes + ", file=" + fileName);
			// onDownloadActive can repeat as bytes arrive, so only the first call shows the toast.
			if (!downloadToastShown) {
				downloadToastShown = true;
				UiUtils.showToast(mActivity, "下载中，点击暂停");
			}
		}

		@Override
		public void onDownloadFinished(long totalBytes, String fileName, String appName) {
			LOG.i(TAG, "on download finished: size=" + totalBytes + ", file=" + fileName);
		}

		@Override
		public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
			LOG.e(TAG, "on download failed: " + currBytes + "/" + totalBytes + ", file=" + fileName);
		}

		@Override
		public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
			LOG.i(TAG, "on download paused: " + currBytes + "/" + totalBytes + ", file=" + fileName);
		}

		@Override
		public void onInstalled(String fileName, String appName) {
		}

		@Override
		public void onIdle() {
		}
	}

	public class MyAdInteractionListener implements TTSplashAd.AdInteractionListener {

		@Override
		public void onAdClicked(View view, int type) {
			LOG.i(TAG, "on AD clicked ...");
			callbackOnAdClicked("CSJ", mPosId);
		}

		@Override
		public void onAdShow(View view, int type) {
			LOG.i(TAG, "on AD show ...");
			callbackOnAdShowed("CSJ", mPosId);
		}

		@Override
		public void onAdSkip() {
			LOG.i(TAG, "on AD skip ...");
			callbackOnClosed();
		}

		@Override
		public void onAdTimeOver() {
			LOG.i(TAG, "on AD time over ...");
			callbackOnClosed();
		}
	}

	public class MySplashAdListener implements TTAdNative.SplashAdListener {
		@Override
		public void onError(int code, String message) {
			LOG.e(TAG, "on error: code=" + code + ", message=" + message);
			// A load error is reported twice: once as a generic error and once as a load failure
			// whose reason is the numeric code as text.
			callbackOnError(new Exception("load failed: " + code + " " + message));
			callbackOnLoadFail("CSJ", mPosId, String.valueOf(code));
		}

		@Override
		public void onTimeout() {
			LOG.e(TAG, "on timeout ...");
			callbackOnError(new Exception("load failed: timeout"));
			callbackOnLoadFail("CSJ", mPosId, "timeout");
		}

		@Override
		public void onSplashAdLoad(final TTSplashAd ttSplashAd) {
			// A null ad counts only as a load failure with reason "noAd"; no error callback is
			// made here.
			if (ttSplashAd == null) {
				LOG.e(TAG, "on splash AD load failed: no AD");
				callbackOnLoadFail("CSJ", mPosId, "noAd");
				return;
			}
			LOG.i(TAG, "on splash AD load ...");
			// Success is reported before the activity check, so it can be followed by a
			// "viewDestroy" no-show when the activity is finishing or destroyed, and then no view
			// is added.
			callbackOnLoadSuccess("CSJ", mPosId, String.valueOf(ttSplashAd.getInteractionType()));
			if (mActivity.isFinishing() || mActivity.isDestroyed()) {
				callbackOnAdNoShow("CSJ", mPosId, "viewDestroy");
				return;
			}
			LOG.i(TAG, "add views to container ...");
			ttSplashAd.setSplashInteractionListener(new MyAdInteractionListener());
			// interaction type 4: the AD leads to an app download
			if (ttSplashAd.getInteractionType() == 4) {
				ttSplashAd.setDownloadListener(new MyTTAppDownloadListener());
			}
			final View view = ttSplashAd.getSplashView();
			// The container is changed only through a task posted to the UI thread, not directly
			// from this callback.
			UiUtils.runOnUiThread(mActivity, new Implementable("addAdViews2Container") {
				@Override
				public void implement() {
					container.addView(view);
				}
			});
		}
	}

	@Override
	public void load() {
		// Locking on this and testing ttAdNative makes load() request at most once per instance,
		// because the code here never clears ttAdNative again.
		synchronized (this) {
			if (ttAdNative == null) {
				if (container == null) {
					throw new IllegalStateException("container can't be null");
				}
				// The position id "110" is rejected with an error callback before any SDK call.
				if ("110".equals(mPosId)) {
					callbackOnError(new Exception("load AD failed with invalid posId of 110"));
					return;
				}
				String version = TTAdSdk.getAdManager().getSDKVersion();
				callbackSetSdkVersion("CSJ", version);
				ttAdNative = requestSplashAd(mPosId);
				downloadToastShown = false;
			}
		}
	}

	@Override
	public void setNewUserProtect(boolean newUserProtect) {
	}

	@Override
	public void setContainerView(ViewGroup view) {
		this.container = view;
	}

	@Override
	public void setSkipView(TextView view) {
	}

	public TTAdNative ttAdNative;

}
