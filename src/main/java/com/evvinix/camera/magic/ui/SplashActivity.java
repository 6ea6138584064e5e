/*
 * Splash screen that either sends a first-time user to the consent screen or shows a splash ad and
 * then leaves. On first use it initialises the ad library with a media key read from manifest
 * metadata and starts FirstActivity. Otherwise, and on each new intent, it loads an ad whose slot
 * depends on is_goto_main. It registers with HandlerManager so that messages 700 and 701, posted
 * by SplashAdEventListener or by a failed load, reach onMessage, which opens MainActivity if
 * gotoMain is set and finishes, once per load.
 */
package com.evvinix.camera.magic.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.AMetaUtils;
import com.evvinix.camera.magic.MainActivity;
import com.evvinix.camera.magic.MyApp;
import com.evvinix.camera.magic.R;
import com.evvinix.camera.magic.listener.SplashAdEventListener;
import com.evvinix.common.lib.manager.HandlerManager;
import com.evvinix.common.lib.utils.CommonUtils;

/**
 * 开屏
 */
public class SplashActivity extends AppCompatActivity implements HandlerManager.HandlerCallBack {
	public static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * The view the ad renders into; it is cleared in onDestroy.
	 */
	public FrameLayout splashContainer;
	/**
	 * Set by the first 700 or 701 handled, so a second close or error message for the same load is
	 * ignored. onNewIntent resets it for the next load.
	 */
	public boolean loadFinished;
	/**
	 * True unless the intent's is_goto_main extra says false, in which case the splash only
	 * finishes and returns to what launched it.
	 */
	public boolean gotoMain = true;

	public final synchronized void loadSplashAd(String slotId) {
		try {
			Log.i(TAG, "load loadSplash AD ...");
			SplashAd ad = AdxApiImpl.getInstance().getSplashAd(this);
			ad.setSlotId(slotId);
			ad.setContainerView(splashContainer);
			// The listener reports close and error back through HandlerManager, which ends in
			// onMessage below.
			ad.setOnAdEventListener(new SplashAdEventListener(this, gotoMain, null));
			ad.load();
		} catch (Throwable e) {
			// Any failure while setting up the ad is turned into 701, so the screen still moves on
			// instead of waiting for callbacks that will not come.
			HandlerManager.getInstance().handler.sendEmptyMessage(701);
			Log.e(TAG, "load Splash AD failed: " + e, e);
		}
	}

	@Override
	public void onMessage(Message msg) {
		// The callback stays registered until onDestroy, so messages can arrive while the activity
		// is finishing; those are dropped.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		switch (msg.what) {
			// 700: splash closed, 701: splash error
			case 700:
			case 701:
				if (loadFinished) {
					return;
				}
				// While firstUse is still true the consent screen is in front, and a close or
				// error does not finish the splash. Example: on first launch no ad is loaded, and
				// after agreeing the flag is false, so the next message is acted on.
				boolean isFirstUse = MyApp.instance.sharedPreferences.getBoolean("firstUse", true);
				if (!isFirstUse) {
					loadFinished = true;
					// Example: a launch with is_goto_main=false reaches here with gotoMain false,
					// so no MainActivity starts and finish alone returns to the previous screen.
					if (gotoMain) {
						Intent main = new Intent(this, MainActivity.class);
						startActivity(main);
					}
					finish();
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ImmersionBar immersionBar = ImmersionBar.with(this);
		// hide the status bar
		immersionBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
		immersionBar.init();
		setContentView(R.layout.activity_splash);

		splashContainer = findViewById(R.id.splash_container);
		if ("com.evvinix.camera.tiantian".equals(this.getPackageName())) {
			ImageView logo_bottom = findViewById(R.id.iv_splash_icon);
			logo_bottom.setImageDrawable(null);
		}

		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// Defaults to true when the extra is absent but other extras exist.
			gotoMain = bundle.getBoolean("is_goto_main", true);
		}

		// Registered before any ad load, so a 701 from a failing loadSplashAd is not missed.
		HandlerManager.getInstance().addCallBack(this);
		boolean isFirstUse = MyApp.instance.sharedPreferences.getBoolean("firstUse", true);
		if (isFirstUse) {
			// Names of manifest meta-data entries; one package reads a separate key. A missing
			// entry yields the empty-string default.
			String key = "JADX_MEDIAKEY";
			if (CommonUtils.getApplication().getPackageName().equals("com.evvinix.camera.tiantian")) {
				key = "JADX_MEDIAKEY_TT";
			}
			String mediaKey = AMetaUtils.getMetaAsString(SplashActivity.this, key, "");
			try {
				LOG.i(TAG, "init adx: mediaKey=" + mediaKey);
				// A failure in initialisation is only logged, and the consent screen below still
				// starts.
				AdxApiImpl.getInstance().init(this, mediaKey, "common", mediaKey, MyApp.isHuaweiAdEnabled(this));
			} catch (Throwable t) {
				LOG.e(TAG, "init adx failed: mediaKey=" + mediaKey + ", e" + t, t);
			}

			// The splash is not finished here; after the user agrees, FirstActivity starts
			// SplashActivity again.
			Intent intent = new Intent();
			intent.setClass(SplashActivity.this, FirstActivity.class);
			startActivity(intent);
		} else {
			if (gotoMain) {
				loadSplashAd("camera_splash");
			} else {
				loadSplashAd("camera_switch_splash");
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clears the ad views and unregisters, so later messages no longer reach this destroyed
		// activity.
		splashContainer.removeAllViews();
		HandlerManager.getInstance().removeCallBack(this);
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");
		// Reset so the close or error message from the new load is handled even if an earlier load
		// already finished.
		loadFinished = false;
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			// Keeps the previous gotoMain when the new intent has no extras.
			gotoMain = bundle.getBoolean("is_goto_main", true);
		}
		if (gotoMain) {
			loadSplashAd("camera_splash");
		} else {
			loadSplashAd("camera_switch_splash");
		}
	}

}
