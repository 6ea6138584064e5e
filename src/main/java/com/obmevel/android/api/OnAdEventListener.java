package com.obmevel.android.api;

/**
 * Events an ad reports to the app: load start and result, show, click, close and errors.
 */
public interface OnAdEventListener {

    void onLoadSuccess(String source, String posId, String adType);

    void onLoadFail(String source, String posId, String reason);

    void onAdNoShow(String source, String posId, String reason);

    void onAdShowed(String source, String posId);

    void onAdClicked(String source, String posId);

    void onAdVideoCached(String source, String posId);

    void toLoad(String source, String posId);

    void setSDKVersion(String source, String version);

    void onClosed();

    void onError(Exception e);
}
