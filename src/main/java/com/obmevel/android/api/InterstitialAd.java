/*
 * Interstitial ad contract: set slot, listener and size, then load, show and close; isLoaded
 * reports readiness.
 */
package com.obmevel.android.api;

public interface InterstitialAd {

    void setSlotId(String slotId);

    void setOnAdEventListener(OnAdEventListener listener);

    void setNewUserProtect(boolean newUserProtect);

    void setSlotViewSize(int width, int height);

    void load() throws Exception;

    void show();

    void close();

    boolean isLoaded();
}
