/*
 * Loads and shows one full-screen interstitial video through UnifiedInterstitialAD. load() builds
 * and starts the ad on the UI thread and stores it in interstitialAd, and onADReceive marks it
 * ready. show() displays it at once or, if it is not ready yet, sets showWhenReady so that
 * onADReceive displays it when it arrives. close() clears all three fields and closes and destroys
 * the ad, which lets a later load() start again.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtFullScreenVideoAd extends BasicAd implements FullScreenVideoAd {

	public GdtFullScreenVideoAd(Activity activity) {
		super(activity, "GdtFullScreenVideoAd");
	}

	public UnifiedInterstitialAD interstitialAd;

	/**
	 * True from onADReceive until close(); isLoaded returns it.
	 */
	public boolean adReady = false;
	/**
	 * Set by show() when it is called before the ad is ready; reset by load() and close().
	 */
	public boolean showWhenReady = false;

	public class MyUnifiedInterstitialADListener implements UnifiedInterstitialADListener {
		@Override
		public void onADReceive() {
			LOG.i(TAG, "on AD receive ...");
			callbackOnLoadSuccess("GDT", mPosId, "unknown");
			adReady = true;
			if (showWhenReady) {
				show();
			}
		}

		@Override
		public void onVideoCached() {
			LOG.i(TAG, "on video cached ...");
		}


		@Override
		public void onNoAD(AdError error) {
			LOG.e(TAG, "on no AD: " + GSONUtils.toJsonSafe(error));
			callbackOnError(new Exception("load AD failed: " + GSONUtils.toJsonSafe(error)));
			// interstitialAd stays set after a failure, so load() does nothing more until close()
			// runs.
			callbackOnLoadFail("GDT", mPosId, GSONUtils.toJsonSafe(error));
		}

		@Override
		public void onADOpened() {
			LOG.i(TAG, "on AD opened ...");
		}

		@Override
		public void onADExposure() {
			LOG.i(TAG, "on AD exposure ...");
			callbackOnAdShowed("GDT", mPosId);
		}

		@Override
		public void onADClicked() {
			LOG.i(TAG, "on AD clicked ...");
			callbackOnAdClicked("GDT", mPosId);
		}

		@Override
		public void onADLeftApplication() {
			LOG.i(TAG, "on AD left application ...");
		}

		@Override
		public void onADClosed() {
			LOG.i(TAG, "on AD closed ...");
			callbackOnClosed();
		}
	}

	@Override
	public void close() {
		// The fields are cleared before the SDK calls, so the instance is ready for a new load()
		// whatever those calls do; each Throwable they raise is swallowed.
		UnifiedInterstitialAD ad = interstitialAd;
		interstitialAd = null;
		adReady = false;
		showWhenReady = false;
		if (ad != null) {
			try {
				ad.close();
			} catch (Throwable ignore) {
			}
		}
		if (ad != null) {
			try {
				ad.destroy();
			} catch (Throwable ignore) {
			}
		}
	}

	@Override
	public void load() {
		if ("110".equals(mPosId)) {
			callbackOnError(new Exception("load AD failed with invalid posId of 110"));
			return;
		}
		// Checked here and again on the UI thread, so two load() calls queued before either runs
		// still create only one ad.
		if (interstitialAd == null) {
			UiUtils.runOnUiThread(mActivity, new Implementable("loadFullScreenVideoAd") {
				@Override
				public void implement() {
					if (interstitialAd == null) {
						callbackSetSdkVersion("GDT", "4.310.1180");
						adReady = false;
						showWhenReady = false;
						String fullScreenVideoPosId = mPosId;
						LOG.i(TAG, "load fullScreenVideoAd AD: fullScreenVideoPosId=" + fullScreenVideoPosId);
						callbackToLoad("GDT", mPosId);
						UnifiedInterstitialAD ad = new UnifiedInterstitialAD(mActivity, fullScreenVideoPosId, new MyUnifiedInterstitialADListener());
						// The video autoplays with sound.
						ad.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(false).build());
						ad.loadFullScreenAD();
						interstitialAd = ad;
					}
				}
			});
		}
	}

	@Override
	public void show() {
		if (interstitialAd != null) {
			UiUtils.runOnUiThread(mActivity, new Implementable("showFullScreenAD") {
						@Override
						public void implement() {
							UnifiedInterstitialAD ad = interstitialAd;
							if (ad != null) {
								// For example, show() right after load() finds adReady false and
								// sets the flag; the later onADReceive sets adReady and calls
								// show() again, which now displays the ad.
								if (adReady) {
									ad.showFullScreenAD(mActivity);
								} else {
									showWhenReady = true;
								}
							}
						}
					});
		}
	}

	@Override
	public boolean isLoaded() {
		return adReady;
	}

	@Override
	public void setNewUserProtect(boolean newUserProtect) {
	}

	@Override
	public void setOrientation(int screenMode) {
	}

	@Override
	public void setSlotViewSize(int width, int height) {
	}

}
