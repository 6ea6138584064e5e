/*
 * Base class that the ads extend for shared state and listener dispatch. setSlotId stores the
 * position id that subclasses pass to the network SDK and into each callback. setOnAdEventListener
 * stores the listener that the callback helpers forward to. Each helper does nothing when no
 * listener is set, so an ad may load without one.
 */
package com.obmevel.android.p1.ad.common;

import android.app.Activity;

import com.obmevel.android.api.OnAdEventListener;

/**
 * Common state of every ad: the activity, the log tag, the slot/position id and the listener,
 * with null-safe forwarders to the listener.
 */
public abstract class BasicAd {

    public final Activity mActivity;
    /**
     * Log tag, fixed per instance by the subclass constructor.
     */
    public final String TAG;
    /**
     * Null until setSlotId is called; subclasses read it when load() runs, so it must be set
     * before load.
     */
    public String mPosId;
    /**
     * May be replaced or cleared at any time; the helpers read it once into a local.
     */
    public OnAdEventListener mOnAdEventListener;

    public BasicAd(Activity activity, String tag) {
        mActivity = activity;
        TAG = tag;
    }

    public void setSlotId(String slotId) {
        mPosId = slotId;
    }

    public void setOnAdEventListener(OnAdEventListener listener) {
        mOnAdEventListener = listener;
    }

    protected void callbackToLoad(String source, String posId) {
        // Reading the field only once means a listener cleared on another thread between the null
        // check and the call cannot cause a NullPointerException; each helper below follows this
        // pattern.
        OnAdEventListener l = mOnAdEventListener;
        if (l != null) {
            l.toLoad(source, posId);
        }
    }

    protected void callbackSetSdkVersion(String source, String version) {
        OnAdEventListener l = mOnAdEventListener;
        if (l != null) {
            l.setSDKVersion(source, version);
        }
    }

    protected void callbackOnLoadSuccess(String source, String posId, String adType) {
        OnAdEventListener l = mOnAdEventListener;
        if (l != null) {
            l.onLoadSuccess(source, posId, adType);
        }
    }

    protected void callbackOnLoadFail(String source, String posId, String reason) {
        OnAdEventListener l = mOnAdEventListener;
        if (l != null) {
            l.onLoadFail(source, posId, reason);
        }
    }

    protected void callbackOnAdNoShow(String source, String posId, String reason) {
        OnAdEventListener l = mOnAdEventListener;
        if (l != null) {
            l.onAdNoShow(source, posId, reason);
        }
    }

    protected void callbackOnAdShowed(String source, String posId) {
        OnAdEventListener l = mOnAdEventListener;
        if (l != null) {
            l.onAdShowed(source, posId);
        }
    }

    protected void callbackOnAdClicked(String source, String posId) {
        OnAdEventListener l = mOnAdEventListener;
        if (l != null) {
            l.onAdClicked(source, posId);
        }
    }

    protected void callbackOnAdVideoCached(String source, String posId) {
        OnAdEventListener l = mOnAdEventListener;
        if (l != null) {
            l.onAdVideoCached(source, posId);
        }
    }

    protected void callbackOnClosed() {
        OnAdEventListener l = mOnAdEventListener;
        if (l != null) {
            l.onClosed();
        }
    }

    protected void callbackOnError(Exception e) {
        OnAdEventListener l = mOnAdEventListener;
        if (l != null) {
            l.onError(e);
        }
    }
}
