/*
 * Shows one banner ad in a container the caller supplies. load posts a task to the UI thread,
 * where loadBanner creates the UnifiedBannerView, adds it to the container and starts the request.
 * bannerView holds that view, so later loads do nothing until close() removes and destroys it.
 * MyUnifiedBannerADListener forwards SDK events to the BasicAd callbacks tagged "GDT", reloads
 * after each click and hides the container when no ad arrives. The banner size is fixed at
 * construction from the display size.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerAd extends BasicAd implements BannerAd {

	public GdtBannerAd(Activity activity) {
		super(activity, "GdtBannerAd");
		Point screenSize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		bannerWidth = Math.abs(screenSize.x);
		// The integer division happens before Math.round, so a 1080x1920 display gives a 1080x240
		// banner, and a height of 1919 gives 239.
		bannerHeight = Math.round(screenSize.y / 8);
	}

	public ViewGroup container;
	public UnifiedBannerView bannerView;

	public class MyUnifiedBannerADListener implements UnifiedBannerADListener {

		@Override
		public void onADClicked() {
			LOG.i(TAG, "on AD clicked ...");
			callbackOnAdClicked("GDT", mPosId);
			// Each click loads a new ad into the same view through refresh().
			refresh();
		}

		@Override
		public void onADClosed() {
			LOG.i(TAG, "on AD closed ...");
			// Off the UI thread, close() posts the removal there. callbackOnClosed may then fire
			// before the view is gone.
			UiUtils.runOnUiThread(mActivity, new Implementable("onADClosed") {
				@Override
				public void implement() {
					close();
				}
			});
			callbackOnClosed();
		}

		@Override
		public void onADExposure() {
			LOG.i(TAG, "on AD exposure ...");
			callbackOnAdShowed("GDT", mPosId);
		}

		@Override
		public void onADReceive() {
			LOG.i(TAG, "on AD receive ...");
			callbackOnLoadSuccess("GDT", mPosId, "unknown");
		}

		@Override
		public void onNoAD(AdError adError) {
			LOG.e(TAG, "on no AD: error=" + GSONUtils.toJsonSafe(adError));
			// Hiding the container keeps an empty banner area off screen; loadBanner makes it
			// visible again on the next request.
			UiUtils.runOnUiThread(mActivity, new Implementable("onNoAD") {
				@Override
				public void implement() {
					if (container != null) {
						container.setVisibility(View.GONE);
					}
				}
			});
			callbackOnError(new Exception("load AD failed: " + GSONUtils.toJsonSafe(adError)));
			callbackOnLoadFail("GDT", mPosId, GSONUtils.toJsonSafe(adError));
		}

		@Override
		public void onADCloseOverlay() {
			LOG.i(TAG, "on AD close overlay ...");
		}

		@Override
		public void onADLeftApplication() {
			LOG.i(TAG, "on AD left application ...");
		}

		@Override
		public void onADOpenOverlay() {
			LOG.i(TAG, "on AD open overlay ...");
		}
	}

	/**
	 * Must run on the UI thread because it changes the container; load() calls it from a posted
	 * task. A null container throws here, and load() turns that into an error callback.
	 */
	public final UnifiedBannerView loadBanner(String bannerPosId) {
		LOG.i(TAG, "load banner AD: posId=" + bannerPosId);
		callbackToLoad("GDT", mPosId);
		UnifiedBannerView bv = new UnifiedBannerView(mActivity, bannerPosId, new MyUnifiedBannerADListener());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
		int margin = 2;
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.topMargin = margin;
		params.bottomMargin = margin;
		params.gravity = Gravity.CENTER;
		container.addView(bv, params);
		bv.loadAD();
		// The container is shown as soon as the request starts, before onADReceive fires.
		container.setVisibility(View.VISIBLE);
		return bv;
	}

	public int bannerWidth;
	public int bannerHeight;

	@Override
	public synchronized void close() {
		UiUtils.runOnUiThread(mActivity, new Implementable("closeBannerAd") {
			@Override
			public void implement() {
				UnifiedBannerView bv = bannerView;
				if (bv != null) {
					LOG.i(TAG, "close banner1 AD ...");
					// Removal and destroy are wrapped separately, so a failure in one still lets
					// the other run and bannerView is still cleared, which lets the next load()
					// build a new view.
					try {
						container.removeView(bv);
					} catch (Throwable ignore) {
					}
					try {
						bv.destroy();
					} catch (Throwable ignore) {
					}
					bannerView = null;
				}
			}
		});
	}

	@Override
	public synchronized void load(int count) {
		if ("110".equals(mPosId)) {
			callbackOnError(new Exception("load AD failed with invalid posId of 110"));
			return;
		}
		// The bannerView test runs on the UI thread, the same thread that sets and clears it, so
		// repeated load() calls add only one view.
		UiUtils.runOnUiThread(mActivity, new Implementable("loadBannerAd") {
			@Override
			public void implement() {
				if (bannerView == null) {
					try {
						// A fixed version string is reported here, not one read from the SDK.
						callbackSetSdkVersion("GDT", "4.310.1180");
						bannerView = loadBanner(mPosId);
					} catch (Exception e) {
						callbackOnError(new Exception("load AD failed: e=" + e, e));
					}
				}
			}
		});
	}

	@Override
	public void refresh() {
		// Does nothing when no banner exists, and logs a reload failure instead of rethrowing it.
		UiUtils.runOnUiThread(mActivity, new Implementable("refreshBannerAd") {
			@Override
			public void implement() {
				UnifiedBannerView bv = bannerView;
				if (bv != null) {
					try {
						LOG.i(TAG, "refresh banner AD ...");
						bv.loadAD();
					} catch (Throwable e) {
						LOG.e(TAG, "refresh banner AD failed: " + e);
					}
				}
			}
		});
	}

	@Override
	public void setNewUserProtect(boolean newUserProtect) {
	}

	@Override
	public void setContainerView(ViewGroup view) {
		this.container = view;
	}

	@Override
	public void setSlotViewSize(int width, int height) {
	}
}
