/*
 * Wraps the GDT splash ad, which is fetched and shown in one step as soon as load() runs. The
 * container and the optional skip view must be set before load(), because loadSplashAd hands them
 * to the SDK and makes the container visible at once. Listener events report load, exposure,
 * click, close and failure through BasicAd callbacks. The listener also keeps the skip view's
 * countdown text up to date on the UI thread.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAd extends BasicAd implements SplashAd {

    /**
     * Must be non-null when load() runs, since loadSplashAd passes it to fetchAndShowIn and then
     * makes it visible.
     */
    public ViewGroup containerView;
    /**
     * Optional. When it is set before load() it is given to the SDK, and the listener shows it and
     * writes the countdown into it.
     */
    public TextView skipView;
    public SplashAD splashAd;

    public GdtSplashAd(Activity activity) {
        super(activity, "GdtSplashAd");
    }

    @Override
    public void setNewUserProtect(boolean newUserProtected) {
    }

    @Override
    public synchronized void load() {
        if ("110".equals(mPosId)) {
            callbackOnError(new Exception("load AD failed with invalid posId of 110"));
            return;
        }

        // While splashAd is set, later load() calls do nothing.
        if (splashAd == null) {
            callbackSetSdkVersion("GDT", "4.310.1180");
            splashAd = loadSplashAd(mPosId);
        }
    }

    @Override
    public void setContainerView(ViewGroup viewGroup) {
        containerView = viewGroup;
    }

    @Override
    public void setSkipView(TextView textView) {
        skipView = textView;
    }

    public final SplashAD loadSplashAd(String posId) {
        LOG.i(TAG, "load splash AD: posId=" + posId);
        callbackToLoad("GDT", mPosId);
        // Read once here, so a skip view set after load() is not given to the SDK, although tick
        // updates still write to the field.
        TextView skip = skipView;
        SplashAD ad;
        if (skip == null) {
            ad = new SplashAD(mActivity, posId, new MySplashADListener(), 5000);
        } else {
            ad = new SplashAD(mActivity, skip, posId, new MySplashADListener(), 5000);
        }
        ad.fetchAndShowIn(containerView);
        // The container is made visible right after the fetch starts, not when the ad arrives.
        containerView.setVisibility(View.VISIBLE);
        return ad;
    }

    public class MySplashADListener implements SplashADListener {

        private MySplashADListener() {
        }

        @Override
        public void onADDismissed() {
            LOG.i(TAG, "on AD dismissed ...");
            callbackOnClosed();
        }

        @Override
        public void onADTick(final long millisUntilFinished) {
            UiUtils.runOnUiThread(mActivity, new Implementable("onADTick") {
                @Override
                public void implement() {
                    if (skipView != null) {
                        skipView.setVisibility(View.VISIBLE);
                        // Example: 4600 ms left gives 4.6 seconds, which rounds to 5, so the text
                        // reads the skip label followed by 5.
                        skipView.setText("跳过 " + Math.round(millisUntilFinished / 1000f));
                    }
                }
            });
        }

        @Override
        public void onADExposure() {
            LOG.i(TAG, "on AD exposure ...");
            callbackOnAdShowed("GDT", mPosId);
        }

        @Override
        public void onADPresent() {
            LOG.i(TAG, "on AD present ...");
        }

        @Override
        public void onADClicked() {
            LOG.i(TAG, "on AD click: clickUrl=" + splashAd.getExt().get("clickUrl"));
            callbackOnAdClicked("GDT", mPosId);
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            LOG.i(TAG, "on AD loaded ...");
            callbackOnLoadSuccess("GDT", mPosId, "unknown");
            UiUtils.runOnUiThread(mActivity, new Implementable("onADLoaded") {
                @Override
                public void implement() {
                    // The skip view becomes visible once the ad loads, and again on each tick.
                    if (skipView != null) {
                        skipView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onNoAD(AdError adError) {
            LOG.e(TAG, "on no AD: err=" + GSONUtils.toJsonSafe(adError));
            callbackOnError(new Exception("load failed: " + adError));
            callbackOnLoadFail("GDT", mPosId, GSONUtils.toJsonSafe(adError));
        }
    }
}
